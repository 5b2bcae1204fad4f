/*
 * Shows solar figures for one month, fetched from the API. The month arrives as a Calendar in the
 * val argument. getCurrnetMothDates turns it into fromDate and toDate, and getSolar sends these
 * with the sensor id and token, then fills the text views or shows NA. Tapping the month label
 * opens a month-and-year picker whose callback moves the calendar and repeats the range and the
 * fetch. The contact link pushes ContactUsFragment, which onBackClick pops. The progress dialog is
 * shared through HomeActivity.DIALOG.
 */
package com.fenbevia.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenbevia.HomeActivity;
import com.fenbevia.R;
import com.fenbevia.TODActivity;
import com.fenbevia.datePicker.popwindow.DatePickerPopWin;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.utill.GlobalConstants;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;

import java.util.Calendar;

/**
 * This class shows what a roof-top solar system would give for the selected month
 */
public class RoofTopFragment extends Fragment implements View.OnClickListener {

    private TextView tvMonth, tvConsumption, tvAmount, tvCapacity, tvGeneration, tvSavings, tvMessage, txtContact;

    private Calendar calendar;

    private DatePickerPopWin pickerPopWin;

    /**
     * The first day of the shown month and the first day of the next, set by getCurrnetMothDates
     * before each getSolar call.
     */
    private String fromDate, toDate;
    private UserPrefManager userPrefManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_roof_top, container, false);
        intCompo(rootView);
        return rootView;
    }

    private void intCompo(View rootView) {
        userPrefManager = UserPrefManager.sharedManager(getActivity());

        tvMonth         = (TextView) rootView.findViewById(R.id.txt_month);
        tvConsumption   = (TextView) rootView.findViewById(R.id.tvConsumptionValue);
        tvAmount        = (TextView) rootView.findViewById(R.id.tvAmountValue);
        tvCapacity      = (TextView) rootView.findViewById(R.id.tvCapacity);
        tvGeneration    = (TextView) rootView.findViewById(R.id.tvGeneration);
        tvSavings       = (TextView) rootView.findViewById(R.id.tvSavedValue);
        tvMessage       = (TextView) rootView.findViewById(R.id.tvMsg);
        txtContact      = (TextView) rootView.findViewById(R.id.month_btn_contact);

        tvMonth.setPaintFlags(tvMonth.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvMonth.setOnClickListener(this);
        txtContact.setOnClickListener(this);

        // get the selected month from the arguments
        calendar = (Calendar) getArguments().getSerializable("val");
        tvMonth.setText(Utils.getMonthName(calendar));
        // The picker parses the dateChose string as yyyy-MM-dd and starts on today's date if that
        // fails.
        pickerPopWin = new DatePickerPopWin.Builder(getActivity(), new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                // The picker's month is 1-based and Calendar's is 0-based, and the day is forced
                // to 1: picking March 2016 sets 2016, 2, 1.
                calendar.set(year, month - 1, 1);
                tvMonth.setText(Utils.getMonthName(calendar));
                getCurrnetMothDates(calendar);
                if (Utils.isNetworkAvailable(getActivity())) {
                    getSolar();
                } else {
                    Utils.ShowToast(getActivity(), getString(R.string.error_internet));
                }
            }
        }).dateChose(Utils.getFormetedDate(calendar.getTime()))
                .build();
        // Only month and year are chosen here; the callback ignores the day the picker still
        // reports.
        pickerPopWin.hideDay(true);
        getCurrnetMothDates(calendar);

        if (Utils.isNetworkAvailable(getActivity())) {
            getSolar();
        } else {
            Utils.ShowToast(getActivity(), getString(R.string.error_internet));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_month:
                pickerPopWin.showPopWin(getActivity());
                break;
            case R.id.month_btn_contact:
                ((TODActivity) getActivity()).setTitleName("Contact Us");
                ContactUsFragment contactUsFragment = new ContactUsFragment();
                // add rather than replace keeps this fragment under the contact screen, and the
                // back stack entry is what onBackClick later pops.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, contactUsFragment)
                        .addToBackStack(null).commit();
                break;
        }
    }

    private void getSolar() {

        // A new dialog is created only when none exists or the stored one is hidden, so repeated
        // fetches do not stack dialogs.
        if (HomeActivity.DIALOG != null) {
            if (!HomeActivity.DIALOG.isShowing()) {
                HomeActivity.DIALOG = Utils.showProgress(getActivity());
            }
        } else {
            HomeActivity.DIALOG = Utils.showProgress(getActivity());
        }

        // Example query: sensorid=<stored id>&fromdate=<first of month>&todate=<first of next
        // month>, with the values joined in as they are.
        String url = GlobalConstants.URL_API + GlobalConstants.SOLAR_CALCULATE + "?sensorid="
                + new UtilsPref(getActivity()).getSensorId() + "&fromdate=" + fromDate + "&todate=" + toDate;
        Ion.with(getActivity()).load(url).setHeader("Authorization", "token:" + userPrefManager.getToken()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // Only consumption is tested. amount, capacity, generation and savings are read as
                // if present alongside it, and message is optional. A null result, as on a request
                // error, takes the NA branch.
                if (result != null && result.has("consumption")) {
                    tvConsumption.setText(Utils.getDataWithUnit(result.get("consumption").getAsDouble()));
                    tvAmount.setText(Utils.getFormatedValue(result.get("amount").getAsLong()));
                    tvCapacity.setText(result.get("capacity").getAsString() + " kWp");
                    tvGeneration.setText(Utils.getDataWithUnit(result.get("generation").getAsDouble()));
                    tvSavings.setText(Utils.getFormatedValue(result.get("savings").getAsLong()));
                    tvMessage.setText(result.has("message") ? result.get("message").getAsString() : "");
                } else {
                    tvConsumption.setText("NA");
                    tvAmount.setText("NA");
                    tvCapacity.setText("NA");
                    tvGeneration.setText("NA");
                    tvSavings.setText("NA");
                    tvMessage.setText("");
                    // The fragment may be detached by the time the response arrives, and getString
                    // would then throw, so the toast is skipped.
                    if (getActivity() != null)
                        Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
                }
                // Runs after either branch, so the dialog shown in getSolar is hidden once a
                // response or error has been handled.
                Utils.HideProgress(HomeActivity.DIALOG);
            }
        });
    }

    /**
     * Returns true after popping an entry such as the contact screen, and false when the stack is
     * empty, so the caller handles back itself.
     */
    public boolean onBackClick() {
        boolean isBack = false;
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
            isBack = true;
        } else {
            isBack = false;
        }
        return isBack;
    }

    /***
     * first day of the given month and first day of the next month (todate is exclusive)
     * @param cal
     */
    private void getCurrnetMothDates(Calendar cal) {
        // Cloned so that moving to the next month does not change the shared calendar. Example:
        // 2016-12-17 gives fromDate for 2016-12-01 and toDate for 2017-01-01.
        Calendar aCalendar = (Calendar) cal.clone();
        aCalendar.set(Calendar.DATE, 1);
        fromDate = Utils.getFormetedDate(aCalendar.getTime());
        aCalendar.add(Calendar.MONTH, 1);
        toDate = Utils.getFormetedDate(aCalendar.getTime());
    }
}
