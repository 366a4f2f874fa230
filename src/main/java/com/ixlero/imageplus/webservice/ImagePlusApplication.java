package com.ixlero.imageplus.webservice;

import android.app.Application;

import com.ixlero.imageplus.util.PreferenceUtils;

/**
 * Holds the base URL of the server that accepted the login, and the flag that MediaObserver raises
 * when the gallery changes.
 */
public class ImagePlusApplication extends Application {

    private static String loginURL;

    /**
     * Set by MediaObserver on a media store change; the camera roll clears it when it loads.
     */
    public static boolean isAnyChangeHappen = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // A remembered login goes on with the server chosen at sign-in.
        loginURL = new PreferenceUtils(this).getString("KEY_LOGIN_URL");
    }

    public static String getLoginURL() {
        return loginURL;
    }

    public static void setLoginURL(String url) {
        loginURL = url;
    }
}
