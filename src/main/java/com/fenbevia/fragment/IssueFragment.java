/*
 * Shows a remote grievance page in a WebView with JavaScript on. A progress bar tracks page loads,
 * and a no-data message appears when there is no network. The host can call backclick and goBack
 * to send the back key through the page history before leaving the screen.
 */
package com.fenbevia.fragment;

import android.annotation.SuppressLint;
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

public class IssueFragment extends Fragment {

    private String url = "";
    private ProgressBar progressBar;
    private WebView mWebView;
    private TextView tvNoData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.web_screen,container,false);
        initCompo(rootView);

        return rootView;
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initCompo(View rootView) {

        Utils.HideProgress(HomeActivity.DIALOG);
        // The page is loaded only when the network check passes; otherwise the view stays empty.
        url="https://www.grievance-portal.example/index.php";
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        mWebView = (WebView)rootView.findViewById(R.id.abt_webview);
        tvNoData=(TextView)rootView.findViewById(R.id.tvNodata);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // These two settings together make the page lay out at its own width and then zoom out to
        // fit the screen.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);

        if(Utils.isNetworkAvailable(getActivity())) {
            mWebView.loadUrl(url);
            // The client that drives the progress bar is attached only on the online path.
            mWebView.setWebViewClient(webClient);
        }else {
            progressBar.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
            // Offline, the spinner is hidden and the placeholder text and toast are shown
            // together.
            Utils.ShowToast(getActivity(), getString(R.string.error_internet));
        }

    }


    /**
     * Returns true when the WebView has history, so the caller can call goBack instead of closing
     * the screen.
     */
    public boolean backclick(){

        return mWebView.canGoBack();
    }

    public void goBack(){

        mWebView.goBack();
    }
    //--------------------------------------------------------------------------

    /**
     * WebClient
     */
    private WebViewClient webClient = new WebViewClient(){
        // url on webView click...
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView, and returning true stops the system from
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }

        //........start
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        //......finish...
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        //.....error...
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // A failed load also hides the spinner, so it never stays visible after an error.
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    };
}
