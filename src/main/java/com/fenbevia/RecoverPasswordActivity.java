/*
 * Runs a two-step password recovery. Step one posts the email with step=1 to the recover endpoint.
 * On status "success" it hides the email field, shows the token, password and confirm fields, and
 * relabels the button. A button click picks the step from the token field's visibility, so that
 * visibility is the only record of which step is active. Step two posts email, token and new
 * password with step=2 and finishes the screen on success. Progress uses this activity's own
 * DIALOG field, while getSensoreData reads the token from UserPrefManager and hides
 * HomeActivity.DIALOG instead.
 */
package com.fenbevia;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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

public class RecoverPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnChangePassword;
    private EditText edtEmail, edtPassword, edtConfPassword, edtToken;
    private CheckBox cbRemember;
    private TextInputLayout inputLayoutEmail, inputLayoutPassword, inputLayoutConfPassword, inputLayoutToken;
    private UserPrefManager userPrefManager;
    private TextView txtName;
    /**
     * This screen's own progress dialog, separate from HomeActivity.DIALOG. Both recover calls
     * reuse it while it is showing.
     */
    private Dialog DIALOG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recover_password);
        initPagecontrol();
    }

    private void initPagecontrol() {
        // Read only by getSensoreData, to build its Authorization header.
        userPrefManager = UserPrefManager.sharedManager(this);
        txtName = (TextView) findViewById(R.id.txt_user);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtToken = (EditText) findViewById(R.id.edtToken);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtConfPassword = (EditText) findViewById(R.id.edtConfPassword);
        inputLayoutEmail = (TextInputLayout) findViewById(R.id.ilayUsername);
        inputLayoutToken = (TextInputLayout) findViewById(R.id.ilayToken);
        inputLayoutPassword = (TextInputLayout) findViewById(R.id.ilayPassword);
        inputLayoutConfPassword = (TextInputLayout) findViewById(R.id.ilayConfPassword);
        cbRemember = (CheckBox) findViewById(R.id.cbRemember);
        btnChangePassword = (Button) findViewById(R.id.btnForgotPass);
        btnChangePassword.setOnClickListener(this);
        // The "check" extra defaults to false when absent. Only a true value replaces the title
        // text.
        Boolean b = getIntent().getBooleanExtra("check", false);
        if (b)
            txtName.setText("Change Password");

        // The Done action on the confirm field routes to submitForm, the step-one path, whatever
        // the current step is.
        edtConfPassword.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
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

            case R.id.btnForgotPass:
                // Token field becomes visible once step 1 has succeeded
                if(inputLayoutToken.getVisibility() == View.VISIBLE){
                    submitForm2();
                }else{
                    submitForm();
                }
                break;
        }

    }

    /**
     * Validates only the email, then checks the network before starting step one.
     */
    private void submitForm() {
        if (!validateEmail()) {
            return;
        }
        if (Utils.isNetworkAvailable(this)) {
            if (Utils.isNetworkAvailable(this)) {
                apiCallStep1();
            } else {
                Utils.ShowToast(RecoverPasswordActivity.this, getString(R.string.error_internet));
            }
        } else {
            Utils.ShowToast(RecoverPasswordActivity.this, getString(R.string.error_internet));
        }
    }

    /**
     * Step two validates the token first and then the password pair. The email is not rechecked:
     * its field is hidden by then, but its text from step one is still sent.
     */
    private void submitForm2() {
        if (!validateToken()) {
            return;
        }
        if (!validatePassword()) {
            return;
        }
        if (Utils.isNetworkAvailable(this)) {
            if (Utils.isNetworkAvailable(this)) {
                apiCallStep2();
            } else {
                Utils.ShowToast(RecoverPasswordActivity.this, getString(R.string.error_internet));
            }
        } else {
            Utils.ShowToast(RecoverPasswordActivity.this, getString(R.string.error_internet));
        }
    }

    /**
     * Passes any non-blank text; there is no address-format test.
     */
    private boolean validateEmail() {
        String email = edtEmail.getText().toString().trim();

        if (email.isEmpty()) {
            inputLayoutEmail.setError(getString(R.string.err_msg_email_forgot));
            requestFocus(edtEmail);
            return false;
        } else {
            inputLayoutEmail.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateToken() {
        String token = edtToken.getText().toString().trim();

        if (token.isEmpty()) {
            inputLayoutToken.setError(getString(R.string.err_msg_token_forgot));
            requestFocus(edtToken);
            return false;
        } else {
            inputLayoutToken.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * An empty password flags the password layout. A mismatch flags the confirm layout with the
     * same message. The comparison is on trimmed text, so "abc " and "abc" count as equal.
     */
    private boolean validatePassword() {
        if (edtPassword.getText().toString().trim().isEmpty()) {
            inputLayoutPassword.setError(getString(R.string.err_msg_password));
            requestFocus(edtPassword);
            return false;
        } else if (!edtPassword.getText().toString().trim().equals(edtConfPassword.getText().toString().trim())) {
            inputLayoutConfPassword.setError(getString(R.string.err_msg_password));
            requestFocus(edtConfPassword);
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
     * The keyboard is forced visible only if the view accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends url-encoded body parameters, with step as the string "2". The password goes as typed,
     * untrimmed, although validation compared trimmed values.
     */
    private void apiCallStep2() {
        if (DIALOG != null) {
            if (!DIALOG.isShowing()) {
                DIALOG = Utils.showProgress(RecoverPasswordActivity.this);
            }
        } else {
            DIALOG = Utils.showProgress(RecoverPasswordActivity.this);
        }
        JsonObject jobj = new JsonObject();
        jobj.addProperty("email", edtEmail.getText().toString());
        jobj.addProperty("step", 2);
        jobj.addProperty("token", edtToken.getText().toString());
        jobj.addProperty("password", edtPassword.getText().toString());

        Ion.with(this)
                .load("https://meter-api.example:8090/api/member/recover/")
                .setBodyParameter("email", edtEmail.getText().toString())
                .setBodyParameter("step", "2")
                .setBodyParameter("token", edtToken.getText().toString())
                .setBodyParameter("password", edtPassword.getText().toString())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        try {
                            System.out.println("result Step 1" + result);
                            // A null result means no usable reply: the no-data message is shown
                            // and the dialog is hidden.
                            if (result != null) {
                                JSONObject jsonObject = new JSONObject(result.toString());
                                String msg = jsonObject.optString("message");
                                // Any parsed reply hides the dialog and shows the server's
                                // message. Only a case-insensitive "success" status finishes the
                                // screen, returning to whatever started it.
                                Utils.HideProgress(DIALOG);
                                Utils.ShowToast(RecoverPasswordActivity.this, msg);
                                if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                                    finish();
                                }
                            } else {
                                Utils.ShowToast(RecoverPasswordActivity.this, getString(R.string.error_nodata));
                                Utils.HideProgress(DIALOG);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Utils.HideProgress(DIALOG);

                        }
                    }
                });

    }

    /**
     * Step one names POST explicitly and sends the email with step "1" as body parameters.
     */
    private void apiCallStep1() {
        if (DIALOG != null) {
            if (!DIALOG.isShowing()) {
                DIALOG = Utils.showProgress(RecoverPasswordActivity.this);
            }
        } else {
            DIALOG = Utils.showProgress(RecoverPasswordActivity.this);
        }
        JsonObject jobj = new JsonObject();
        jobj.addProperty("email", edtEmail.getText().toString());
        jobj.addProperty("step", 1);

        System.out.println("PARA " + jobj);
        Ion.with(this)
                .load("POST", "https://meter-api.example:8090/api/member/recover/")
                .setBodyParameter("email", edtEmail.getText().toString())
                .setBodyParameter("step", "1")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        try {
                            System.out.println("result STEP 1 " + result);
                            if (result != null) {
                                JSONObject jsonObject = new JSONObject(result.toString());
                                String msg = jsonObject.optString("message");
                                // On success the field swap makes inputLayoutToken visible, which
                                // from now on sends button clicks to submitForm2.
                                if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                                    inputLayoutEmail.setVisibility(View.GONE);
                                    inputLayoutToken.setVisibility(View.VISIBLE);
                                    inputLayoutPassword.setVisibility(View.VISIBLE);
                                    inputLayoutConfPassword.setVisibility(View.VISIBLE);
                                    btnChangePassword.setText(getString(R.string.change_password));
                                }
                                // Runs for both success and failure statuses, so the dialog closes
                                // and the server message is shown either way.
                                Utils.HideProgress(DIALOG);
                                Utils.ShowToast(RecoverPasswordActivity.this, msg);
                            } else {
                                Utils.ShowToast(RecoverPasswordActivity.this, getString(R.string.error_nodata));
                                Utils.HideProgress(DIALOG);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Utils.HideProgress(DIALOG);

                        }
                    }
                });
    }

    /**
     * Fetches the sensor list with the stored token, keeps the first sensor's id, opens
     * HomeActivity and finishes. A null result shows the no-data message and stays here.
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
                            System.out.println("result " + result);
                            // This hides HomeActivity.DIALOG, not this activity's DIALOG field.
                            Utils.HideProgress(HomeActivity.DIALOG);
                            if (result != null) {
                                System.out.println("result " + result);
                                JSONObject jsonObject = new JSONObject(result.get(0).toString());
                                UtilsPref pref = new UtilsPref(RecoverPasswordActivity.this);
                                pref.setSensorId(jsonObject.getInt("sensorid"));
                                Intent i = new Intent(RecoverPasswordActivity.this, HomeActivity.class);
                                startActivity(i);
                                finish();
                            } else {
                                Utils.ShowToast(RecoverPasswordActivity.this, getString(R.string.error_nodata));
                            }
                        } catch (JSONException e1) {
                            Utils.HideProgress(HomeActivity.DIALOG);
                            e1.printStackTrace();
                        }
                    }
                });
    }

}
