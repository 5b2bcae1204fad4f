/*
 * Checks the launch path: with no stored login the splash screen must start the login screen, and
 * the title of a started home screen is printed.
 */
package com.fenbevia;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The README's start command: the launcher under Robolectric against the stand-in backend. */
public class StartAppTest extends JobTestBase {

    @Test
    public void launcherOpensLoginThenHomeAfterLogin() {
        Intent next = launchFromSplash();
        System.out.println("SplashActivity opened " + next.getComponent().getShortClassName());
        // Full class names are compared, because the short form printed above can drop the package
        // prefix.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = startHome();
        System.out.println("Home shows: " + ((android.widget.TextView) home.findViewById(R.id.text_title)).getText());
    }
}
