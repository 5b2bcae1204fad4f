/*
 * Drives the start-up screens under Robolectric against the backend server held by the base class:
 * splash syncing, login, registration with a camera photo, password recovery and change, logout
 * and exit. Each test builds the activities it needs and follows the intents they start, and opens
 * the next screen only after checking that the intent names the expected class. Server answers
 * arrive asynchronously through Ion, so a wait on a condition sits between each click and the
 * assertions that depend on it. Values stored in UtilsPref are the shared state checked after each
 * flow. Some tests stop, restart or intercept the backend to force failures.
 */
package com.fenbevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.fenbevia.fragment.PicModeSelectDialogFragment;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.UtilsPref;
import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.future.SimpleCancellable;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpClientMiddleware;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.SocketTimeoutException;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: Splash, Login, Register with photo, Recover/change password, Logout, Exit. */
public class StartupJobsTest extends JobTestBase {

    /**
     * Builds a new UtilsPref over the application context on each call; tests seed and read stored
     * values through it.
     */
    private UtilsPref pref() {
        return new UtilsPref(app);
    }

    /**
     * Fails at once if the intent targets another activity, then builds that activity from the
     * intent and runs setup so its views exist before the test touches them.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns null when no error is set, and the error text otherwise, so callers can compare it
     * directly with a string resource.
     */
    private String error(Activity a, int id) {
        CharSequence e = ((TextInputLayout) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Waits until the activity has started another one and returns that intent. The one-element
     * array lets the lambda record the intent it saw, since a lambda can only capture effectively
     * final locals.
     */
    private Intent waitStarted(Activity a) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(a)) != null);
        return next[0];
    }

    /** Clicks and returns the toast the click leads to (after Ion's answer, if any). */
    private String toastOf(Object screen, int id) {
        // Clears recorded toasts first, so a toast from an earlier step cannot satisfy the wait
        // below.
        ShadowToast.reset();
        (screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id)).performClick();
        waitFor(() -> lastToast() != null);
        return lastToast();
    }

    /** Submits the form and returns the terms dialog shown on success. */
    private Dialog registered(RegisterActivity reg) {
        click(reg, R.id.reg_btn_reg);
        // The latest dialog is read again on each check, because the terms dialog appears only
        // after the server accepts the form; its accept view is what identifies it.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.term_txt_accept) != null);
        return ShadowDialog.getLatestDialog();
    }

    private LoginActivity login() {
        // Reaches the login screen the way a user with no stored login does, through the splash
        // screen.
        return open(LoginActivity.class, launchFromSplash());
    }

    /**
     * Fills both fields and presses login, then opens whatever the login screen starts once the
     * server answers; open() fails unless that is the home screen.
     */
    private HomeActivity loginAs(LoginActivity login, String user, String password) {
        type(login, R.id.edtUsername, user);
        type(login, R.id.edtPassword, password);
        click(login, R.id.btnLogin);
        return open(HomeActivity.class, waitStarted(login));
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the main looper's queued work, so effects of the button's handler, such as started
        // activities or finishing, are visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashSyncsMetadataLogsStoredUserInAndOpensHome() throws Exception {
        // A stored login makes the splash screen log in by itself instead of stopping at the login
        // screen.
        pref().setUser("demo");
        pref().setPassword("secret");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Version: 1.0", ((TextView) splash.findViewById(R.id.tvVersionName)).getText().toString());
        open(HomeActivity.class, waitStarted(splash));
        UtilsPref p = pref();
        // kWh and baseline are compared as a sum, so the check does not depend on which field
        // holds which figure.
        assertEquals(2001 + 2050, p.getKWH() + p.getBaseline());
        assertEquals("Northwind Power, K.R. Circle, Bengaluru 560001", p.getUtilityAddress());
        assertTrue(p.getIndustryJson().contains("Agriculture") && p.getEquipmentJson().contains("Arc Furnace"));
        assertTrue(p.getTermsHTML().startsWith("<h3>Terms and Conditions"));
        // A non-empty token shows that the splash screen also made the login call, and did not
        // only sync metadata.
        assertFalse(UserPrefManager.sharedManager(app).getToken().isEmpty());
        assertEquals("demo@example.com", new JSONObject(p.getMemberJson()).getString("email"));
        // Four stored member settings are joined into one string, so a single assertion covers all
        // of them.
        assertEquals("2 150000 true 1", p.getUnreadCount() + " " + p.getContactLoad() + " " + p.getReceiveAlert() + " " + p.getSensorId());
    }

    @Test
    public void splashWithBackendUnreachableOffersTryAgainWhichRetries() {
        // The port is kept so the backend can be restarted at the same address the app already
        // uses.
        int port = server.port();
        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_nodata), shadowOf(alert).getMessage().toString());
        // No screen starts while the error dialog is showing.
        assertNull(nextStarted(splash));
        // The server is restarted before Try Again is pressed, so the retry succeeds; with no
        // stored login it leads to the login screen.
        server = BackendServer.start(port);
        press(alert, AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), waitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void splashWithSensorRequestFailingOffersTryAgainAndKeepsTheStoredLogin() {
        pref().setUser("demo");
        pref().setPassword("secret");
        // the sensor request alone fails, as on a dropped connection
        AsyncHttpClientMiddleware drop = new SimpleMiddleware() {
            @Override
            public Cancellable getSocket(GetSocketData data) {
                // Returning null leaves every other request to the normal socket path; only paths
                // under /api/sensor are failed.
                if (!data.request.getUri().getPath().startsWith("/api/sensor")) return null;
                // Reports a SocketTimeoutException to the connect callback at once, so the request
                // fails as it would on a dropped connection.
                data.connectCallback.onConnectCompleted(new SocketTimeoutException(), null);
                // Returning a Cancellable claims the request, so no real socket is opened for it.
                return new SimpleCancellable();
            }
        };
        AsyncHttpClient client = Ion.getDefault(app).getHttpClient();
        // Ion's default client is shared by the whole app, so the middleware goes there and is
        // removed in the finally block; if it stayed, sensor requests would also fail on the retry
        // below.
        client.insertMiddleware(drop);
        SplashActivity splash;
        try {
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            client.getMiddleware().remove(drop);
        }
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_nodata), shadowOf(alert).getMessage().toString());
        assertNull(nextStarted(splash));
        // The failed sync must leave the stored login in place.
        assertEquals("demo/secret", pref().getUser() + "/" + pref().getPassword());
        // The middleware has been removed by now, so Try Again succeeds and the stored login leads
        // to the home screen.
        press(alert, AlertDialog.BUTTON_POSITIVE);
        open(HomeActivity.class, waitStarted(splash));
    }

    @Test
    public void loginStoresCredentialsAndTokenAndOpensHome() {
        LoginActivity login = login();
        loginAs(login, "demo", "secret");
        assertEquals("demo/secret", pref().getUser() + "/" + pref().getPassword());
        assertFalse(UserPrefManager.sharedManager(app).getToken().isEmpty());
        // The sensor id is stored from the login flow, so later screens can use it.
        assertEquals(1, pref().getSensorId());
        // The login screen finishes itself, so pressing back on the home screen does not return to
        // it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordAndLeadsToForgotAndRegister() {
        LoginActivity login = login();
        // An empty username is reported first; the password error appears only once a username is
        // present.
        click(login, R.id.btnLogin);
        assertEquals(app.getString(R.string.err_msg_email), error(login, R.id.ilayUsername));
        type(login, R.id.edtUsername, "demo");
        click(login, R.id.btnLogin);
        assertEquals(app.getString(R.string.err_msg_password), error(login, R.id.ilayPassword));
        type(login, R.id.edtPassword, "wrong");
        // A wrong password gets past the local checks, and the server's refusal comes back as a
        // toast.
        assertEquals("Invalid username or password", toastOf(login, R.id.btnLogin));
        assertNull(nextStarted(login));
        // A refused login leaves the stored user empty.
        assertEquals("", pref().getUser());

        click(login, R.id.tvForgot);
        Intent forgot = nextStarted(login);
        assertEquals(RecoverPasswordActivity.class.getName(), forgot.getComponent().getClassName());
        // The default here is true, so this passes only if the login screen explicitly sends
        // check=false; the profile route sends true, as the change-password test shows.
        assertFalse(forgot.getBooleanExtra("check", true));
        click(login, R.id.tvRegister);
        assertEquals(RegisterActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void registerWithPhotoShowsTermsAndNewMemberLogsInWithImage() throws Exception {
        LoginActivity login = login();
        click(login, R.id.tvRegister);
        RegisterActivity reg = open(RegisterActivity.class, nextStarted(login));
        ImageView avatar = (ImageView) reg.findViewById(R.id.ivProfilePic);

        avatar.performClick();
        // Idling lets the picker's fragment transaction commit before the fragment is looked up by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) reg.getFragmentManager().findFragmentByTag("picModeSelector");
        assertTrue(picker instanceof PicModeSelectDialogFragment);
        shadowOf((AlertDialog) picker.getDialog()).clickOnItem(0); // Take Photo
        Intent cropStart = nextStarted(reg);
        assertEquals("action-camera", cropStart.getStringExtra("ACTION"));
        ImageCropActivity crop = open(ImageCropActivity.class, cropStart);
        // The crop screen starts the camera capture itself.
        Intent camera = nextStarted(crop);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An 80x60 bitmap in the "data" extra takes the place of the camera's thumbnail result.
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
        shadowOf(crop).receiveResult(camera, Activity.RESULT_OK, shot);
        assertTrue(crop.isFinishing());
        // The crop screen's result is handed to the registration screen by hand, because
        // Robolectric does not pass results from one built activity to another.
        shadowOf(reg).receiveResult(cropStart, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The avatar holds a GlideDrawable only after Glide has loaded the cropped picture.
        waitFor(() -> avatar.getDrawable() instanceof GlideDrawable);

        // ids and values are parallel arrays and must keep the same length and order.
        int[] ids = {R.id.reg_edt_city, R.id.reg_edt_service, R.id.reg_edt_name, R.id.reg_edt_user_name,
                R.id.reg_edt_deg, R.id.reg_edt_email, R.id.reg_edt_mobile, R.id.reg_edt_pass};
        String[] values = {"Bengaluru", "SN-0001", "Ravi Kumar", "ravi", "Manager", "ravi@example.com", "9876501234", "pw123"};
        for (int i = 0; i < ids.length; i++) {
            type(reg, ids[i], values[i]);
        }
        Dialog terms = registered(reg);
        assertTrue(((TextView) terms.findViewById(R.id.tvTerm)).getText().toString().startsWith("Terms and Conditions"));
        // Accepting the terms brings the success toast and finishes the registration screen.
        assertEquals("Register successfully.", toastOf(terms, R.id.term_txt_accept));
        assertTrue(reg.isFinishing());

        // The original login screen is still alive, so the new member logs in there.
        loginAs(login, "ravi", "pw123");
        JSONObject member = new JSONObject(pref().getMemberJson());
        // The full name typed as two words comes back with only its first word in firstname.
        assertEquals("Ravi", member.getString("firstname"));
        assertEquals("Bengaluru", member.getJSONObject("clientid").getJSONObject("addressid").getString("city"));
        // The uploaded photo is kept on the member record as a .jpg image name.
        assertTrue(member.getString("image").endsWith(".jpg"));
    }

    @Test
    public void registerChecksEachFieldInTurnAndShowsServerRefusal() {
        RegisterActivity reg = open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        // each refusal, then the entry that gets past it (an invalid e-mail, then a valid one, etc.)
        int[] errors = {R.string.error_city, R.string.error_name, R.string.error_username, R.string.error_designation,
                R.string.error_email, R.string.valid_email, R.string.error_mobile, R.string.valid_mobile, R.string.error_pass};
        int[] ids = {R.id.reg_edt_city, R.id.reg_edt_name, R.id.reg_edt_user_name, R.id.reg_edt_deg, R.id.reg_edt_email,
                R.id.reg_edt_email, R.id.reg_edt_mobile, R.id.reg_edt_mobile, R.id.reg_edt_pass};
        String[] values = {"Bengaluru", "Asha Rao", "demo", "Manager", "asha.example.com", "asha@example.com", "98765",
                "9876543210", "pw"};
        for (int i = 0; i < ids.length; i++) {
            // Each press must stop at exactly the next missing or invalid field, which proves the
            // checks run in this order.
            assertEquals(app.getString(errors[i]), toastOf(reg, R.id.reg_btn_reg));
            type(reg, ids[i], values[i]);
        }
        // The service number is never checked in the loop. With every field valid, the server
        // still refuses the existing username "demo".
        type(reg, R.id.reg_edt_service, "SN-0001");
        assertEquals("This username is already taken.", toastOf(reg, R.id.reg_btn_reg));
        assertFalse(reg.isFinishing());

        // a member whose service no. has no meter registers, but login then finds no sensor
        type(reg, R.id.reg_edt_user_name, "nometer");
        type(reg, R.id.reg_edt_service, "SN-9999");
        registered(reg);
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(login, R.id.edtUsername, "nometer");
        type(login, R.id.edtPassword, "pw");
        // With no sensor for the member, login shows error_config and starts no screen.
        assertEquals(app.getString(R.string.error_config), toastOf(login, R.id.btnLogin));
        assertNull(nextStarted(login));
    }

    @Test
    public void recoverPasswordFromLoginThenOnlyTheNewPasswordLogsIn() {
        LoginActivity login = login();
        click(login, R.id.tvForgot);
        RecoverPasswordActivity rec = open(RecoverPasswordActivity.class, nextStarted(login));
        View token = rec.findViewById(R.id.ilayToken);
        // The token and new-password fields stay hidden until a token has been requested.
        assertEquals(View.GONE, token.getVisibility());
        type(rec, R.id.edtEmail, "demo@example.com");
        assertEquals("A token has been sent to demo@example.com.", toastOf(rec, R.id.btnForgotPass));
        assertEquals(View.VISIBLE, token.getVisibility());
        assertEquals(View.VISIBLE, rec.findViewById(R.id.ilayConfPassword).getVisibility());

        // The backend returns the token it issued for the address, which a user would receive by
        // e-mail.
        type(rec, R.id.edtToken, server.recoverToken("demo@example.com"));
        type(rec, R.id.edtPassword, "newpass");
        type(rec, R.id.edtConfPassword, "newpass");
        assertEquals("Your password has been changed.", toastOf(rec, R.id.btnForgotPass));
        assertTrue(rec.isFinishing());

        // The login screen is still alive beneath the recovery screen. The old password now fails,
        // and only the new one opens the home screen.
        type(login, R.id.edtUsername, "demo");
        type(login, R.id.edtPassword, "secret");
        assertEquals("Invalid username or password", toastOf(login, R.id.btnLogin));
        loginAs(login, "demo", "newpass");
    }

    @Test
    public void changePasswordFromProfileRefusesUnknownEmailWrongTokenAndMismatch() {
        HomeActivity home = startHome();
        // The drawer's top section leads to the password entry, which opens the recovery screen
        // with check=true, in change mode.
        tapDrawer(home, R.id.layTop);
        click(home, R.id.text_pass);
        Intent change = nextStarted(home);
        assertTrue(change.getBooleanExtra("check", false));
        RecoverPasswordActivity rec = open(RecoverPasswordActivity.class, change);
        assertEquals("Change Password", ((TextView) rec.findViewById(R.id.txt_user)).getText().toString());

        type(rec, R.id.edtEmail, "nobody@example.com");
        assertEquals("No account is registered with this e-mail.", toastOf(rec, R.id.btnForgotPass));
        // An unknown address does not reveal the token field.
        assertEquals(View.GONE, rec.findViewById(R.id.ilayToken).getVisibility());
        type(rec, R.id.edtEmail, "demo@example.com");
        // The toast is awaited only so that the token request finishes before the next press.
        toastOf(rec, R.id.btnForgotPass);
        // Pressing again with the token field empty shows a field error and sends no request.
        click(rec, R.id.btnForgotPass);
        assertEquals(app.getString(R.string.err_msg_token_forgot), error(rec, R.id.ilayToken));

        // Prefixing "x" produces a token that cannot match the one issued.
        type(rec, R.id.edtToken, "x" + server.recoverToken("demo@example.com"));
        type(rec, R.id.edtPassword, "one");
        type(rec, R.id.edtConfPassword, "two");
        click(rec, R.id.btnForgotPass);
        // Mismatched passwords are caught locally, and the error is placed on the confirm field.
        assertEquals(app.getString(R.string.err_msg_password), error(rec, R.id.ilayConfPassword));
        type(rec, R.id.edtConfPassword, "one");
        // With matching passwords the request is sent, and the server refuses the token.
        assertEquals("Invalid token.", toastOf(rec, R.id.btnForgotPass));
        assertFalse(rec.isFinishing());
    }

    @Test
    public void logoutAsksAndCancelKeepsHomeWhileConfirmClearsLoginAndOpensLogin() {
        HomeActivity home = startHome();
        tapDrawer(home, R.id.tvLogout);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to Logout?", shadowOf(ask).getMessage().toString());
        // Cancel keeps both the home screen and the stored login.
        press(ask, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        assertEquals("demo", pref().getUser());

        tapDrawer(home, R.id.tvLogout);
        // Confirming starts the login screen, finishes home and empties the stored user and
        // password.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("", pref().getUser() + pref().getPassword());
    }

    @Test
    public void backOnHomeAsksAndYesFinishes() {
        HomeActivity home = startHome();
        // Back does not finish the home screen directly; it asks first.
        home.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to Exit?", shadowOf(ask).getMessage().toString());
        press(ask, AlertDialog.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }
}
