/*
 * Helpers the tests share to act as the user and as the device. They fill in and submit the login
 * form, write JPEG photos and MediaStore gallery rows, and read grid cells, label texts and
 * visibility from the top activity. Tests call photo and galleryRow before launch to seed the
 * gallery the app reads at sign-in, or inside host.away to change it later.
 */
package com.ixlero.imageplus;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubs.AppHost;

/** What the tests do as the user or as the device: sign in, and photos in the gallery. */
final class TestApp {

    /**
     * Fills both fields and the remember-me box, then taps the login button; the top activity must
     * be the login screen.
     */
    static void signIn(AppHost host, String clientId, String password, boolean rememberMe) {
        ((EditText) host.top().findViewById(R.id.activity_login_et_clientid)).setText(clientId);
        ((EditText) host.top().findViewById(R.id.activity_login_et_password)).setText(password);
        ((CheckBox) host.top().findViewById(R.id.activity_login_cb_remember)).setChecked(rememberMe);
        host.click(R.id.activity_login_bv_login);
    }

    /** Launches the app on the prepared host and signs in. */
    static AppHost signedIn(AppHost host) {
        // Always ws100 with remember me off, the client most tests use.
        signIn(host.launch(), "ws100", "secret100", false);
        return host;
    }

    /** A JPEG photo in the gallery, added at the given time (seconds); returns its path. */
    static String photo(String name, long dateAdded, int width, int height) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        // Creates the DCIM folder if needed so the file can be written.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The red channel depends on the name length: "a.jpg" gives 5 × 40 = 200, and "old.jpg"
        // gives 7 × 40 = 280, which is 24 after mod 256; green and blue are fixed.
        bitmap.eraseColor(Color.rgb(name.length() * 40 % 256, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The row records the written file's real length, so its size is non-zero.
        galleryRow(file.getAbsolutePath(), file.length(), dateAdded);
        return file.getAbsolutePath();
    }

    /**
     * Adds a MediaStore images row for any path, whether or not the file exists, with the given
     * size and time added; tests use it for rows whose file is missing or empty.
     */
    static void galleryRow(String path, long size, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.SIZE, size);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The grid's cell at this position, scrolled into view. */
    static View cell(AppHost host, int gridId, int position) {
        RecyclerView grid = host.top().findViewById(gridId);
        // Scrolling and settling lays the cell out first; for an off-screen position
        // findViewHolderForAdapterPosition would give null.
        grid.scrollToPosition(position);
        host.settle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        // INVISIBLE and GONE both count as not shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
