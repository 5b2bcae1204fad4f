/*
 * Runs the startup chain: metadata sync, then the terms text, then token login with stored
 * credentials, then a sensor lookup, ending on HomeActivity or LoginActivity. Each step is started
 * from the previous step's Ion callback, so the order is fixed, and each step passes its results
 * to the next only through UtilsPref and UserPrefManager. A null network result in the metadata,
 * login or sensor step opens showRetryAlert with that step's index, and the retry button restarts
 * that step. getArrayValue builds lists of half-hour slot strings from HH:MM bounds and the
 * currentTime field.
 */
package com.fenbevia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SplashActivity to sync metadata and start Home activity
 * Get token for user
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before the startup chain begins.
     */
    private final static long SPLASH_TIME_OUT = 100;
    private TextView textView;
    private UserPrefManager userPrefManager;
    private TextView tvVersionName;
    /**
     * Filled by no method shown; getArrayValue builds its result in a local list of the same name,
     * and only tomorrowArray is written to, by its wrap-past-midnight branch.
     */
    ArrayList<String> todayArray = new ArrayList<>();
    ArrayList<String> tomorrowArray = new ArrayList<>();
    /**
     * Used by getArrayValue as the "now" time when isToday is set; with 1:00, today's slots start
     * at 1:30.
     */
    String currentTime = "1:00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_splash);

        tvVersionName = (TextView) findViewById(R.id.tvVersionName);
        tvVersionName.setText("Version: "+Utils.getVersionName(SplashActivity.this));
        textView = (TextView) findViewById(R.id.txtname);
        userPrefManager = UserPrefManager.sharedManager(this);
        // Clears the first-launch flag each time the splash runs.
        userPrefManager.setFirst(false);
        new Handler().postDelayed(new Runnable() {

            // Using handler with postDelayed called runnable run method
            @Override
            public void run() {

                // Checked inside the delayed runnable so the decision reflects connectivity when
                // the chain actually starts; offline shows a retry for step 0, the metadata sync.
                if (Utils.isNetworkAvailable(SplashActivity.this)) {
                    syncMataData();
                } else {
                    showRetryAlert(0, getString(R.string.error_internet));
                }

            }
        }, SPLASH_TIME_OUT);


    }

    /**
     * Getting tiem and creating internval and set
     *
     * @param startTime
     * @param endTime
     * @param isToday
     * @param isFirst
     * @return
     */
    private ArrayList<String> getArrayValue(String startTime, String endTime, boolean isToday, boolean isFirst) {

        // Produces H:M strings every 30 minutes from start to end inclusive; minutes are printed
        // as ints, so values look like "2:0" and "2:30". Both bounds must be "H:MM" text, or
        // parseInt and split fail, and any minute other than 0 is treated as 30.
        ArrayList<String> todayArray = new ArrayList<>();
        int startHr = Integer.parseInt(startTime.split(":")[0]);
        int startMin = Integer.parseInt(startTime.split(":")[1]);

        int endHr = Integer.parseInt(endTime.split(":")[0]);
        int endMin = Integer.parseInt(endTime.split(":")[1]);

        int curHr = Integer.parseInt(currentTime.split(":")[0]);
        int curMin = Integer.parseInt(currentTime.split(":")[1]);

        // For today, a start hour at or before the current hour moves to the next half hour after
        // now: 1:00 gives 1:30, while 1:45 would give 2:0.
        if (isToday && curHr >= startHr) {
            startHr = curHr;
            if (curMin > 30) {
                startMin = 0;
                startHr = startHr + 1;
            } else {
                startMin = 30;
            }
            // When isFirst is set and the moved start has reached the end hour, no slots are left
            // today, so an empty list is returned.
            if (isFirst && endHr <= startHr) return todayArray;
        }

        // A negative difference means the range crosses midnight, handled in the else branch.
        int total = endHr - startHr;

        int value1;
        if (total >= 0) {

            int i = 0;
            // value1 is the last loop index, so there are value1+1 slots. For "2:00" to "4:30":
            // total 2, value1 4, a half-hour end adds 1 for 5, and the loop yields 2:0, 2:30, 3:0,
            // 3:30, 4:0, 4:30. For "2:30" to "4:00", the half-hour start removes 1, giving 3 and
            // four slots 2:30 through 4:0.
            value1 = total * 2;

            if (startMin > 0) {
                value1--;

                if (endMin > 0) {
                    value1++;
                }
            } else {
                if (endMin > 0) {
                    value1++;
                }
            }

            // Each pass alternates between :0 and :30, and the hour advances after a :30 slot.
            while (i <= value1) {
                String data = "";
                if (startMin > 0) {
                    data = startHr + ":" + startMin;
                    startHr++;
                    startMin = 0;
                } else {
                    data = startHr + ":" + startMin;
                    startMin = 30;
                }
                todayArray.add(data);
                i++;
            }

        } else {

            // Counts half hours up to hour 24. For start 22:00: value1 4, then 5 in the loop
            // below, giving 22:0, 22:30, 23:0, 23:30, 24:0; a 22:30 start gives 3 and 22:30
            // through 24:0.
            value1 = 24 - startHr;
            value1 = value1 * 2;

            if (startMin > 0) {
                value1--;
                int i = 0;
                while (i <= value1) {
                    String data = "";
                    if (startMin > 0) {
                        data = startHr + ":" + startMin;
                        startHr++;
                        startMin = 0;
                    } else {
                        data = startHr + ":" + startMin;
                        startMin = 30;
                    }
                    todayArray.add(data);
                    i++;
                }
            } else {
                value1++;
                int i = 0;
                while (i < value1) {
                    String data = "";
                    if (startMin > 0) {
                        data = startHr + ":" + startMin;
                        startHr++;
                        startMin = 0;
                    } else {
                        data = startHr + ":" + startMin;
                        startMin = 30;
                    }
                    todayArray.add(data);
                    i++;
                }
            }

            // For today, the part after midnight is built by a recursive call from "00:00" with
            // isToday false and appended to the tomorrowArray field, not to the returned list; for
            // an end of 2:00 that adds 0:0 through 2:0.
            if (isToday) {
                tomorrowArray.addAll(getArrayValue("00:00", endTime, false, isFirst));
            }
        }
        return todayArray;
    }


    /**
     * Sync Metadata
     */
    private void syncMataData() {

        // Step 0: fetches metadata and copies values into UtilsPref, including the terms URL that
        // getTermsText later loads.
        Ion.with(this)
                .load("https://server.example:8090/api/metadatasync/")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        try {
                            if (result != null) {
                                System.out.println("syncMataData " + result);
                                JSONObject jsonObject = new JSONObject(result.toString());
                                UtilsPref pref = new UtilsPref(SplashActivity.this);
                                pref.setTermsUrl(jsonObject.optString("terms"));
                                // getInt throws JSONException when a reading-type key is missing;
                                // the catch below only prints it, and no further step or retry
                                // follows.
                                pref.setKWH(jsonObject.optJSONObject("readingTypes").getInt("kwh"));
                                pref.setKW(jsonObject.optJSONObject("readingTypes").getInt("kw"));
                                pref.setPF(jsonObject.optJSONObject("readingTypes").getInt("pf"));
                                pref.setVRY(jsonObject.optJSONObject("readingTypes").getInt("RY Phase Voltage"));
                                pref.setVBY(jsonObject.optJSONObject("readingTypes").getInt("BY Phase Voltage"));
                                pref.setIR(jsonObject.optJSONObject("readingTypes").getInt("R Phase Current"));
                                pref.setIB(jsonObject.optJSONObject("readingTypes").getInt("B Phase Current"));
                                // These three values are fixed in the code rather than read from
                                // the response.
                                pref.setKVA(2008);
                                pref.setKVAH(2022);
                                pref.setF(2005);
                                pref.setBaseline(jsonObject.optJSONObject("readingTypes").getInt("Baseline"));
                                pref.setBaselineDays(jsonObject.optJSONObject("readingTypes").optString("BaselineDays"));
                                pref.setServertTime(jsonObject.optString("serverdatetime"));
                                pref.setEcoAddress(jsonObject.optJSONObject("ecolibrium_address").optString("corporate_office"));
                                pref.setEcoBranchAddress(jsonObject.optJSONObject("ecolibrium_address").optString("branch_office"));
                                pref.setEcoPhone(jsonObject.optJSONObject("ecolibrium_address").optString("phone_number"));
                                pref.setEcoTollFree(jsonObject.optJSONObject("ecolibrium_address").optString("tollfree_number"));
                                pref.setEcoLat(jsonObject.optJSONObject("ecolibrium_address").optString("lat"));
                                pref.setEcoLong(jsonObject.optJSONObject("ecolibrium_address").optString("long"));
                                pref.setEcoEmail(jsonObject.optJSONObject("ecolibrium_address").optString("email"));
                                pref.setUtilityAddress(jsonObject.optJSONObject("utility_address").optString("corporate_office"));
                                pref.setUtilityLat(jsonObject.optJSONObject("utility_address").optString("lat"));
                                pref.setUtilityLongt(jsonObject.optJSONObject("utility_address").optString("long"));
                                pref.setUtilityHelp(jsonObject.optJSONObject("utility_address").optString("help_line"));
                                // Event, industry and equipment types are stored as raw JSON text;
                                // the "" + prefix stores "null" when the key is absent.
                                pref.setEventJson("" + jsonObject.optJSONObject("eventTypes"));
                                pref.setIndustryJson("" + jsonObject.optJSONArray("industry_types"));
                                pref.setEquipmentJson("" + jsonObject.optJSONArray("equipment_types"));

                                // Only after every value is stored does the chain move on to the
                                // terms text.
                                if (Utils.isNetworkAvailable(SplashActivity.this)) {
                                    getTermsText();
                                } else {
                                    Utils.ShowToast(SplashActivity.this, getString(R.string.error_internet));
                                }
                            } else {
                                showRetryAlert(0, getString(R.string.error_nodata));
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Getting terms html text and save it
     */
    private void getTermsText() {
        // Reads the URL that syncMataData just saved, so it must run after that call.
        final UtilsPref pref = new UtilsPref(SplashActivity.this);
        Ion.with(this)
                .load(pref.getTermsUrl())
                .asString()
                .setCallback(
                        new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                // A failed download leaves the previously stored terms HTML in
                                // place, and the chain continues anyway.
                                if (result != null) {
                                    pref.setTermsHTML(result);
                                }
                                // A stored user name means earlier credentials exist, so login is
                                // tried silently; an empty one sends the user to LoginActivity.
                                if (!new UtilsPref(SplashActivity.this).getUser().equalsIgnoreCase("")) {

                                    if (Utils.isNetworkAvailable(SplashActivity.this)) {
                                        loginAPi(new UtilsPref(SplashActivity.this).getUser(), new UtilsPref(SplashActivity.this).getPassword());
                                    } else {
                                        Utils.ShowToast(SplashActivity.this, getString(R.string.error_internet));
                                    }

                                } else {
                                    Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            }
                        });
    }

    /**
     * Call api for login
     *
     * @param user
     * @param pass
     */
    private void loginAPi(String user, String pass) {

        // Step 1: exchanges the stored user name and password for a token as multipart form
        // fields.
        Ion.with(this)
                .load("https://server.example:8090/api/get_token/")
                .setMultipartParameter("username", user)
                .setMultipartParameter("password", pass)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        try {
                            if (result != null) {
                                JSONObject jsonObject = new JSONObject(result.toString());
                                String strToken = jsonObject.optString("token");
                                // An empty or missing token is treated as bad credentials and
                                // sends the user to the login screen instead of retrying.
                                if (strToken.length() > 0) {
                                    UtilsPref pref = new UtilsPref(SplashActivity.this);
                                    pref.setMemberJson(jsonObject.optJSONObject("member").toString());
                                    pref.setUnreadCount(jsonObject.optInt("unread_notifications"));
                                    // Contract load is taken from the member's first location; an
                                    // empty locations array makes getJSONObject(0) throw, which
                                    // ends in a retry of this step.
                                    pref.setContactLoad(jsonObject.optJSONObject("member").optJSONArray("locations").getJSONObject(0).optInt("contractload"));
                                    pref.setReceiveAlert(jsonObject.optBoolean("enable_alerts"));
                                    if (strToken.length() > 0) {
                                        // The token must be saved before getSensoreData, which
                                        // sends it in its Authorization header.
                                        userPrefManager.setToken(strToken);
                                        if (Utils.isNetworkAvailable(SplashActivity.this)) {
                                            getSensoreData();
                                        } else {
                                            Utils.ShowToast(SplashActivity.this, getString(R.string.error_internet));
                                        }
                                    }

                                } else {
                                    Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            } else {
                                // A null result means the request failed, so the user is offered a
                                // retry of the login step.
                                showRetryAlert(1, getString(R.string.error_nodata));
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            showRetryAlert(1, getString(R.string.error_nodata));
                        }
                    }
                });
    }

    /**
     * Getting sensore Data
     */
    private void getSensoreData() {
        // Step 2: fetches the sensors for the token saved by loginAPi.
        Ion.with(this)
                .load("https://server.example:8090/api/sensor/")
                .setHeader("Authorization", "token:" + userPrefManager.getToken())
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        try {
                            // The three outcomes are a non-empty array (go home), null (retry this
                            // step), or an empty array (treated as an account setup problem).
                            if (result != null && result.size() != 0) {
                                System.out.println("getSensoreData " + result);
                                // Only the first sensor's id is kept, under the key "sensorid".
                                JSONObject jsonObject = new JSONObject(result.get(0).toString());
                                UtilsPref pref = new UtilsPref(SplashActivity.this);
                                pref.setSensorId(jsonObject.optInt("sensorid"));
                                Intent i = new Intent(SplashActivity.this, HomeActivity.class);
                                startActivity(i);
                                finish();
                            } else if (result == null) {
                                showRetryAlert(2, getString(R.string.error_nodata));
                            } else {
                                Utils.ShowToast(SplashActivity.this, "There are some configuration issues for your account. For more information contact Northwind Power.");
                                // Clears all stored preferences, including the saved credentials,
                                // so the next launch goes to LoginActivity instead of repeating
                                // the login.
                                new UtilsPref(SplashActivity.this).clearAll();
                                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * showRetryAlert for retry api calling
     *
     * @param pos
     * @param msg
     */
    private void showRetryAlert(final int pos, String msg) {
        // The message is cancelable; dismissing it without pressing the button leaves the splash
        // screen with no step running.
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setMessage(msg).setCancelable(true).setPositiveButton("Try again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // pos selects which step restarts: 0 metadata sync, 1 login with the stored
                // credentials, 2 sensor lookup; if the device is still offline, the same retry
                // prompt is shown again with the internet error.
                switch (pos) {
                    case 0:
                        if (Utils.isNetworkAvailable(SplashActivity.this)) {
                            syncMataData();
                        } else {
                            showRetryAlert(0, getString(R.string.error_internet));
                        }
                        break;
                    case 1:
                        if (Utils.isNetworkAvailable(SplashActivity.this)) {
                            loginAPi(new UtilsPref(SplashActivity.this).getUser(), new UtilsPref(SplashActivity.this).getPassword());
                        } else {
                            showRetryAlert(1, getString(R.string.error_internet));
                        }
                        break;
                    case 2:
                        if (Utils.isNetworkAvailable(SplashActivity.this)) {
                            getSensoreData();
                        } else {
                            showRetryAlert(2, getString(R.string.error_internet));
                        }
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
