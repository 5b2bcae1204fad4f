/*
 * Shows past bills in a RecyclerView and lets each row request a billing report for that bill's
 * date range. The adapter binds PastBillModel fields to the row's text views. Each row's download
 * button passes the bill's from and to dates to submitReport. That method shows the progress
 * dialog shared through HomeActivity, calls the report endpoint with the user's token through Ion,
 * shows the server's message in a toast and then hides the dialog.
 */
package com.fenbevia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenbevia.HomeActivity;
import com.fenbevia.R;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.model.PastBillModel;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillAdapter extends RecyclerView.Adapter<BillAdapter.CustomViewHolder> {

    private Activity mContext;
    /**
     * Replaced by the constructor argument, so the adapter reads the caller's list itself; changes
     * to that list appear only after a notify call.
     */
    private List<PastBillModel> pastBills = new ArrayList<>();

    public BillAdapter(Activity context, List<PastBillModel> bill) {
        mContext = context;
        pastBills = bill;
    }

    @Override
    public BillAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.raw_past_bill, null);

        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BillAdapter.CustomViewHolder customViewHolder, final int i) {


        // Values are shown as the model returns them; the gross column displays the consumption
        // value.
        customViewHolder.tvYear.setText(pastBills.get(i).getYEAR());
        customViewHolder.tvMonth.setText(pastBills.get(i).getMONTH());
        customViewHolder.tvDate.setText("Payment Date: " + pastBills.get(i).getFULL_DATE());
        customViewHolder.tvNetAmount.setText(pastBills.get(i).getNET_AMOUNT());
        customViewHolder.tvGrossAmount.setText(pastBills.get(i).getCOMSUMPTION());

        // The listener captures the bind position i, so it reports the bill that sat at that
        // position when the row was bound.
        customViewHolder.ivDownloadPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReport(pastBills.get(i).getFROM_DATE(), pastBills.get(i).getTO_DATE());

            }
        });


    }

    @Override
    public int getItemCount() {
        return pastBills.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        protected TextView tvMonth, tvYear, tvDate, tvNetAmount, tvGrossAmount;
        protected ImageButton ivDownloadPdf;

        public CustomViewHolder(View view) {
            super(view);

            tvMonth = (TextView) view.findViewById(R.id.raw_bill_month);
            tvYear = (TextView) view.findViewById(R.id.raw_bill_date);
            tvDate = (TextView) view.findViewById(R.id.raw_bill_fulldate);
            tvGrossAmount = (TextView) view.findViewById(R.id.raw_bill_gross);
            tvNetAmount = (TextView) view.findViewById(R.id.raw_bill_net);
            ivDownloadPdf = (ImageButton) view.findViewById(R.id.raw_bill_pdf);


        }
    }

    private void submitReport(String fromDate, String toDate) {

        // A new progress dialog is created only when none is showing, so repeated taps reuse the
        // visible one instead of stacking dialogs.
        if (HomeActivity.DIALOG != null) {
            if (!HomeActivity.DIALOG.isShowing()) {
                HomeActivity.DIALOG = Utils.showProgress(mContext);
            }
        } else
            HomeActivity.DIALOG = Utils.showProgress(mContext);

        UserPrefManager userPrefManager = UserPrefManager.sharedManager(mContext);

        // Only spaces are percent-encoded; for example, a value "a b" is sent as "a%20b", while
        // other characters pass unchanged.
        String prams = ("reporttypeid=1" + "&fromtime=" + fromDate +
                "&totime=" + toDate + "&type=bill").replace(" ", "%20");

        String url = "https://reports.example:8090/api/report/?" + prams;

        System.out.println("URL " + url);

        Ion.with(mContext)
                .load(url)
                .setHeader("Authorization", "token:" + userPrefManager.getToken())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        System.out.println("report result " + result);
                        // A null result, as when the request fails, leads to the no-data toast. A
                        // non-null body is re-parsed with org.json only to read its message field.
                        if (result != null) {

                            try {
                                JSONObject jo = new JSONObject(result.toString());

                                Toast.makeText(mContext, jo.optString("message"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        } else
                            Toast.makeText(mContext, mContext.getString(R.string.error_nodata), Toast.LENGTH_LONG).show();

                        // Runs on both paths, so the dialog shown in submitReport is always
                        // dismissed.
                        Utils.HideProgress(HomeActivity.DIALOG);
                    }
                });

    }

}
