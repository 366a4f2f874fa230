/*
 * Covers the upload-history screen and three settings. The history test writes parent and child
 * rows straight into DatabaseHelper, signs in and opens history. The settings tests go through
 * choose(), which ticks a setting by its label text, and upload(), which selects the one photo,
 * uploads it against a rego number and decodes the file the StubServer received. Each settings
 * test checks both the stored preference and its effect on the upload or the camera.
 */
package com.ixlero.imageplus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.imageplus.activity.HomeActivity;
import com.ixlero.imageplus.sqlite.DatabaseHelper;
import com.ixlero.imageplus.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.AppHost;
import stubs.StubServer;

import static com.ixlero.imageplus.TestApp.cell;
import static com.ixlero.imageplus.TestApp.shown;
import static com.ixlero.imageplus.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndSettingsTest {

    @Test
    public void historyShowsThisClientsUploadsWithTheirDateAndTime() throws Exception {
        AppHost host = AppHost.create();
        DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The parent row's returned id becomes the child's parent id, so the sent photo belongs to
        // this upload.
        long mine = database.insertIntoParent("WS100", "h1", "Job No.", "J42", "2026-12-17", "14:05:09");
        database.insertIntoChild((int) mine, TestApp.photo("sent.jpg", 1, 40, 30), "2026-12-17", "14:05:09");
        // A row for another client, WS200, which history must not list for the signed-in WS100.
        database.insertIntoParent("WS200", "h2", "Est. No.", "E7", "2026-12-16", "09:00:00");
        TestApp.signedIn(host);

        host.click(R.id.activity_home_iv_history);

        View row = cell(host, R.id.fragment_upload_history_rv, 0);
        // One row only, so the other client's upload is left out.
        assertEquals(1, ((RecyclerView) host.top().findViewById(R.id.fragment_upload_history_rv))
                .getAdapter().getItemCount());
        // Type, value and date-time are joined with spaces. The date is shown day first, and the
        // time as 12-hour without seconds: 14:05:09 becomes 02:05 PM.
        assertEquals("Job No. J42 17-12-2026 02:05 PM", text(host.top(), R.id.row_fragment_img_history_tv_type) + " "
                + text(host.top(), R.id.row_fragment_img_history_tv_value) + " " + text(host.top(), R.id.row_fragment_img_history_tv_datetime));
        // The row's nested grid holds the one child photo.
        assertEquals(1, ((RecyclerView) row.findViewById(R.id.row_fragment_img_history_sub_rv)).getAdapter().getItemCount());
        assertFalse(shown(host.top(), R.id.fragment_upload_history_tv_empty));
        // The active tab's button is disabled, and the camera-roll button is enabled again.
        assertTrue(host.top().findViewById(R.id.activity_home_iv_camera_roll).isEnabled());
        assertFalse(host.top().findViewById(R.id.activity_home_iv_history).isEnabled());
    }

    /** Signed in with one 800x600 photo, opens Settings and checks the setting with this text. */
    private static AppHost choose(String setting) throws Exception {
        AppHost host = AppHost.create();
        // An 800x600 photo, so the chosen upload size shows up in the sent image's width.
        TestApp.photo("p.jpg", 1, 800, 600);
        TestApp.signedIn(host);
        host.click(R.id.activity_home_iv_setting);
        ArrayList<View> views = new ArrayList<>();
        // Collects views under the home container whose text matches the setting's label, and
        // clicks the first match.
        host.top().findViewById(R.id.activity_home_container).findViewsWithText(views, setting, View.FIND_VIEWS_WITH_TEXT);
        host.click(views.get(0));
        // Returns to the camera roll so upload() can select the photo.
        host.click(R.id.activity_home_iv_camera_roll);
        return host;
    }

    /** Uploads the one photo against a rego number; returns what the server received. */
    private static Bitmap upload(AppHost host) {
        host.click(R.id.fragement_camera_roll_tv_select);
        cell(host, R.id.fragment_camera_roll_rv_cameraroll, 0).performClick();
        host.click(R.id.activity_home_iv_upload);
        // The upload details dialog is found through its fragment tag.
        View dialog = host.top().getFragmentManager().findFragmentByTag("UploadDetailDialog").getView();
        ((EditText) dialog.findViewById(R.id.dialog_upload_et_regnumber)).setText("R1");
        host.click(dialog.findViewById(R.id.dialog_upload_tv_start_upload));
        List<StubServer.Upload> received = host.server.uploads();
        // The last upload the server received is the one this call sent.
        return BitmapFactory.decodeFile(received.get(received.size() - 1).file.getPath());
    }

    @Test
    public void theChosenUploadSizeIsStoredAndUsed() throws Exception {
        AppHost host = choose("640*480");

        assertEquals("640*480", new PreferenceUtils(host.top()).getString("KEY_UPLOAD_RESOLUTION"));
        // The 800-pixel width shrinks to 640 under the chosen size.
        assertEquals(640, upload(host).getWidth());
    }

    @Test
    public void theTimeStampIsStoredAndDrawnOnUploads() throws Exception {
        AppHost host = choose("Time stamp on uploads");

        assertEquals(1, new PreferenceUtils(host.top()).getInt("KEY_FLASH_MODE"));
        Bitmap sent = upload(host);
        // The photo is sent at its full 800-pixel width.
        assertEquals(800, sent.getWidth());
        // Samples a pixel 7 from the left and 30 from the bottom, where the stamp is expected.
        // p.jpg is filled with rgb(200, 120, 200) (5 letters × 40 = 200), whose channels sum to
        // 520, so a sum under 100 means the stamp painted that pixel dark.
        int stamp = sent.getPixel(7, sent.getHeight() - 30);
        assertTrue(Color.red(stamp) + Color.green(stamp) + Color.blue(stamp) < 100);
    }

    @Test
    public void singleCameraModeIsStoredAndUsed() throws Exception {
        AppHost host = choose("Single");

        // Single mode is stored as this string, the same value CameraAndEditorTest writes
        // directly.
        assertEquals("camera_mode_single", new PreferenceUtils(host.top()).getString("KEY_CAMERA_MODE"));
        host.click(R.id.activity_home_iv_takephoto);
        // One capture is enough to return home.
        host.click(R.id.activity_cam_bt_capture);
        assertTrue(host.top() instanceof HomeActivity);
    }
}
