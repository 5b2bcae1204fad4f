package com.fenbevia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.UtilsPref;
import com.koushikdutta.async.http.AsyncSSLSocketMiddleware;
import com.koushikdutta.ion.Ion;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the stand-in backend, reached through a proxy on 127.0.0.1 and trusted for TLS. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        app = RuntimeEnvironment.getApplication();
        Ion.getDefault(app).configure().proxy("127.0.0.1", server.port());
        AsyncSSLSocketMiddleware tls = Ion.getDefault(app).getHttpClient().getSSLSocketMiddleware();
        tls.enableProxy("127.0.0.1", server.port());
        tls.setSSLContext(BackendServer.sslContext());
        tls.setTrustManagers(BackendServer.trustManagers());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        UserPrefManager.sharedManager(app).clearData();
        HomeActivity.DIALOG = null;
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (Ion and Glide answer on other threads). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets the calls in flight finish: idles until nothing new has arrived for a while. */
    protected void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The activity that the given one started last, or null. */
    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the launcher as the user does and waits for the screen it opens. */
    protected Intent launchFromSplash() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(splash.get())) != null);
        return next[0];
    }

    /** Logs in through the app's own start (stored user, Splash) and opens Home as the app does. */
    protected <T extends Activity> T startHome() {
        new UtilsPref(app).setUser("demo");
        new UtilsPref(app).setPassword("secret");
        Intent home = launchFromSplash();
        @SuppressWarnings("unchecked")
        T activity = (T) Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        settle();
        return activity;
    }

    /** Lets the drawer's slide run: Robolectric draws no frames, so DrawerLayout.computeScroll is called between looper steps. */
    protected void slide(HomeActivity home) {
        DrawerLayout layout = home.findViewById(R.id.drawerLayout);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
    }

    /** Opens the drawer with the menu button (unless it is open) and taps the entry, as a user does. */
    protected void tapDrawer(HomeActivity home, int id) {
        DrawerLayout layout = home.findViewById(R.id.drawerLayout);
        if (!layout.isDrawerOpen(Gravity.START)) {
            home.findViewById(R.id.btn_menu).performClick();
            slide(home);
            assertTrue(layout.isDrawerOpen(Gravity.START));
        }
        home.drawerFragment.getView().findViewById(id).performClick();
        slide(home);
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
