/*
 * Collects a new member's details, lets the user attach an optional cropped profile picture, and
 * sends a registration request, ending with a terms dialog on success. Clicks on the register
 * button, the picture and the already-registered link all arrive at onClick. The register button
 * runs checkValidation, which calls registerApiCall only when every check passes. The picture goes
 * from the mode dialog to ImageCropActivity, and onActivityResult stores the returned file path in
 * imagePath. registerApiCall then chooses between a multipart request with or without the image
 * file, based on that path.
 */
package com.fenbevia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenbevia.digicorp.Button;
import com.fenbevia.digicorp.EditText;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.fragment.PicModeSelectDialogFragment;
import com.fenbevia.utill.GlobalConstants;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;
import com.fenbevia.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

/**
 * RegisterActivity to register a new member.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, PicModeSelectDialogFragment.IPicModeSelectListener {

    /**
     * Form fields bound in initPagecontrol; registerApiCall reads their raw text as the multipart
     * parameters.
     */
    private EditText edtCity, edtServNo, edtName, edtUserName, edtDesg, edtEmail, edtMobile, edtPass;
    private Button btnRegister;
    /**
     * Base64 JPEG text of the picture, written only by showCroppedImage; empty until that runs.
     */
    private String encoded = "";
    private TextView tvLogin;
    private CircleImageView ivProfilePic;
    /**
     * Path of the cropped picture from ImageCropActivity; the empty string means no picture was
     * chosen, and registerApiCall uses that to leave out the image part.
     */
    private String imagePath = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
        initPagecontrol();
    }

    /**
     * Looks up every view and registers this activity as the click listener for the picture,
     * register button and login link, so onClick can tell them apart by view id.
     */
    private void initPagecontrol() {
        ivProfilePic = (CircleImageView) findViewById(R.id.ivProfilePic);
        ivProfilePic.setOnClickListener(RegisterActivity.this);
        btnRegister = (Button) findViewById(R.id.reg_btn_reg);
        btnRegister.setOnClickListener(this);
        tvLogin = (TextView) findViewById(R.id.reg_txt_already);
        tvLogin.setOnClickListener(this);
        edtCity = (EditText) findViewById(R.id.reg_edt_city);
        edtServNo = (EditText) findViewById(R.id.reg_edt_service);
        edtName = (EditText) findViewById(R.id.reg_edt_name);
        edtUserName = (EditText) findViewById(R.id.reg_edt_user_name);
        edtDesg = (EditText) findViewById(R.id.reg_edt_deg);
        edtEmail = (EditText) findViewById(R.id.reg_edt_email);
        edtMobile = (EditText) findViewById(R.id.reg_edt_mobile);
        edtPass = (EditText) findViewById(R.id.reg_edt_pass);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; any other id is ignored.
        switch (view.getId()) {
            case R.id.reg_btn_reg:
                checkValidation();
                break;
            case R.id.ivProfilePic:
                showAddProfilePicDialog();
                break;
            case R.id.reg_txt_already:
                // Setting both animations to 0 before finish closes this screen without a
                // transition.
                overridePendingTransition(0, 0);
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Runs only after the server has reported a successful registration, so declining just closes
     * the dialog and leaves the user on the form, while accepting also closes the activity.
     */
    private void OpenDialog() {
        final Dialog dialog = new Dialog(RegisterActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dailog_term_condition);
        TextView tvTems = (TextView) dialog.findViewById(R.id.tvTerm);
        UtilsPref pref = new UtilsPref(this);
        // The terms HTML comes from UtilsPref (SplashActivity's getTermsText stores it); when it
        // is empty the dialog keeps the layout's default text.
        if (!pref.getTermsHTML().equalsIgnoreCase("")) {
            tvTems.setText(Html.fromHtml(pref.getTermsHTML()));
        }
        TextView tvDecline = (TextView) dialog.findViewById(R.id.term_decline);
        tvDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tvAccept = (TextView) dialog.findViewById(R.id.term_txt_accept);
        tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before finishing so the dialog is not left attached to a finishing
                // activity.
                dialog.dismiss();
                Utils.ShowToast(RegisterActivity.this, "Register successfully.");
                finish();
                overridePendingTransition(0,0);
            }
        });
        dialog.show();
    }

    /**
     * Checks run in order, and only the first failure shows its toast, so the user fixes one field
     * at a time; the request is sent only when all checks pass.
     */
    private void checkValidation() {
        if (!Utils.isNetworkAvailable(this)) {
            Utils.ShowToast(this, getString(R.string.error_internet));
        } else if (Utils.isEmpty(edtCity)) {
            Utils.ShowToast(this, getString(R.string.error_city));
        } else if (Utils.isEmpty(edtName)) {
            Utils.ShowToast(this, getString(R.string.error_name));
        } else if (Utils.isEmpty(edtUserName)) {
            Utils.ShowToast(this, getString(R.string.error_username));
        } else if (Utils.isEmpty(edtDesg)) {
            Utils.ShowToast(this, getString(R.string.error_designation));
        } else if (Utils.isEmpty(edtEmail)) {
            Utils.ShowToast(this, getString(R.string.error_email));
        } else if (!Utils.isEmailValid(edtEmail.getText().toString().toString())) {
            Utils.ShowToast(this, getString(R.string.valid_email));
        } else if (Utils.isEmpty(edtMobile)) {
            Utils.ShowToast(this, getString(R.string.error_mobile));
        } else if (edtMobile.getText().toString().trim().length() < 10) {
            Utils.ShowToast(this, getString(R.string.valid_mobile));
        } else if (Utils.isEmpty(edtPass)) {
            Utils.ShowToast(this, getString(R.string.error_pass));
        } else {
            // Connectivity is checked again just before the call.
            if (Utils.isNetworkAvailable(this)) {
                registerApiCall();
            } else {
                Utils.ShowToast(this, getString(R.string.error_internet));
            }
        }
    }

    private void showAddProfilePicDialog() {
        // Hides the keyboard first so it does not cover the picture-mode chooser.
        hideSoftKeyboard();
        PicModeSelectDialogFragment dialogFragment = new PicModeSelectDialogFragment();
        // The fragment reports the user's choice back through onPicModeSelected.
        dialogFragment.setiPicModeSelectListener(this);
        dialogFragment.show(getFragmentManager(), "picModeSelector");
    }

    /**
     * The action extra tells ImageCropActivity whether to take a photo or pick one, and the
     * request code lets onActivityResult pick out its reply.
     */
    private void actionProfilePic(String action) {
        Intent intent = new Intent(this, ImageCropActivity.class);
        intent.putExtra("ACTION", action);
        startActivityForResult(intent, GlobalConstants.REQUEST_CODE_UPDATE_PIC);
    }

    @Override
    public void onPicModeSelected(String mode) {
        // Any mode other than CAMERA, compared without case, is treated as gallery.
        actionProfilePic(mode.equalsIgnoreCase(GlobalConstants.PicModes.CAMERA) ? GlobalConstants.IntentExtras.ACTION_CAMERA : GlobalConstants.IntentExtras.ACTION_GALLERY);
    }

    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Results for other request codes are ignored.
        if (requestCode == GlobalConstants.REQUEST_CODE_UPDATE_PIC) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the intent must carry the IMAGE_PATH extra; the local name shadows
                // the field, hence the explicit this.imagePath below.
                String imagePath = result.getStringExtra(GlobalConstants.IntentExtras.IMAGE_PATH);
                // set image on iamge contrl
                this.imagePath = imagePath;
                // Disk and memory caching are turned off so a picture re-cropped to the same path
                // is decoded again rather than served from Glide's caches; the logo shows while
                // loading.
                Glide.with(this).load(imagePath)
                        .placeholder(R.drawable.bescom_logo)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .dontAnimate()
                        .into(ivProfilePic);
            } else if (resultCode != RESULT_CANCELED) {
                // Any code other than OK or CANCELED is treated as a failure, and the crop
                // screen's error_msg extra is shown as a long toast.
                String errorMsg = result.getStringExtra("error_msg");
                Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Decodes the file into a bitmap, shows it in the picture view, and stores it in encoded as
     * JPEG at quality 90 in Base64; the work runs on the UI thread because it touches the view.
     */
    private void showCroppedImage(String mImagePath) {
        if (mImagePath != null) {
            final String mImagePath1 = mImagePath;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imagePath = mImagePath1;
                    Bitmap myBitmap = BitmapFactory.decodeFile(mImagePath1);
                    ivProfilePic.setImageBitmap(myBitmap);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
                }
            });
        }
    }

    private void registerApiCall() {
        // The progress dialog is hidden first thing in either callback, whatever the outcome.
        final Dialog dialog = Utils.showProgress(RegisterActivity.this);
        // A non-empty imagePath adds the file as the multipart part "image" with type image/jpeg;
        // the two branches differ only in that part.
        if (!imagePath.equalsIgnoreCase("")) {
            File fileToUpload = new File(imagePath);
            Ion.with(RegisterActivity.this)
                    .load("PUT", "https://server.example:8090/api/member/register/")
                    .setMultipartParameter("serviceno", edtServNo.getText().toString())
                    .setMultipartParameter("city", edtCity.getText().toString())
                    .setMultipartParameter("name", edtName.getText().toString())
                    .setMultipartParameter("username", edtUserName.getText().toString())
                    .setMultipartParameter("designation", edtDesg.getText().toString())
                    .setMultipartParameter("email", edtEmail.getText().toString())
                    .setMultipartParameter("mobile", edtMobile.getText().toString())
                    .setMultipartParameter("password", edtPass.getText().toString())
                    .setMultipartFile("image", "image/jpeg", fileToUpload)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // Ion delivers the result on the UI thread, which is why the callback
                            // can touch dialogs and toasts directly.
                            Utils.HideProgress(dialog);
                            // A null result means the request or JSON parse failed (the cause is
                            // in e), and the generic error string is shown.
                            if (result != null) {
                                System.out.println("RESULT REGESTER +" + result);
                                try {
                                    JSONObject jsonObject = new JSONObject(result.toString());
                                    // Registration counts as successful only when "status" equals
                                    // "success", ignoring case; otherwise the server's "message"
                                    // is shown, and it is empty if that key is missing.
                                    if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                                        OpenDialog();
                                    } else {
                                        Utils.ShowToast(RegisterActivity.this, jsonObject.optString("message"));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                Utils.ShowToast(RegisterActivity.this, getString(R.string.error));
                            }
                        }
                    });
        } else {
            // Same request and response handling as above, without the image part.
            Ion.with(RegisterActivity.this)
                    .load("PUT", "https://server.example:8090/api/member/register/")
                    .setMultipartParameter("serviceno", edtServNo.getText().toString())
                    .setMultipartParameter("city", edtCity.getText().toString())
                    .setMultipartParameter("name", edtName.getText().toString())
                    .setMultipartParameter("username", edtUserName.getText().toString())
                    .setMultipartParameter("designation", edtDesg.getText().toString())
                    .setMultipartParameter("email", edtEmail.getText().toString())
                    .setMultipartParameter("mobile", edtMobile.getText().toString())
                    .setMultipartParameter("password", edtPass.getText().toString())
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            Utils.HideProgress(dialog);
                            if (result != null) {
                                System.out.println("RESULT REGESTER +" + result);
                                try {
                                    JSONObject jsonObject = new JSONObject(result.toString());
                                    if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                                        OpenDialog();
                                    } else {
                                        Utils.ShowToast(RegisterActivity.this, jsonObject.optString("message"));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                Utils.ShowToast(RegisterActivity.this, getString(R.string.error));
                            }
                        }
                    });
        }
    }
}
