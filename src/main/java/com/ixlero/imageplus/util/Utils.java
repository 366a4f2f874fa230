/*
 * Static helpers for the keyboard, snackbars, progress dialogs, fragment swaps, credential
 * encryption, network and permission checks, and date text. None of them keeps state, apart from
 * the constant key that encrypt uses. Each date helper builds a new SimpleDateFormat in the
 * default locale on every call.
 */
package com.ixlero.imageplus.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers shared by the screens and the web service classes.
 */
public class Utils {

    /**
     * Key of the credential encryption that the login server expects.
     */
    private static final byte[] CREDENTIAL_KEY = "ImagePlusClient!".getBytes(StandardCharsets.UTF_8);

    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            // Hiding the keyboard needs the window token of a view; with no focused view nothing
            // is done.
            hideSoftKeyBoard(activity, activity.getCurrentFocus());
        }
    }

    public static void hideSoftKeyBoard(Activity activity, View view) {
        if (activity != null && view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 hides the keyboard whether it was opened implicitly or on purpose.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static Typeface createTypeface(Context context, String assetPath) {
        // Reads the font from assets on every call; createFromAsset throws a RuntimeException when
        // the path is not found.
        return Typeface.createFromAsset(context.getAssets(), assetPath);
    }

    /**
     * Shows the message on a Snackbar of normal length; errors get a red background.
     */
    public static void showSnackbarNonSticky(View view, String message, boolean isError, Context context) {
        if (view == null) {
            return;
        }
        // A null message is shown as empty text.
        Snackbar snackbar = Snackbar.make(view, message == null ? "" : message, Snackbar.LENGTH_LONG);
        if (isError) {
            snackbar.getView().setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
        }
        snackbar.show();
    }

    /**
     * Encrypts a credential the same way every time (AES, Base64 text). Returns "" on failure.
     */
    public static String encrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CREDENTIAL_KEY, "AES"));
            // PKCS5 padding fills any input of up to 15 bytes to one 16-byte block, which Base64
            // turns into 24 characters; 16 bytes need two blocks.
            return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            // A null value throws inside the try and also yields "".
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        // Shown at once; the caller keeps the dialog and closes it through dismissProgressDialog.
        progressDialog.show();
        return progressDialog;
    }

    public static void dismissProgressDialog(ProgressDialog progressDialog) {
        // Null or already hidden dialogs are ignored, so a second call does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static boolean checkForPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the fragment in the container, tagged with its class's simple name.
     */
    public static void replaceFragment(Activity activity, Fragment fragment, int container) {
        // Uses the framework FragmentManager, and commitAllowingStateLoss lets the swap run even
        // after onSaveInstanceState, though then it may not survive a restore.
        activity.getFragmentManager().beginTransaction()
                .replace(container, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * The text stamped on uploads.
     */
    public static String getCurrentTimeStamp() {
        // hh with aa gives 12-hour time with an AM/PM marker whose text follows the device locale.
        return new SimpleDateFormat("dd-MM-yyyy hh:mm aa", Locale.getDefault()).format(new Date());
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    public static String getCurrentTime() {
        // HH is 24-hour time, unlike the hh of getCurrentTimeStamp.
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Rewrites a date or time from one format to another; a value that does not parse is kept.
     */
    public static String parseFormat(String value, String inFormat, String outFormat) {
        try {
            // A null value makes parse throw NullPointerException, caught below, so null comes
            // back as null; "14:05:00" read with HH:mm:ss and written with hh:mm aa gives "02:05
            // PM" in an English locale.
            Date date = new SimpleDateFormat(inFormat, Locale.getDefault()).parse(value);
            return new SimpleDateFormat(outFormat, Locale.getDefault()).format(date);
        } catch (ParseException | NullPointerException e) {
            return value;
        }
    }
}
