/*
 * Shows a login form, checks that both fields are non-empty, and posts the username and password
 * as multipart parameters to a token endpoint. On a reply with a token it stores the token, member
 * data and credentials, then fetches the sensor list and opens HomeActivity. Control runs from the
 * button, the keyboard Done action, or an automatic attempt in initPagecontrol when a stored user
 * exists, through submitForm, the two validators, loginAPi and then getSensoreData. The progress
 * dialog lives in the static HomeActivity.DIALOG: loginAPi shows it and whichever callback ends
 * the chain hides it.
 */
package com.fenbevia;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenbevia.digicorp.Button;
import com.fenbevia.digicorp.CheckBox;
import com.fenbevia.digicorp.EditText;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnLogin;
    private TextView tvForgot, tvRegiaster;
    private EditText edtUsername, edtPassword;
    private CheckBox cbRemember;
    private TextInputLayout inputLayoutEmail, inputLayoutPassword;
    /**
     * Holds the auth token. The login callback writes it, and getSensoreData reads it back for its
     * Authorization header.
     */
    private UserPrefManager userPrefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        // Must follow setContentView, because every findViewById inside resolves against the
        // inflated act_login layout.
        initPagecontrol();
    }

    private void initPagecontrol() {
        // Obtained before any request can start, since the login callback calls setToken on it.
        userPrefManager = UserPrefManager.sharedManager(this);
        tvRegiaster = (TextView) findViewById(R.id.tvRegister);
        tvForgot = (TextView) findViewById(R.id.tvForgot);
        tvRegiaster.setOnClickListener(this);
        tvForgot.setOnClickListener(this);



        edtUsername = (EditText) findViewById(R.id.edtUsername);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        inputLayoutEmail = (TextInputLayout) findViewById(R.id.ilayUsername);
        inputLayoutPassword = (TextInputLayout) findViewById(R.id.ilayPassword);
        cbRemember = (CheckBox) findViewById(R.id.cbRemember);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        // Saved credentials: fill them in and log in right away
        if(!new UtilsPref(LoginActivity.this).getUser().equalsIgnoreCase("")){
            edtUsername.setText(new UtilsPref(LoginActivity.this).getUser());
            edtPassword.setText(new UtilsPref(LoginActivity.this).getPassword());
            // The automatic attempt goes through the same validation and network check, so an
            // empty stored password stops at validatePassword. It runs before the Done listener
            // below is attached.
            submitForm();
        }

        edtPassword.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                // Returning true for Done consumes the action. Any other action returns false so
                // the system handles it as usual.
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        submitForm();
                        handled = true;
                        break;
                }
                return handled;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                submitForm();
                break;
            case R.id.tvForgot:
                // Both fields are cleared before leaving, so coming back to this screen shows
                // empty inputs.
                edtPassword.setText("");
                edtUsername.setText("");
                Intent i = new Intent(this, RecoverPasswordActivity.class);
                // With check false, RecoverPasswordActivity keeps its layout title instead of
                // switching to "Change Password".
                i.putExtra("check", false);
                startActivity(i);
                break;
            case R.id.tvRegister:
                edtPassword.setText("");
                edtUsername.setText("");
                Intent in  = new Intent(this, RegisterActivity.class);
                startActivity(in);
                break;
        }

    }

    /**
     * Checks run in order: username, then password, then network. The first failure returns, so a
     * password error is not refreshed while the username is still empty.
     */
    private void submitForm() {
        if (!validateEmail()) {
            return;
        }
        if (!validatePassword()) {
            return;
        }
        if (Utils.isNetworkAvailable(LoginActivity.this)) {
            loginAPi();
        } else {
            Utils.ShowToast(LoginActivity.this, getString(R.string.error_internet));
        }
    }

    /**
     * Only checks that the trimmed text is non-empty; there is no address-format test. A failure
     * sets the layout error and moves focus, and a success turns the error display off.
     */
    private boolean validateEmail() {
        String email = edtUsername.getText().toString().trim();
        if (email.isEmpty()) {
            inputLayoutEmail.setError(getString(R.string.err_msg_email));
            requestFocus(edtUsername);
            return false;
        } else {
            inputLayoutEmail.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatePassword() {
        if (edtPassword.getText().toString().trim().isEmpty()) {
            inputLayoutPassword.setError(getString(R.string.err_msg_password));
            requestFocus(edtPassword);
            return false;
        } else {
            inputLayoutPassword.setErrorEnabled(false);
        }
        return true;
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The soft keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Re-runs the validator that matches the id of the view it was built with, after each edit.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // Views with any other id fall through and nothing is validated.
            switch (view.getId()) {
                case R.id.edtUsername:
                    validateEmail();
                    break;
                case R.id.edtPassword:
                    validatePassword();
                    break;
            }
        }
    }

    private void loginAPi() {
        // A new progress dialog is created only when none exists or the existing one is hidden, so
        // repeated submits during a request do not stack dialogs.
        if(HomeActivity.DIALOG!=null){
            if(!HomeActivity.DIALOG.isShowing()){
                HomeActivity.DIALOG = Utils.showProgress(LoginActivity.this);
            }
        }else{
            HomeActivity.DIALOG = Utils.showProgress(LoginActivity.this);
        }
        JsonObject jobj = new JsonObject();
        jobj.addProperty("username",edtUsername.getText().toString());
        jobj.addProperty("password", edtPassword.getText().toString());

        // The credentials go as multipart form fields. The callback gets the parsed JsonObject, or
        // null together with an exception.
        Ion.with(this)
                .load("https://meter-api.example:8090/api/get_token/")
                .setMultipartParameter("username", edtUsername.getText().toString())
                .setMultipartParameter("password", edtPassword.getText().toString())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        try {
                            // A null result means the request or parsing failed: a generic error
                            // is shown and the dialog is hidden.
                            if (result != null) {
                                JSONObject jsonObject = new JSONObject(result.toString());
                                String strToken = jsonObject.optString("token");
                                // A non-empty "token" marks success. Otherwise the server's
                                // "message" is shown and the user stays on this screen.
                                if(strToken.length() > 0){
                                    UtilsPref pref = new UtilsPref(LoginActivity.this);
                                    pref.setMemberJson(jsonObject.optJSONObject("member").toString());
                                    pref.setUnreadCount(jsonObject.optInt("unread_notifications"));
                                    // The contract load comes from the member's first location.
                                    // getJSONObject(0) throws JSONException when "locations" has
                                    // no entries, which lands in the catch below with the generic
                                    // error.
                                    pref.setContactLoad(jsonObject.optJSONObject("member").optJSONArray("locations").getJSONObject(0).optInt("contractload"));
                                    pref.setReceiveAlert(jsonObject.optBoolean("enable_alerts"));
                                    if(strToken.length() > 0){
                                        // The token is saved before getSensoreData, because that
                                        // request reads it from userPrefManager. Saving the
                                        // username and password makes the next onCreate log in
                                        // automatically.
                                        userPrefManager.setToken(strToken);
                                        new UtilsPref(LoginActivity.this).setUser(edtUsername.getText().toString());
                                        new UtilsPref(LoginActivity.this).setPassword(edtPassword.getText().toString());
                                        // The dialog stays open here; getSensoreData hides it once
                                        // the sensor list arrives.
                                        getSensoreData();
                                    } else {
                                        Utils.HideProgress(HomeActivity.DIALOG);
                                        Utils.ShowToast(LoginActivity.this, "Please check your username or password");
                                    }
                                } else {
                                    Utils.HideProgress(HomeActivity.DIALOG);
                                    Utils.ShowToast(LoginActivity.this, jsonObject.optString("message"));
                                }

                            } else {
                                Utils.ShowToast(LoginActivity.this, getString(R.string.error));
                                Utils.HideProgress(HomeActivity.DIALOG);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Utils.HideProgress(HomeActivity.DIALOG);
                            Utils.ShowToast(LoginActivity.this, getString(R.string.error));
                        }
                    }
                });

    }

    /**
     * Requests the sensor list with the header "token:" plus the stored token. It keeps the first
     * sensor's "sensorid", then opens HomeActivity and finishes so Back does not return to login.
     * A null or empty array shows the configuration error and stays here.
     */
    private void getSensoreData() {
        Ion.with(this)
                .load("https://meter-api.example:8090/api/sensor/")
                .setHeader("Authorization","token:"+userPrefManager.getToken())
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        try {
                            // Hidden first, so every outcome of this last request closes the
                            // dialog opened in loginAPi.
                            Utils.HideProgress(HomeActivity.DIALOG);
                            if (result != null && result.size()!=0) {
                                JSONObject jsonObject = new JSONObject(result.get(0).toString());
                                UtilsPref pref = new UtilsPref(LoginActivity.this);
                                // getInt throws JSONException when "sensorid" is missing or not
                                // numeric. The catch then hides the dialog and logs the trace
                                // without a toast.
                                pref.setSensorId(jsonObject.getInt("sensorid"));
                                Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                                startActivity(i);
                                finish();
                            } else {
                                Utils.ShowToast(LoginActivity.this, getString(R.string.error_config));
                            }
                        } catch (JSONException e1) {
                            Utils.HideProgress(HomeActivity.DIALOG);
                            e1.printStackTrace();
                        }
                    }
                });
    }
}
