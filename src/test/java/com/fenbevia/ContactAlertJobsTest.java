/*
 * Robolectric tests for three areas: the Contact Us screen with its vendor and utility map tabs
 * and the directions intent, the Alerts list grouped by day with read marking and the stored
 * unread count, and the alert settings dialog. The tests open screens by tapping views, catch the
 * intent each tap starts with nextStarted, and build the target activity from that intent
 * themselves. Location permission and fixes are set on the shadows before Home starts, so the
 * contact pages see them when they are built. The settings test relies on the server keeping what
 * Done posted, which a later launchFromSplash reads back into UtilsPref.
 */
package com.fenbevia;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import com.fenbevia.fragment.ContactBescomMap;
import com.fenbevia.fragment.ContactUsFragment;
import com.fenbevia.fragment.ContactUsMap;
import com.fenbevia.model.NotificationModel;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.UtilsPref;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26 (Contact us), 28 (Alerts) and 29 (Alert settings), issue 13. */
public class ContactAlertJobsTest extends JobTestBase {

    private static String text(View root, int id) {
        // Casts the view found by id, so an id that is not a TextView throws ClassCastException
        // and an id missing from root throws NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(android.support.v4.app.Fragment tab) {
        // The map fragment sits in the tab's child fragment manager under R.id.map, not in the
        // activity's own fragment manager.
        SupportMapFragment f = (SupportMapFragment) tab.getChildFragmentManager().findFragmentById(R.id.map);
        final GoogleMap[] map = new GoogleMap[1];
        // A one-element array lets the lambda store the map, since a lambda can only capture
        // effectively final locals; the result is non-null only if the callback has run before
        // getMapAsync returns.
        f.getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private static void assertAt(LatLng p, double lat, double lng) {
        // A 1e-9 degree tolerance means the marker and camera must hold exactly the coordinates
        // asserted, not just nearby ones.
        assertEquals(lat, p.latitude, 1e-9);
        assertEquals(lng, p.longitude, 1e-9);
    }

    /**
     * The drawer's Contact entry puts ContactUsFragment in mainContent; its first tab shows the
     * vendor's addresses, phones and email, and a single marker with the camera centred on that
     * same point.
     */
    @Test
    public void drawerContactShowsVendorTabFromMetadataWithMarker() {
        HomeActivity home = startHome();
        drawer(home, R.id.contact);
        View vendor = contactFragment(home).contactUsMap.getView();
        assertEquals("4th Floor, 1 Main Road, Bengaluru 560001", text(vendor, R.id.tvAddress));
        assertEquals("2 Side Street, Pune 411001", text(vendor, R.id.tvBranchAddress));
        assertEquals("080-12345678", text(vendor, R.id.tvPhone));
        assertEquals("1800-000-0000", text(vendor, R.id.tvTollFree));
        assertEquals("support@vendor.example", text(vendor, R.id.tvEmail));
        GoogleMap map = map(contactFragment(home).contactUsMap);
        assertEquals(1, map.getMarkers().size());
        assertAt(map.getMarkers().get(0).getPosition(), 12.9716, 77.5946);
        assertAt(map.getCameraPosition().target, 12.9716, 77.5946);
    }

    private void drawer(HomeActivity home, int item) {
        // Each drawer tap must also close the start drawer, so this check runs for every screen
        // opened through this helper.
        tapDrawer(home, item);
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawerLayout)).isDrawerVisible(Gravity.START));
        settle();
    }

    private static ContactUsFragment contactFragment(HomeActivity home) {
        // Throws ClassCastException if mainContent holds any other screen, so call it only after
        // opening Contact.
        return (ContactUsFragment) home.getSupportFragmentManager().findFragmentById(R.id.mainContent);
    }

    /**
     * Permission and last known location are set before startHome, so the utility tab already has
     * a fix when it is built.
     */
    @Test
    public void monthlyContactShowsUtilityTabAndDirectionsFromUserToOffice() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.90);
        here.setLongitude(77.50);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The intent's saddr comes from this fix as "lat,lng": 12.90 and 77.50 are printed as the
        // doubles 12.9 and 77.5, which gives "12.9,77.5".
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        HomeActivity home = startHome();
        drawer(home, R.id.tvBillingInsight);
        home.findViewById(R.id.month_btn_contact).performClick();
        Intent intent = nextStarted(home);
        // The monthly screen's contact button asks TODActivity for page index 3, which is the
        // Contact Us page it shows below.
        assertEquals(3, intent.getIntExtra("index", -1));
        // Robolectric only records started intents, so the test builds TODActivity from the caught
        // intent.
        TODActivity tod = Robolectric.buildActivity(TODActivity.class, intent).setup().get();
        settle();
        assertEquals("Contact Us", text(tod.getWindow().getDecorView(), R.id.text_title));
        ContactUsFragment contact = (ContactUsFragment) tod.getSupportFragmentManager().findFragmentById(R.id.container);
        ((TabLayout) contact.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        settle();
        // Selecting tab 1 shows the utility page, whose fields and marker differ from the vendor
        // tab.
        View utility = contact.contactBescomMap.getView();
        assertEquals("Northwind Power, K.R. Circle, Bengaluru 560001", text(utility, R.id.tvAddress));
        assertEquals("1912", text(utility, R.id.tvHelp));
        GoogleMap map = map(contact.contactBescomMap);
        assertEquals(1, map.getMarkers().size());
        assertAt(map.getMarkers().get(0).getPosition(), 12.9763, 77.5929);

        // The floating button starts an ACTION_VIEW intent whose query carries saddr (the user)
        // and daddr (the utility office marker).
        utility.findViewById(R.id.fabMsg).performClick();
        Intent directions = nextStarted(tod);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("12.9,77.5", directions.getData().getQueryParameter("saddr"));
        assertEquals("12.9763,77.5929", directions.getData().getQueryParameter("daddr"));
    }

    /**
     * The permission is granted but no last known location is set, so the only position the page
     * can get is the fix simulated after the tab is shown.
     */
    @Test
    public void directionsStartAtTheFirstFixWhenNoPositionWasKnown() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = startHome();
        drawer(home, R.id.contact);
        ContactUsFragment contact = contactFragment(home);
        ((TabLayout) contact.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        settle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.95);
        here.setLongitude(77.55);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        settle();
        contact.contactBescomMap.getView().findViewById(R.id.fabMsg).performClick();
        // The start address is the simulated 12.95,77.55, which shows the page listens for updates
        // and not only the last known position.
        assertEquals("12.95,77.55", nextStarted(home).getData().getQueryParameter("saddr"));
    }

    @Test
    public void contactLeftForHomeLeavesNoPagesToRebuild() {
        // Stored credentials let the activity built from launchFromSplash's intent come up signed
        // in.
        new UtilsPref(app).setUser("demo");
        new UtilsPref(app).setPassword("secret");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launchFromSplash()).setup();
        settle();
        drawer(controller.get(), R.id.contact);
        controller.get().onBackPressed();
        settle();
        // Rotation or a restored process rebuilds what the activity holds: no contact page is left in it.
        controller.recreate();
        settle();
        // instanceof is false for null entries, so a null left in the fragment list does not fail
        // the check.
        for (android.support.v4.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof ContactUsMap || f instanceof ContactBescomMap);
        }
    }

    /** Opens Alerts from Home's toolbar bell and waits for the list. */
    private ActivityController<AlertActivity> openAlerts(Activity from) {
        // The toolbar bell must start AlertActivity; the test then builds it from that intent.
        from.findViewById(R.id.btn_alert).performClick();
        Intent intent = nextStarted(from);
        assertEquals(AlertActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AlertActivity> alerts = Robolectric.buildActivity(AlertActivity.class, intent).setup();
        ExpandableListView list = alerts.get().findViewById(R.id.list);
        // The wait ends on either a set adapter or the no-data toast, so this helper also returns
        // for a refused list.
        waitFor(() -> list.getExpandableListAdapter() != null || app.getString(R.string.error_nodata).equals(lastToast()));
        return alerts;
    }

    private static String day(long seconds) {
        // Seconds are turned into milliseconds as a long; the date uses the JVM's default time
        // zone and locale, the same ones the app's group headers use.
        return new SimpleDateFormat("dd MMM yyyy").format(new Date(seconds * 1000));
    }

    /** Taps the header of group g, then returns the row of its first child. */
    private static View openGroup(ExpandableListView list, int g) {
        // Converts group g into its flat position among the visible header and child rows; the
        // click's id argument is g.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
        list.performItemClick(list.getChildAt(flat), flat, g);
        // After expansion the group's first child is the row just below its header, at flat + 1.
        return row(list, flat + 1);
    }

    private static View row(ExpandableListView list, int flat) {
        // Measuring and laying out forces the list to create child views for the rows just
        // expanded; 480 by 2000 pixels is tall enough for the rows these tests reach.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // getChildAt counts only visible rows, so the flat position is shifted by the first
        // visible one.
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    /**
     * Groups are days, newest first; each group's first child is the alert with the matching id.
     */
    @Test
    public void alertsListNewestFirstByDay_tapUnreadMarksReadAndBackPostsIt() {
        HomeActivity home = startHome();
        AlertActivity alerts = openAlerts(home).get();
        ExpandableListView list = alerts.findViewById(R.id.list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        long[] dates = {1797514800L, 1797399300L, 1796966100L, 1796187600L};
        int[] ids = {14, 13, 12, 11};
        assertEquals(4, adapter.getGroupCount());
        for (int g = 0; g < 4; g++) {
            assertEquals(day(dates[g]), adapter.getGroup(g));
            assertEquals(ids[g], ((NotificationModel) adapter.getChild(g, 0)).getId());
        }
        assertFalse(list.isGroupExpanded(0));
        View row = openGroup(list, 0);
        assertTrue(list.isGroupExpanded(0));
        assertEquals("Maximum demand crossed the contract demand at 19:00.", text(row, R.id.tvMsg));
        // The unread background colour is read before the tap, so the later check compares against
        // the app's own colour instead of a fixed value.
        int unreadColor = ((ColorDrawable) row.findViewById(R.id.layParent).getBackground()).getColor();

        // Tapping the child row marks its model as read and changes the row's background.
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertTrue(((NotificationModel) adapter.getChild(0, 0)).isRead());
        // The row is looked up again after relayout, since the list can rebind or replace row
        // views.
        row = row(list, 1);
        assertTrue(unreadColor != ((ColorDrawable) row.findViewById(R.id.layParent).getBackground()).getColor());

        alerts.findViewById(R.id.btn_back).performClick();
        waitFor(alerts::isFinishing);
        // The server now counts one unread: a new start stores its count.
        new UtilsPref(app).setUnreadCount(0);
        // Setting zero first means the later count of 1 can only come from this launch.
        launchFromSplash();
        assertEquals(1, new UtilsPref(app).getUnreadCount());
    }

    /** Taps the gear and returns the settings dialog it shows (a progress dialog opens over it). */
    private static Dialog openSettings(AlertActivity alerts) {
        // The gear opens the settings dialog and then a progress dialog on top of it.
        alerts.findViewById(R.id.btn_setting).performClick();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back and returns the first one showing with check_cd,
        // which skips the progress dialog.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.check_cd) != null) {
                return shown.get(i);
            }
        }
        // Reached when no showing dialog holds check_cd.
        throw new AssertionError("no settings dialog");
    }

    /**
     * Cancel keeps the stored receive-alert flag; Done stores the switch, posts the ticked types
     * and shows "Settings saved".
     */
    @Test
    public void alertSettingsShowServerSettings_doneStoresAndPostsThem_cancelChangesNothing() {
        HomeActivity home = startHome();
        AlertActivity alerts = openAlerts(home).get();
        Dialog dialog = openSettings(alerts);
        CheckBox cd = dialog.findViewById(R.id.check_cd);
        // The boxes are ticked only once the server's settings arrive, so the other boxes are read
        // after this wait.
        waitFor(cd::isChecked);
        settle();
        assertFalse(((CheckBox) dialog.findViewById(R.id.check_pf)).isChecked());
        assertTrue(((CheckBox) dialog.findViewById(R.id.check_bill)).isChecked());
        Switch receive = dialog.findViewById(R.id.swAlert);
        assertTrue(receive.isChecked());

        receive.performClick();
        // Cancel after flipping the switch must leave UtilsPref untouched, as the next assertion
        // shows.
        dialog.findViewById(R.id.tvCancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(new UtilsPref(app).getReceiveAlert());

        dialog = openSettings(alerts);
        receive = dialog.findViewById(R.id.swAlert);
        assertTrue(receive.isChecked());
        // The switch is turned off and PF ticked before Done, so both changes must be saved.
        receive.performClick();
        waitFor(((CheckBox) dialog.findViewById(R.id.check_cd))::isChecked);
        settle();
        dialog.findViewById(R.id.check_pf).performClick();
        dialog.findViewById(R.id.tvDone).performClick();
        waitFor(() -> "Settings saved".equals(lastToast()));
        assertFalse(new UtilsPref(app).getReceiveAlert());
        // The server keeps the ticked alert types: the dialog opened again shows them.
        CheckBox pf = openSettings(alerts).findViewById(R.id.check_pf);
        waitFor(pf::isChecked);
        // The server keeps it: the next start stores its enable_alerts.
        new UtilsPref(app).setReceiveAlert(true);
        launchFromSplash();
        assertFalse(new UtilsPref(app).getReceiveAlert());
    }

    /**
     * Home's badge shows 2 unread; tapping an already read alert and leaving posts nothing, and a
     * refused token makes the list toast no data.
     */
    @Test
    public void leavingAlertsUnreadPostsNothingAndBadgeKeepsUnreadCount_refusedListToastsNoData() {
        HomeActivity home = startHome();
        assertEquals("2", text(home.getWindow().getDecorView(), R.id.text_count));
        ActivityController<AlertActivity> alerts = openAlerts(home);
        ExpandableListView list = alerts.get().findViewById(R.id.list);
        View row = openGroup(list, 2);
        list.performItemClick(row, list.getPositionForView(row), 0);   // already read
        alerts.get().findViewById(R.id.btn_back).performClick();
        assertTrue(alerts.get().isFinishing());
        // Driving the controller through pause, stop and destroy runs the finished activity's
        // teardown before Home is checked.
        alerts.pause().stop().destroy();
        // Home built again (contact, then back) shows the stored unread count.
        drawer(home, R.id.contact);
        home.onBackPressed();
        settle();
        assertEquals("2", text(home.getWindow().getDecorView(), R.id.text_count));
        // Reset to zero so the 2 afterwards must come from the server during launch.
        new UtilsPref(app).setUnreadCount(0);
        launchFromSplash();
        assertEquals(2, new UtilsPref(app).getUnreadCount());

        // With this token the server refuses the list, and openAlerts returns on the no-data
        // toast.
        UserPrefManager.sharedManager(app).setToken("refused");
        openAlerts(home);
        assertEquals(app.getString(R.string.error_nodata), lastToast());
    }
}
