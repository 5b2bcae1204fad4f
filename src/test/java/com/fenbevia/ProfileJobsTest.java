/*
 * Exercises HomeActivity's profile page under Robolectric: the tests open it from the drawer
 * header, read and edit fields on its user, company and billing tabs, and check the member JSON
 * the app stores after Update. The industry, equipment and image-crop screens that Profile starts
 * for a result are built as separate activities from the recorded intent. Their results go back
 * through home's shadow, so picker must run before done, and pickPhoto does both steps itself.
 * openProfile creates home lazily unless a test builds it, and pickerRequest carries the started
 * intent from picker to done.
 */
package com.fenbevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.fenbevia.fragment.ProfileBillFragment;
import com.fenbevia.fragment.ProfileCompanyFragment;
import com.fenbevia.fragment.ProfileFragment;
import com.fenbevia.fragment.ProfileUserFragment;
import com.fenbevia.utill.UtilsPref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: Profile (User, Company, Billing tabs), industry and equipment pickers, update, photo. */
public class ProfileJobsTest extends JobTestBase {

    /**
     * Created by openProfile on first use, or set directly by tests that log in as another member
     * or need the activity controller.
     */
    private HomeActivity home;

    @Test
    public void profileShowsMemberOnAllThreeTabs() {
        openProfile();
        // The fully filled member shows 90% on both the text and the progress bar.
        assertEquals("90%", text(tab(ProfileFragment.class), R.id.tvProfilePercentage));
        assertEquals(90, ((ProgressBar) tab(ProfileFragment.class).findViewById(R.id.pbProfile)).getProgress());
        View company = tab(ProfileCompanyFragment.class);
        assertEquals(List.of("Acme Foundry", "Plant 1 12 Industrial Area Phase 2 Bengaluru 560058", "9876500000", "ops@acme.example", "Iron & Steel"),
                texts(company, R.id.cmny_edt_name, R.id.cmny_edt_add, R.id.cmny_edt_mobile, R.id.cmny_edt_email, R.id.cmny_edt_industrty));
        // With false, names lists every tile, here the member's equipment.
        assertEquals(List.of("Arc Furnace", "Compressors", "Pumps"), names(company.findViewById(R.id.grdIndustry), false));
        View user = tab(ProfileUserFragment.class);
        assertEquals(List.of("Asha Rao", "demo@example.com", "9876543210", "Plant Manager"),
                texts(user, R.id.edtName, R.id.edtEmail, R.id.edtMobile, R.id.edtDesignation));
        View bill = tab(ProfileBillFragment.class);
        assertEquals(List.of("150000", "112500", "SN-0001", "HT-2a", "Northwind Power"), texts(bill, R.id.billing_edt_demand,
                R.id.billing_edt_demand_per, R.id.billing_edt_serv, R.id.billing_edt_tar, R.id.billing_edt_cmny));
        // The info icon explains billing demand in an alert dialog.
        bill.findViewById(R.id.ivInfo).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Billing demand is the higher"));
        // The password link starts RecoverPasswordActivity with its boolean check extra set.
        user.findViewById(R.id.text_pass).performClick();
        Intent pass = nextStarted(home);
        assertEquals(RecoverPasswordActivity.class.getName(), pass.getComponent().getClassName());
        assertTrue(pass.getBooleanExtra("check", false));
    }

    @Test
    public void industryPickerReturnsTheSearchedChoice() throws Exception {
        openProfile();
        View company = tab(ProfileCompanyFragment.class);
        company.findViewById(R.id.cmny_edt_industrty).performClick();
        // Profile passes the current industry id as the id extra.
        IndustyTypeActivity picker = picker(IndustyTypeActivity.class, "12");
        // A search narrows the grid, and the current choice is the only checked tile.
        assertEquals(List.of("Iron & Steel"), names(search(picker, "iron"), true));
        assertEquals(List.of("Textiles"), names(search(picker, "tex"), false));
        // An empty search lists all 19 industries.
        assertEquals(19, search(picker, "").getAdapter().getCount());
        tap(search(picker, "tex"), "Textiles");
        done(picker);
        assertEquals("Textiles", text(company, R.id.cmny_edt_industrty));
        JSONObject member = update(company);
        // The chosen industry's id is stored under the member's clientid.
        assertEquals(18, member.getJSONObject("clientid").getInt("industrytypeid"));
    }

