/*
 * Loads one fixed web page into a WebView with JavaScript and pinch zoom on, but only when the
 * network is available; offline it hides the spinner and shows the no-data text and a toast
 * instead. The webClient keeps every link inside this WebView and drives the progress bar.
 * backclick and goBack let the host step back through the page history.
 */
package com.fenbevia.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenbevia.HomeActivity;
import com.fenbevia.R;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.utill.Utils;

public class BillPaymentFragment extends Fragment
{
	private ProgressBar progressBar;
	private WebView mWebView;
	private String url = "";
	private TextView tvNoData;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		View rootView =inflater.inflate(R.layout.web_screen, container, false);
		initCompo(rootView);
		return rootView;
	}
	
	private void initCompo(View rootView) {
		// Closes the progress dialog the host may have left open; HomeActivity.DIALOG is a shared
		// static.
		Utils.HideProgress(HomeActivity.DIALOG);
		url="https://bescom.org/en/pay-bill/";
		progressBar=(ProgressBar)rootView.findViewById(R.id.progress);
		mWebView = (WebView)rootView.findViewById(R.id.abt_webview);
		tvNoData = (TextView)rootView.findViewById(R.id.tvNodata);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		
		if(Utils.isNetworkAvailable(getActivity())){
			mWebView.loadUrl(url);
			// The client is attached only on the online branch, so offline no callbacks ever touch
			// progressBar.
			mWebView.setWebViewClient(webClient);
		}else{
			progressBar.setVisibility(View.GONE);
			tvNoData.setVisibility(View.VISIBLE);
			Utils.ShowToast(getActivity(), getString(R.string.error_internet));			
		}
		
	}

	/**
	 * Reports whether the WebView has history, so the host can decide between goBack and its own
	 * back handling.
	 */
	public boolean backclick(){
		return mWebView.canGoBack();
	}
	
	public void goBack(){
		mWebView.goBack();
	}
	
	private WebViewClient webClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {                                           
			view.loadUrl(url);                                           
			return true;
		}		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);	
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			// An error only hides the spinner; what the page shows is left to the default
			// handling.
			progressBar.setVisibility(View.GONE);
			super.onReceivedError(view, request, error);
		}
	};

}
