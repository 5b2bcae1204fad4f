/*
 * Shows the user's notifications as date-grouped expandable lists and lets them mark items read
 * and edit alert settings. On create it fetches the list with Ion, turns each JSON entry into a
 * NotificationModel, sorts newest first, groups neighbours that share a date into parallel header
 * and child lists, and hands these to NotificationAdapter. Tapping an unread child flips it to
 * read locally and appends its id and type to comma-joined strings; leaving the screen posts those
 * strings back before finishing. The settings button opens a dialog whose checkboxes are filled by
 * one request and sent back by another.
 */
package com.fenbevia;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.fenbevia.adapter.NotificationAdapter;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.model.NotificationModel;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides BaseActivity's toolbar hooks (onBack, onSettingClick, onClick); onItemClick is empty
 * because list taps arrive through the expandable list's child listener set in setAdapter.
 */
public class AlertActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Parallel to allChild: the header at index k labels the group of notifications at allChild
     * index k. Both are only appended to, in generateData.
     */
    private List<String> allHeaders = new ArrayList<>();
    private List<List<NotificationModel>> allChild = new ArrayList<>();
    private ExpandableListView stickyList;
    private LayoutInflater inflater;
    /**
     * Every parsed notification, sorted newest first; the adapter also receives it alongside the
     * grouped lists.
     */
    private List<NotificationModel> mainDataList = new ArrayList();
    private TextView tvNoData;
    /**
     * Set to true the first time an unread item is tapped; it decides whether leaving the screen
     * posts read state first.
     */
    private boolean readStatus = false;
    /**
     * Comma-joined ids and types of items tapped read, appended in the same order, so the n-th
     * type belongs to the n-th id; tapping ids 5 then 9 gives "5,9".
     */
    private String readTypes = "", readIds = "";
    private UserPrefManager userPrefManager;
    /**
     * Progress dialog for the list fetch, kept as a field so setAdapter can hide it at the end of
     * the callback's chain.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_alert);
        // Must run after setContentView, since it looks up the toolbar and list views from the
        // inflated layout.
        initPageControl();
        setTitleName("Alerts");
    }

    /**
     * Toolbar back button. With pending read marks and a connection, the update request finishes
     * the activity in its callback; otherwise the screen closes right away. BaseActivity.onBack is
     * empty, so the super call adds nothing.
     */
    @Override
    public void onBack() {
        if (readStatus) {
            if (Utils.isNetworkAvailable(this)) {
                tvNoData.setVisibility(View.GONE);
                updateNotificationStatus();
            } else {
                tvNoData.setVisibility(View.VISIBLE);
                Utils.ShowToast(this, getString(R.string.error_internet));
                finish();
            }

        } else {
            finish();
        }
        super.onBack();
    }

    /**
     * Posts the pending ids and types, with read set to "true", as multipart fields; once any
     * reply or error arrives the activity is finished.
     */
    private void updateNotificationStatus() {
        String url = "https://portal.example:8090/api/notifications/";
        System.out.println("URL " + url);
        System.out.println("ids " + readIds);
        System.out.println("types " + readTypes);
        Ion.with(this)
                .load("POST", url)
                .setHeader("Authorization", "token:" + userPrefManager.getToken())
                .setMultipartParameter("list", readIds)
                .setMultipartParameter("listtypes", readTypes)
                .setMultipartParameter("read", "true")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        System.out.println("response " + result);
                        // Runs before the null check, so the screen closes even when the request
                        // failed.
                        finish();
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.toString());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * System back key: with pending read marks and a connection, the activity stays open until
     * updateNotificationStatus's callback finishes it; offline, the marks are not sent and the
     * default back runs.
     */
    @Override
    public void onBackPressed() {
        if (readStatus) {
            if (Utils.isNetworkAvailable(this)) {
                updateNotificationStatus();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The settings icon is the one made visible by setSettingVisible(true) in initPageControl;
     * BaseActivity's own onSettingClick is empty.
     */
    @Override
    public void onSettingClick() {
        OpenDialog();
        super.onSettingClick();
    }

    private void initPageControl() {
        setToolbar();
        setBackVisible(true);
        setSettingVisible(true);
        // The token goes into every request's Authorization header, so it is loaded before any
        // fetch below.
        userPrefManager = UserPrefManager.sharedManager(this);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        stickyList = (ExpandableListView) findViewById(R.id.list);
        tvNoData = (TextView) findViewById(R.id.tvNodata);
        // Without a connection nothing is fetched, the list stays empty and no progress dialog is
        // shown.
        if (Utils.isNetworkAvailable(this)) {
            getNotificationList();
        } else {
            Utils.ShowToast(this, getString(R.string.error_internet));
        }
    }

    /**
     * Fetches the notification array, builds models, sorts and groups them, then stores the unread
     * count that BaseActivity.setToolbar reads for its badge.
     */
    private void getNotificationList() {
        dialog = Utils.showProgress(this);
        String url = "https://portal.example:8090/api/notifications/";
        System.out.println("URL " + url);
        Ion.with(this)
                .load(url)
                .setHeader("Authorization", "token:" + userPrefManager.getToken())
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        System.out.println("response " + result);
                        if (result != null) {
                            try {
                                JSONArray jsonArray = new JSONArray(result.toString());
                                // Grouping runs only for a non-empty array; generateData's
                                // single-item branch reads item 0, so it needs at least one entry.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        NotificationModel notificationModel = new NotificationModel();
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        // getInt, getString, getLong and getBoolean throw
                                        // JSONException on a missing key, which ends the loop;
                                        // type uses optString, which does not throw.
                                        notificationModel.setId(object.getInt("id"));
                                        notificationModel.setSensorId(object.getInt("sensorid"));
                                        notificationModel.setDiscription(object.getString("description"));
                                        // recorddate is treated as seconds and scaled to
                                        // milliseconds for storage and formatting; a value of 60
                                        // becomes 60,000.
                                        notificationModel.setMilisecond(object.getLong("recorddate") * 1000);
                                        // Title, subtitle and date are three formattings of the
                                        // same instant; grouping compares getDate while headers
                                        // show getTitle.
                                        notificationModel.setTitle(Utils.getDateFromMilisecond(object.getLong("recorddate") * 1000));
                                        notificationModel.setSubTitle(Utils.getDateFromMilisecondSubtitle(object.getLong("recorddate") * 1000));
                                        notificationModel.setDate(Utils.getDateFromMilisecondDate(object.getLong("recorddate") * 1000));
                                        notificationModel.setIsRead(object.getBoolean("read"));
                                        notificationModel.setType(object.optString("type"));

                                        mainDataList.add(notificationModel);
                                    }
                                    // Newest first
                                    Collections.sort(mainDataList, new Comparator<NotificationModel>() {
                                        @Override
                                        public int compare(NotificationModel o1, NotificationModel o2) {
                                            // Arguments are swapped for descending order: with o1
                                            // at 1,000 ms and o2 at 2,000 ms the result is
                                            // positive, so o2 comes first. Grouping depends on
                                            // this, since it only merges neighbouring items.
                                            return Long.compare(o2.getMilisecond(), o1.getMilisecond());
                                        }
                                    });
                                    // generateData ends in setAdapter, which hides the progress
                                    // dialog on this path.
                                    generateData();
                                } else {
                                    Utils.HideProgress(dialog);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                Utils.HideProgress(dialog);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                Utils.HideProgress(dialog);
                            }
                            // Runs after the try whatever happened inside it, so it counts
                            // whichever models were added before any parse failure.
                            if (mainDataList.size() > 0) {
                                tvNoData.setVisibility(View.GONE);
                                int unread = 0;
                                for (NotificationModel model : mainDataList) {
                                    if (!model.isRead()) unread++;
                                }
                                // BaseActivity.setToolbar reads this count when a screen builds
                                // its toolbar; three entries with read false store 3.
                                new UtilsPref(AlertActivity.this).setUnreadCount(unread);
                            } else {
                                tvNoData.setVisibility(View.VISIBLE);
                                new UtilsPref(AlertActivity.this).setUnreadCount(0);
                            }
                        } else {
                            // A null result means no JSON array came back; Ion passes the cause in
                            // e, which is not shown to the user.
                            Utils.HideProgress(dialog);
                            Utils.ShowToast(AlertActivity.this, getString(R.string.error_nodata));
                        }
                    }
                });
    }

    // Groups the sorted notifications by date; each group's header is the title of its items.
    private void generateData() {
        // model collects the current run of items sharing a date; a run is closed when the date
        // changes or the last item is reached. For dates A, A, B: i=0 starts the run, i=1 matches
        // and joins, i=2 differs, so item 1's title heads [A, A], a new run [B] starts, and being
        // last it is closed under item 2's title, giving two groups.
        List<NotificationModel> model = new ArrayList<>();
        if (mainDataList.size() > 1) {
            for (int i = 0; i < mainDataList.size(); i++) {
                if (model.size() > 0) {
                    if (model.get(model.size() - 1).getDate().equalsIgnoreCase(mainDataList.get(i).getDate())) {
                        model.add(mainDataList.get(i));
                        if (i == mainDataList.size() - 1) {
                            // On a matching last item, item i-1 has the same date, so its title
                            // stands for the whole run.
                            allHeaders.add(mainDataList.get(i - 1).getTitle());
                            allChild.add(model);
                        }
                    } else {
                        // Item i-1 is the last member of the run being closed, so its title heads
                        // that group.
                        allHeaders.add(mainDataList.get(i - 1).getTitle());
                        allChild.add(model);
                        model = new ArrayList<>();
                        model.add(mainDataList.get(i));
                        if (i == mainDataList.size() - 1) {
                            allHeaders.add(mainDataList.get(i).getTitle());
                            allChild.add(model);
                        }
                    }
                } else {
                    model.add(mainDataList.get(i));
                }
            }
        } else {
            // With fewer than two items, the single item becomes one group of one.
            model.add(mainDataList.get(0));
            allHeaders.add(mainDataList.get(0).getTitle());
            allChild.add(model);
        }
        System.out.println("headers " + allHeaders.size());
        System.out.println("chileds  " + allChild.size());

        setAdapter();
    }

    private void setAdapter() {
        // The adapter receives the grouped lists and the flat list; the click listener below
        // changes models in allChild and then asks this adapter to redraw.
        final NotificationAdapter notificationAdapter = new NotificationAdapter(this, allChild, mainDataList, allHeaders);
        stickyList.setAdapter(notificationAdapter);
        stickyList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                System.out.println("clicked");
                // Only unread items are recorded, so tapping the same item again does not add its
                // id a second time.
                if (!allChild.get(groupPosition).get(childPosition).isRead()) {
                    allChild.get(groupPosition).get(childPosition).setIsRead(true);
                    readStatus = true;
                    // The first id is appended without a comma so the string never starts with
                    // one; types follow the same rule below.
                    if (readIds.equalsIgnoreCase("")) {
                        readIds += allChild.get(groupPosition).get(childPosition).getId();
                    } else
                        readIds += "," + allChild.get(groupPosition).get(childPosition).getId();
                    if (readTypes.equalsIgnoreCase(""))
                        readTypes += allChild.get(groupPosition).get(childPosition).getType();
                    else readTypes += "," + allChild.get(groupPosition).get(childPosition).getType();
                    notificationAdapter.notifyDataSetChanged();
                }
                // Returning true tells the list the click was handled.
                return true;
            }
        });
        // Hides the list-fetch progress dialog held in the field.
        Utils.HideProgress(dialog);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private class ViewHolder {
        public TextView name;

    }

    private class ViewHolderChild {
        public TextView tvMsg;
        public TextView tvTime;
        public LinearLayout layParent;

    }

    /**
     * Dialog controls kept as fields so onClick, getData and postData, which run outside
     * OpenDialog, can read and set them; each OpenDialog call replaces them.
     */
    private CheckBox checkCd, checkPf, checkBill;
    private Switch switchAlert;

    /**
     * Builds the settings dialog: the switch starts from the stored preference, while the three
     * checkboxes are filled asynchronously by getData after the dialog is shown. Rows and boxes
     * route their clicks to this activity's onClick.
     */
    public void OpenDialog() {


        // This local dialog shadows the progress-dialog field of the same name, so dismissing it
        // does not touch the list's progress dialog.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_setting);

        checkCd = (CheckBox) dialog.findViewById(R.id.check_cd);
        checkPf = (CheckBox) dialog.findViewById(R.id.check_pf);
        checkBill = (CheckBox) dialog.findViewById(R.id.check_bill);
        switchAlert = (Switch) dialog.findViewById(R.id.swAlert);
        RelativeLayout relCd = (RelativeLayout) dialog.findViewById(R.id.rel_cd);
        RelativeLayout relPf = (RelativeLayout) dialog.findViewById(R.id.rel_pf);
        RelativeLayout relbill = (RelativeLayout) dialog.findViewById(R.id.rel_bill);
        relCd.setOnClickListener(this);
        relPf.setOnClickListener(this);
        relbill.setOnClickListener(this);

        switchAlert.setChecked(new UtilsPref(this).getReceiveAlert());
        checkCd.setOnClickListener(this);
        checkBill.setOnClickListener(this);
        checkPf.setOnClickListener(this);

        TextView tvDone = (TextView) dialog.findViewById(R.id.tvDone);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The switch is saved locally first because postData reads it back from UtilsPref
                // as enable_alerts.
                new UtilsPref(AlertActivity.this).setReceiveAlert(switchAlert.isChecked());
                // Offline, the switch setting is still kept locally but the checkbox choices are
                // not sent.
                if (!Utils.isNetworkAvailable(AlertActivity.this)) {
                    Utils.ShowToast(AlertActivity.this, getString(R.string.error_internet));
                } else {
                    postData();
                }
            }
        });

        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        getData();

    }

    /**
     * Handles the dialog's rows and boxes, then passes every click to BaseActivity for the toolbar
     * ids. For a row or box, the box is set to the state it already shows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_cd:
            case R.id.check_cd:
                if (checkCd.isChecked()) {
                    checkCd.setChecked(true);
                } else
                    checkCd.setChecked(false);
                break;
            case R.id.rel_pf:
            case R.id.check_pf:
                if (checkPf.isChecked()) {
                    checkPf.setChecked(true);
                } else
                    checkPf.setChecked(false);
                break;
            case R.id.rel_bill:
            case R.id.check_bill:
                if (checkBill.isChecked()) {
                    checkBill.setChecked(true);
                } else
                    checkBill.setChecked(false);
                break;

        }
        // Toolbar ids such as back and settings reach BaseActivity's dispatcher only through this
        // call.
        super.onClick(v);
    }

    /**
     * Loads saved alert settings and ticks each box whose field reads "true", ignoring case; a
     * missing field or any other value leaves the box unticked.
     */
    private void getData() {
        final Dialog dialog = Utils.showProgress(this);
        Ion.with(this)
                .load("https://portal.example:8090/api/member_settings/")
                .setHeader("Authorization", "token:" + userPrefManager.getToken())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject response) {
                        // Hidden first so the progress dialog goes away on failure as well.
                        Utils.HideProgress(dialog);
                        if (response != null) {
                            try {
                                JSONObject job = new JSONObject(response.toString());
                                if (job.optString("contract_load").equalsIgnoreCase("true")) {
                                    checkCd.setChecked(true);
                                } else
                                    checkCd.setChecked(false);

                                if (job.optString("pf_penalty").equalsIgnoreCase("true")) {
                                    checkPf.setChecked(true);
                                } else
                                    checkPf.setChecked(false);

                                if (job.optString("bill_notification").equalsIgnoreCase("true")) {
                                    checkBill.setChecked(true);
                                } else
                                    checkBill.setChecked(false);

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                        } else Utils.ShowToast(AlertActivity.this, getString(R.string.error_nodata));
                    }
                });
    }

    /**
     * Sends the stored switch and the three box states as "true"/"false" strings, then toasts the
     * server's message field.
     */
    private void postData() {
        final Dialog dialog = Utils.showProgress(this);
        Ion.with(this)
                .load("POST", "https://portal.example:8090/api/member_settings/")
                .setHeader("Authorization", "token:" + userPrefManager.getToken())
                .setMultipartParameter("enable_alerts", new UtilsPref(this).getReceiveAlert() + "")
                .setMultipartParameter("contract_load", checkCd.isChecked() + "")
                .setMultipartParameter("pf_penalty", checkPf.isChecked() + "")
                .setMultipartParameter("bill_notification", checkBill.isChecked() + "")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject response) {
                        Utils.HideProgress(dialog);
                        System.out.println("Alert Response " + response);
                        if (response != null) {
                            try {
                                JSONObject job = new JSONObject(response.toString());
                                // Success and failure both fall through to the same message toast.
                                if (job.optString("status").equalsIgnoreCase("success")) {
                                }
                                Utils.ShowToast(AlertActivity.this, job.optString("message"));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                        } else
                            Utils.ShowToast(AlertActivity.this, getString(R.string.error_nodata));

                    }
                });
    }


}
