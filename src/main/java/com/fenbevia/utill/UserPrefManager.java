/*
 * Process-wide singleton over the userdata preferences file, holding the auth token and a
 * first-launch flag. sharedManager must be called before any instance method, because it creates
 * the static SharedPreferences handle they all use. The handle is opened once from the application
 * context, so later contexts do not change which file is used. Setters commit synchronously and
 * return the singleton, so calls can be chained.
 */
package com.fenbevia.utill;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefManager {


    private static UserPrefManager sharedInstance = null;
    private static SharedPreferences pref;
    private static Context mContext;

    private UserPrefManager() {

    }


    public static UserPrefManager sharedManager(Context context) {
        // Overwritten on every call; the stored preferences handle does not depend on it.
        mContext = context;

        if (pref == null) {

            pref = context.getApplicationContext().getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);

        }
        if (sharedInstance != null) {

            return sharedInstance;

        } else {
            sharedInstance = new UserPrefManager();
            return sharedInstance;
        }
    }

    public void clearData() {
        SharedPreferences.Editor editor = pref.edit();


        editor.commit();

        // Removes every key in the file, so both the token and the FIRST flag fall back to their
        // defaults afterwards.
        pref.edit().clear().commit();


    }

    // Token
    public UserPrefManager setToken(String token) {
        pref.edit().putString(GlobalConstants.TOKEN, token).commit();
        return sharedInstance;
    }

    public String getToken() {

        // Returns an empty string when no token has been saved, so callers must test for emptiness
        // rather than null.
        return pref.getString(GlobalConstants.TOKEN, "");

    }

    // First launch flag
    public UserPrefManager setFirst(boolean login) {
        pref.edit().putBoolean("FIRST", login).commit();
        return sharedInstance;
    }

    public boolean isFirst() {

        // Defaults to false until setFirst has stored a value.
        return pref.getBoolean("FIRST", false);

    }

}