    @Test
    public void equipmentPickerTogglesSeveralChoices() throws Exception {
        openProfile();
        View company = tab(ProfileCompanyFragment.class);
        company.findViewById(R.id.tvEquipment).performClick();
        // The current equipment is passed as a comma-separated list of ids.
        EquipmentTypeActivity picker = picker(EquipmentTypeActivity.class, "0,5,22");
        // Each tap toggles a tile: the already checked first one is removed and the other two are
        // added, leaving four checked.
        tap(search(picker, "arc"), "Arc Furnace");
        tap(search(picker, "ups"), "UPS");
        tap(search(picker, "kiln"), "Kiln");
        assertEquals(30, search(picker, "").getAdapter().getCount());
        done(picker);
        assertEquals(List.of("Compressors", "Kiln", "Pumps", "UPS"), names(company.findViewById(R.id.grdIndustry), false));
        JSONObject member = update(company);
        // The stored ids form a JSON array, in ascending order here.
        assertEquals("[6,19,23,29]", member.getJSONObject("clientid").getJSONArray("equipments").toString());
    }

    @Test
    public void updateKeepsTheNameAsTypedAndRefreshesTheDrawer() throws Exception {
        openProfile();
        View user = tab(ProfileUserFragment.class);
        type(user, R.id.edtName, "Meera Rao Kumar");
        type(user, R.id.edtDesignation, "Energy Manager");
        type(tab(ProfileBillFragment.class), R.id.billing_edt_pv_system, "50");
        JSONObject member = update(tab(ProfileBillFragment.class));
        // The typed name is split at the first space: its first word is firstname and the rest,
        // here two words, is lastname.
        assertEquals("Meera", member.getString("firstname"));
        assertEquals("Rao Kumar", member.getString("lastname"));
        // The PV capacity typed on the billing tab is stored on the first location.
        assertEquals(50, member.getJSONArray("locations").getJSONObject(0).getInt("pvsystemcapacity"));
        // The drawer header shows only the first name after the update.
        assertEquals("Meera", text(home.drawerFragment.getView(), R.id.tvName));
        // back to Home and into Profile again: the tabs are built anew from the stored member
        home.onBackPressed();
        settle();
        openProfile();
        // Typed values survive because the rebuilt tabs read the stored member.
        assertEquals("Meera Rao Kumar", text(tab(ProfileUserFragment.class), R.id.edtName));
        assertEquals("Energy Manager", text(tab(ProfileUserFragment.class), R.id.edtDesignation));
    }

