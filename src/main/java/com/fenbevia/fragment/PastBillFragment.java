/*
 * Loads the sensor's bills for a twelve-month window ending with the current month and lists them
 * in a RecyclerView. onCreateView inflates the layout and initCompo works out the window; only
 * when a network is available does getBilling send an authorized GET with Ion, and its callback
 * fills the list. The progress dialog lives in the static HomeActivity.DIALOG, which other screens
 * share, so this fragment reuses one already showing and hides it on every outcome of the request.
 * onDestroyView cancels pending loads when the views go away.
 */
package com.fenbevia.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenbevia.HomeActivity;
import com.fenbevia.R;
import com.fenbevia.adapter.BillAdapter;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.model.PastBillModel;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PastBillFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private BillAdapter adapter;
    private TextView tvNoData;
    /**
     * Replaced on each non-null response and handed to a new BillAdapter; it holds only the bills
     * parsed before any failure.
     */
    private List<PastBillModel> bills = new ArrayList<>();
    private UserPrefManager userPrefManager;
    /**
     * Window bounds as text from Utils.getFormetedDate, written by getStartMothDates and
     * getEndMothDates and read when the URL is built.
     */
    private String fromDate,toDate;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.past_bill_screen, container, false);
        initCompo(rootView);
        return rootView;
    }

    private void initCompo(View rootView) {
        // Closes any dialog left showing by the previous screen before this one decides whether to
        // load.
        Utils.HideProgress(HomeActivity.DIALOG);
        tvNoData= (TextView) rootView.findViewById(R.id.tvNodata);
        mRecyclerView= (RecyclerView) rootView.findViewById(R.id.bill_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        Calendar cal = Calendar.getInstance();
        // One Calendar is moved in steps, so the order matters: it is first set to the last day of
        // the current month for toDate, then moved back eleven months and set to day one for
        // fromDate. For a current month m this gives day 1 of m-11 up to the last day of m, twelve
        // months in all; a day clamped by the month shift does no harm, because the day is then
        // reset to 1.
        getStartMothDates(cal);
        cal.add(Calendar.MONTH, -11);
        getEndMothDates(cal);
        // Without a network no request is sent, and the no-data label and a toast are shown
        // instead.
        if (Utils.isNetworkAvailable(getActivity()))
        {
            tvNoData.setVisibility(View.GONE);
            getBilling();
        }
        else
        {
            tvNoData.setVisibility(View.VISIBLE);
            Utils.ShowToast(getActivity(), getString(R.string.error_internet));
        }

    }

    public void getStartMothDates(Calendar cal)
    {
        // Moves cal to the last day of the month it is in and stores that as toDate; the caller's
        // Calendar is changed.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastDateOfPreviousMonth = cal.getTime();
        toDate=Utils.getFormetedDate(lastDateOfPreviousMonth);
    }

    public void getEndMothDates(Calendar cal)
    {
        // Moves cal to day 1 of the month it is in and stores that as fromDate, again changing the
        // caller's Calendar.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        Date firstDateOfPreviousMonth = cal.getTime();
        fromDate=Utils.getFormetedDate(firstDateOfPreviousMonth);
    }

    private void getBilling()
    {
        // Reuses a dialog that is already showing, so only one progress dialog is open; a stored
        // dialog that was dismissed is replaced by a new one.
        if (HomeActivity.DIALOG != null) {
            if (!HomeActivity.DIALOG.isShowing())
            {
                HomeActivity.DIALOG = Utils.showProgress(getActivity());
            }
        } else {
            HomeActivity.DIALOG = Utils.showProgress(getActivity());
        }
        userPrefManager=UserPrefManager.sharedManager(getActivity());
        // The sensor id comes from UtilsPref and the window from fromDate and toDate; the token
        // goes in the Authorization header below.
        String url="https://billing.example:8090/api/billing/?sensorid="+new UtilsPref(getActivity()).getSensorId()+"&fromdate="+fromDate+"&todate="+toDate;
        System.out.println("URL "+url);
        Ion.with(getActivity())
                .load(url)
                .setHeader("Authorization", "token:"+userPrefManager.getToken())
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>()
                {
                    @Override
                    public void onCompleted(Exception e, JsonArray result)
                    {
                        System.out.println("response "+result);
                        // Only result is checked; the exception e is never read.
                        if (result != null)
                        {
                            try
                            {
                                // A fresh list each fetch, so a fetch made again does not add the bills twice.
                                bills = new ArrayList<>();
                                // The Gson array is turned into org.json form through its text so
                                // each item can be read with getLong; a missing or non-numeric
                                // field throws JSONException, which ends the loop with the bills
                                // parsed so far.
                                JSONArray jsonArray=new JSONArray(result.toString());
                                if (jsonArray.length()>0)
                                {
                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        PastBillModel bill=new PastBillModel();
                                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                                        bill.setMONTH(Utils.getDateMonth(jsonObject.getLong("starttime")));
                                        bill.setYEAR(Utils.getDateYear(jsonObject.getLong("starttime")));
                                        // starttime is multiplied by 1000 for the three report
                                        // date helpers, while getDateMonth and getDateYear get the
                                        // raw value; e.g. starttime 1000 reaches these three as
                                        // 1000000.
                                        bill.setFULL_DATE(Utils.getDatefullNextMonth(jsonObject.getLong("starttime")*1000));
                                        bill.setFROM_DATE(Utils.getFromDateReport(jsonObject.getLong("starttime")*1000));
                                        bill.setTO_DATE(Utils.getToDateReport(jsonObject.getLong("starttime")*1000));
                                        bill.setCOMSUMPTION(Utils.getFormatedValue(jsonObject.getLong("consumption")));
                                        bill.setNET_AMOUNT(Utils.getFormatedValue(jsonObject.getLong("amount")));
                                        bills.add(bill);

                                    }
                                    Utils.HideProgress(HomeActivity.DIALOG);
                                    tvNoData.setVisibility(View.GONE);
                                }
                                else
                                {
                                    // An empty array shows the no-data label rather than a blank
                                    // list.
                                    tvNoData.setVisibility(View.VISIBLE);
                                    Utils.HideProgress(HomeActivity.DIALOG);
                                }
                            }
                            catch (JSONException e1)
                            {
                                e1.printStackTrace();
                                Utils.HideProgress(HomeActivity.DIALOG);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                                Utils.HideProgress(HomeActivity.DIALOG);
                            }
                            // Runs after every parse outcome, so the list always gets a fresh
                            // adapter, which is empty if nothing was parsed.
                            adapter = new BillAdapter(getActivity(),bills);
                            mRecyclerView.setAdapter(adapter);
                        }
                        else
                        {
                            Utils.HideProgress(HomeActivity.DIALOG);
                            tvNoData.setVisibility(View.VISIBLE);
                            Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
                        }
                    }
                });
    }
    @Override
    public void onDestroyView()
    {
        // Cancels every pending request on the default Ion instance, not only this fragment's,
        // before the views the callback writes to are released.
        Ion.getDefault(getActivity()).cancelAll();
        super.onDestroyView();
    }

}
