/*
 * Lets the user choose one report type (kWh or billing) and a month range, then requests that
 * report from the server and shows the server's reply message as a toast. initCompo wires the
 * views, starts the range at day 1 of the current month through today, and builds two month-only
 * date pickers seeded from the labels. Both pickers report to onDatePickCompleted, which uses
 * isFrom to know which end changed, keeps the end on or after the start, and rebuilds the affected
 * picker. The shared HomeActivity.DIALOG progress dialog is shown before the request and hidden in
 * its callback.
 */
package com.fenbevia.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenbevia.HomeActivity;
import com.fenbevia.R;
import com.fenbevia.datePicker.popwindow.DatePickerPopWin;
import com.fenbevia.digicorp.CheckBox;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportsFragment extends Fragment implements View.OnClickListener,
        DatePickerPopWin.OnDatePickedListener, CompoundButton.OnCheckedChangeListener {

    private TextView tvSubmit,tvFromDate,tvToDate;
    private CheckBox cbKWH,cbBilling;
    private DatePickerPopWin datePickerPopWinFrom,datePickerPopWinTo;
    private Calendar calendarFrom,calendarTo;
    private UserPrefManager userPrefManager;
    private String fromDate,toDate;
    /**
     * Set by onClick just before a picker opens and read in onDatePickCompleted, because both
     * pickers share this fragment as their listener.
     */
    private boolean isFrom=true;
    /**
     * Sent as the reporttypeid query parameter; it changes only when a checkbox becomes checked,
     * so unchecking a box leaves the last value in place.
     */
    private int reportTypeId=2; // 2 for bill,1 for Kwh

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View rootView=inflater.inflate(R.layout.frg_reports,container,false);
         initCompo(rootView);
        return rootView;
    }

    private void initCompo(View rootView)
    {
        // Hides any progress dialog still showing from the previous screen.
        Utils.HideProgress(HomeActivity.DIALOG);
        tvSubmit=(TextView)rootView.findViewById(R.id.txt_submit);
        tvSubmit.setOnClickListener(this);

        tvFromDate=(TextView)rootView.findViewById(R.id.tvFromDate);
        tvFromDate.setOnClickListener(this);
        tvToDate=(TextView)rootView.findViewById(R.id.tvToDate);
        tvToDate.setOnClickListener(this);

        cbKWH=(CheckBox) rootView.findViewById(R.id.cbKWH);
        cbBilling=(CheckBox) rootView.findViewById(R.id.cbBilling);
        cbKWH.setOnCheckedChangeListener(this);
        cbBilling.setOnCheckedChangeListener(this);

        calendarFrom= Calendar.getInstance();
        // The range defaults to the first day of the current month through the current date, so if
        // today is day 15 the range covers days 1 to 15.
        calendarFrom.set(Calendar.DAY_OF_MONTH, 1);
        calendarTo= Calendar.getInstance();
        tvFromDate.setText(Utils.getMonthName(calendarFrom));
        tvToDate.setText(Utils.getMonthName(calendarTo));

        // The picker is seeded by parsing the label text with apostrophes removed, so the label
        // format from getMonthName must stay parseable by getSmallDateForPicker; hideDay limits
        // the choice to month and year.
        datePickerPopWinFrom = new DatePickerPopWin.Builder(getActivity(), this)
                .dateChose(Utils.getSmallDateForPicker(tvFromDate.getText().toString().replace("'",""))).build();
        datePickerPopWinFrom.hideDay(true);

        datePickerPopWinTo = new DatePickerPopWin.Builder(getActivity(), this)
                .dateChose(Utils.getSmallDateForPicker(tvToDate.getText().toString().replace("'",""))).build();
        datePickerPopWinTo.hideDay(true);

    }
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.txt_submit:
                // Submitting needs a checked report type and a network connection; otherwise only
                // a toast is shown.
                if(cbKWH.isChecked() || cbBilling.isChecked()){
                    if (Utils.isNetworkAvailable(getActivity())) {
                    submitReport();
                }else {
                    Utils.ShowToast(getActivity(), getString(R.string.error_internet));
                }}else Toast.makeText(getActivity(),"Please select report type",Toast.LENGTH_LONG).show();
                break;
            case R.id.tvFromDate:
                isFrom=true;
                datePickerPopWinFrom.showPopWin(getActivity());
                break;
            case R.id.tvToDate:
                isFrom=false;
                datePickerPopWinTo.showPopWin(getActivity());
                break;
        }
    }
    private void submitReport()
    {
        // Reuses the shared dialog if it is already showing; otherwise it creates one and stores
        // it in the static field, so the callback below can hide it.
        if(HomeActivity.DIALOG != null)
        {
            if(!HomeActivity.DIALOG.isShowing())
            {
                HomeActivity.DIALOG = Utils.showProgress(getActivity());
            }
        }else{
            HomeActivity.DIALOG = Utils.showProgress(getActivity());
        }

        userPrefManager= UserPrefManager.sharedManager(getActivity());

        fromDate=Utils.getFormetedDateReport(calendarFrom.getTime());
        toDate=Utils.getFormetedDateReport(calendarTo.getTime());

        // Only spaces are percent-encoded in the query, so formatted dates that contain spaces
        // still produce a valid URL.
        String prams="reporttypeid="+ reportTypeId +
                "&fromtime="+fromDate+
                "&totime="+toDate;
        prams= prams.replace(" ","%20");
        String url= "https://server.example:8090/api/report/?"+prams;
        System.out.println("URL "+url);
        // Ion runs the request asynchronously and sends the token in the Authorization header; the
        // UI work happens in onCompleted.
        Ion.with(getActivity())
                .load(url)
                .setHeader("Authorization", "token:" + userPrefManager.getToken())
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                System.out.println("report result "+result);
                // A null result, for example after a network or parse failure, falls through to
                // the no-data toast. The dialog is hidden on both paths.
                if(result!=null){
                try {
                    // Converts the Gson object to org.json to read "message"; a missing key yields
                    // an empty-string toast.
                    JSONObject jo = new JSONObject(result.toString());
                    Toast.makeText(getActivity(),jo.optString("message"),Toast.LENGTH_LONG).show();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }}else Toast.makeText(getActivity(),getActivity().getString(R.string.error_nodata),Toast.LENGTH_LONG).show();
                Utils.HideProgress(HomeActivity.DIALOG);
            }
        });
    }

    @Override
    public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
        // Holds the picked date so the "to" case can be checked before calendarTo changes. The
        // picker's month is 1-based and Calendar's is 0-based, so month 3 is set as 2.
        Calendar cal= Calendar.getInstance();
        cal.set(year, month - 1, day);
        if(isFrom)
        {
            calendarFrom.set(year, month - 1, day);
            tvFromDate.setText(Utils.getMonthName(calendarFrom));
            // The picker is rebuilt so that the next time it opens it starts on the newly chosen
            // month.
            datePickerPopWinFrom = new DatePickerPopWin.Builder(getActivity(), this)
                    .dateChose(Utils.getSmallDateForPicker(tvFromDate.getText().toString().replace("'","")))
                    .build();
            datePickerPopWinFrom.hideDay(true);
            // If the new start falls after the current end, the end is moved to the same date so
            // the range is never reversed.
            if(calendarTo.compareTo(calendarFrom)<0)
            {
                calendarTo.set(year, month - 1, day);
                tvToDate.setText(Utils.getMonthName(calendarTo));
                datePickerPopWinTo = new DatePickerPopWin.Builder(getActivity(), this)
                        .dateChose(Utils.getSmallDateForPicker(tvToDate.getText().toString().replace("'","")))
                        .build();
                datePickerPopWinTo.hideDay(true);

            }
        }else {
            // A new end date is taken only if it is not before the start. Otherwise calendarTo and
            // its label stay unchanged and a toast is shown.
            if(cal.compareTo(calendarFrom)>= 0)
            {
                calendarTo.set(year, month - 1, day);
                tvToDate.setText(Utils.getMonthName(calendarTo));
                datePickerPopWinTo = new DatePickerPopWin.Builder(getActivity(), this)
                        .dateChose(Utils.getSmallDateForPicker(tvToDate.getText().toString().replace("'","")))
                        .build();
                datePickerPopWinTo.hideDay(true);

            }else {
                Toast.makeText(getActivity(),"To Date is greater than From Date",Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId())
        {
            case R.id.cbKWH:
                // The boxes act as a radio pair. Checking one unchecks the other, which calls this
                // listener again with isChecked false and changes nothing.
                if(isChecked){
                    cbBilling.setChecked(false);
                    reportTypeId=1;
                }// kwh=1
                break;
            case R.id.cbBilling:
                if(isChecked){
                    cbKWH.setChecked(false);
                    reportTypeId=2;
                }//bill=2
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels outstanding requests on the default Ion instance once the view is gone.
        Ion.getDefault(getActivity()).cancelAll();
        super.onDestroyView();
    }
}