    @Test
    public void photoGoesThroughCropToAvatarAndUpload() throws Exception {
        openProfile();
        // Camera mode, answered with a bitmap in the data extra.
        String path = pickPhoto(0, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
        ImageView avatar = tab(ProfileFragment.class).findViewById(R.id.ivProfile);
        // Glide loads the cropped file into the avatar on another thread, so the wait polls for a
        // GlideDrawable.
        waitFor(() -> avatar.getDrawable() instanceof GlideDrawable);
        JSONObject member = update(tab(ProfileUserFragment.class));
        assertEquals("media/members/1.jpg", member.getString("image"));
        // The uploaded file is served by the backend at the stored path, and its bytes must equal
        // the crop file on disk.
        URL image = new URL("http://127.0.0.1:" + server.port() + "/" + member.getString("image"));
        try (InputStream in = image.openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get(path)), in.readAllBytes());
        }
    }

    @Test
    public void photoCancelledOrUnreadableIsNotUploaded() throws Exception {
        openProfile();
        int toasts = ShadowToast.shownToastCount();
        // A cancelled camera yields no path and shows no toast.
        assertNull(pickPhoto(0, Activity.RESULT_CANCELED, null));
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Gallery mode answered with an intent that carries no picture yields no path and a toast.
        assertNull(pickPhoto(1, Activity.RESULT_OK, new Intent()));
        assertEquals("Unable to read the picture", lastToast());
        // Neither attempt changes the stored image, which stays empty.
        assertEquals("", update(tab(ProfileUserFragment.class)).getString("image"));
    }

    @Test
    public void newMemberPicksNoIndustryThenReopensThePicker() throws Exception {
        // a member registered without industry or equipment (as the register form leaves them)
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/member/register/").openConnection();
        // Registers a new member by posting the form straight to the backend, outside the app.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write("serviceno=SN-0001&name=Ravi&username=ravi&designation=Eng&email=r%40x.example&mobile=9000000001&password=pw".getBytes());
        assertTrue(new String(c.getInputStream().readAllBytes()).contains("success"));
        new UtilsPref(app).setUser("ravi");
        new UtilsPref(app).setPassword("pw");
        // Logs that member in through Splash, as startHome does, but under the new user.
        home = Robolectric.buildActivity(HomeActivity.class, launchFromSplash()).setup().get();
        settle();
        openProfile();
        // With industry and equipment empty the profile is 40% complete, and the company tab shows
        // select buttons instead of values.
        assertEquals("40%", text(tab(ProfileFragment.class), R.id.tvProfilePercentage));
        View company = tab(ProfileCompanyFragment.class);
        assertEquals(View.GONE, company.findViewById(R.id.cmny_edt_industrty).getVisibility());
        assertEquals(View.GONE, company.findViewById(R.id.grdIndustry).getVisibility());
        assertEquals(View.VISIBLE, company.findViewById(R.id.btnSelectEquipment).getVisibility());
        // Profile first passes -1 and, after a Done with nothing chosen, an empty id; both must
        // open the picker with nothing checked and keep the select button shown.
        for (String id : new String[]{"-1", ""}) {
            company.findViewById(R.id.btnSelectIndustry).performClick();
            IndustyTypeActivity picker = picker(IndustyTypeActivity.class, id);
            assertEquals(List.of(), names(picker.findViewById(R.id.grdIndustry), true));
            done(picker);
            assertEquals(View.VISIBLE, company.findViewById(R.id.btnSelectIndustry).getVisibility());
        }
        JSONObject member = update(company);
        assertEquals("Ravi", member.getString("firstname"));
        // With no industry chosen the stored id is 0.
        assertEquals(0, member.getJSONObject("clientid").getInt("industrytypeid"));
    }

    @Test
    public void updateOfflineOrUnansweredToastsTheError() throws Exception {
        openProfile();
        View user = tab(ProfileUserFragment.class);
        type(user, R.id.edtName, "Meera Rao");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, Update toasts the no-internet error before any request.
        shadowOf(cm).setActiveNetworkInfo(null);
        user.findViewById(R.id.btnUpdate).performClick();
        assertEquals(app.getString(R.string.error_internet), lastToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back but the server stopped, the request fails: a no-data toast, the
        // dialog closed, and the stored member and the drawer keep the old first name.
        server.stop();
        user.findViewById(R.id.btnUpdate).performClick();
        waitFor(() -> app.getString(R.string.error_nodata).equals(lastToast()));
        assertFalse(HomeActivity.DIALOG.isShowing());
        assertEquals("Asha", new JSONObject(new UtilsPref(app).getMemberJson()).getString("firstname"));
        assertEquals("Asha", text(home.drawerFragment.getView(), R.id.tvName));
    }

    @Test
    public void profileRebuiltBySystemShowsAndUpdatesTheMember() throws Exception {
        new UtilsPref(app).setUser("demo");
        new UtilsPref(app).setPassword("secret");
        // The controller is kept, rather than using startHome, so the activity can be rebuilt
        // later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launchFromSplash()).setup();
        settle();
        home = controller.get();
        // Profile, Home, then Profile again, and the system rebuilds the activity (rotation, restored process).
        openProfile();
        home.onBackPressed();
        settle();
        openProfile();
        // recreate saves state, destroys and rebuilds the activity, so the new instance is read
        // from the controller again.
        controller.recreate();
        home = controller.get();
        settle();
        // The tabs rebuilt from saved state must still show the member and still send an update.
        View user = tab(ProfileUserFragment.class);
        assertEquals("Asha Rao", text(user, R.id.edtName));
        type(user, R.id.edtDesignation, "Energy Manager");
        assertEquals("Energy Manager", update(user).getString("designation"));
    }

    // ---- helpers

    /** Opens the drawer with the menu button and taps its header (the drawer slides only when scrolled on). */
    private void openProfile() {
        // Logs in once per test; tests that set home themselves skip this.
        if (home == null) {
            home = startHome();
        }
        tapDrawer(home, R.id.layTop);
        // The three tabs are child fragments created after the Profile page, so each is waited
        // for.
        waitFor(() -> tab(ProfileBillFragment.class) != null && tab(ProfileUserFragment.class) != null
                && tab(ProfileCompanyFragment.class) != null);
    }

    /** The view of the shown Profile page or tab of this type, or null. */
    private View tab(Class<? extends Fragment> type) {
        // Returns the first match in fragment order, checking each top-level fragment and then its
        // direct children, where the Profile tabs live; deeper fragments are not searched.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page)) {
                    return page.getView();
                }
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View root, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(root, id));
        }
        return texts;
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Names on the grid's tiles, all of them or only the checked (green) ones. */
    private List<String> names(GridView grid, boolean checkedOnly) {
        // Idles the main looper so the grid has laid out its tiles after a search or tap; only
        // created tiles are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i).findViewById(R.id.layParent);
            // A tile counts as checked only when its background is a plain color equal to
            // bar_chart_green.
            boolean checked = row.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) row.getBackground()).getColor() == app.getResources().getColor(R.color.bar_chart_green);
            if (!checkedOnly || checked) {
                names.add(text(row, R.id.tvName));
            }
        }
        return names;
    }

    /** Types in the picker's search box and returns its grid. */
    private static GridView search(Activity picker, String text) {
        ((TextView) picker.findViewById(R.id.edtSearch)).setText(text);
        return picker.findViewById(R.id.grdIndustry);
    }

    private void tap(GridView grid, String name) {
        // Finds the tile by its shown name; a name not in the grid gives -1, getChildAt returns
        // null and the click throws.
        int i = names(grid, false).indexOf(name);
        grid.getChildAt(i).findViewById(R.id.layParent).performClick();
    }

    /**
     * Written by picker and read by done, so the two calls must pair up in that order.
     */
    private IntentForResult pickerRequest;

    /** Opens the picker Profile started, checking the selection it was given. */
    private <T extends Activity> T picker(Class<T> type, String id) {
        // Takes the intent Profile started for a result, checks its class and id extra, and builds
        // the picker from it.
        pickerRequest = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(type.getName(), pickerRequest.intent.getComponent().getClassName());
        assertEquals(id, pickerRequest.intent.getStringExtra("id"));
        return Robolectric.buildActivity(type, pickerRequest.intent).setup().get();
    }

    /** Taps Done and hands the picker's result back to Profile. */
    private void done(Activity picker) {
        // Done must finish the picker; its result code and intent then go to home as the answer to
        // the recorded request.
        picker.findViewById(R.id.tvDone).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(home).receiveResult(pickerRequest.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Idles so Profile applies the result before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tab's Update and returns the member the app stored afterwards. */
    private JSONObject update(View tab) throws Exception {
        tab.findViewById(R.id.btnUpdate).performClick();
        // Success is detected only by the toast text, so a failed update ends in waitFor's
        // timeout.
        waitFor(() -> "Profile updated successfully".equals(lastToast()));
        return new JSONObject(new UtilsPref(app).getMemberJson());
    }

    /** Taps the avatar, picks mode item (0 camera, 1 gallery), answers ImageCropActivity's source; the crop's path or null. */
    private String pickPhoto(int item, int sourceResult, Intent sourceData) {
        tab(ProfileFragment.class).findViewById(R.id.ivProfile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Chooses the mode in the dialog the avatar tap opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen receives the chosen mode in its ACTION extra.
        assertEquals(item == 0 ? "action-camera" : "action-gallery", crop.intent.getStringExtra("ACTION"));
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        // The cropper starts its camera or gallery source for a result, and the test answers that
        // request directly with sourceResult and sourceData.
        IntentForResult source = shadowOf(cropper).getNextStartedActivityForResult();
        shadowOf(cropper).receiveResult(source.intent, sourceResult, sourceData);
        Intent result = shadowOf(cropper).getResultIntent();
        // The cropper's own result goes back to home as the answer to the crop request.
        shadowOf(home).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        // image-path is absent, and so null, when nothing was cropped.
        return result.getStringExtra("image-path");
    }
}
