/*
 * Drives the home screen through the camera and the photo editor with Robolectric, then checks
 * what comes back into the selection. Each test builds an AppHost, seeds gallery photos through
 * TestApp, signs in and taps views by id. It then reads three things: HomeActivity's selected
 * list, the grid paths from CameraRollTest.grid, and label texts. The camera tests cover
 * continuous mode, single mode and a denied permission. The two editor tests share
 * editTheSelectedPhoto, which expects the photo passed in to be the only one in the gallery.
 */
package com.ixlero.imageplus;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.adobe.creativesdk.aviary.StandInEditorActivity;
import com.ixlero.imageplus.activity.CamActivity;
import com.ixlero.imageplus.activity.HomeActivity;
import com.ixlero.imageplus.model.CameraRollModel;
import com.ixlero.imageplus.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.AppHost;

import static com.ixlero.imageplus.TestApp.cell;
import static com.ixlero.imageplus.TestApp.photo;
import static com.ixlero.imageplus.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraAndEditorTest {
    /**
     * Id of the camera-roll grid that cell() scrolls and taps.
     */
    private static final int GRID = R.id.fragment_camera_roll_rv_cameraroll;

    /**
     * Maps the activity's selection list to file paths, keeping the list's own order, so
     * assertions compare plain strings.
     */
    private static List<String> selected(HomeActivity home) {
        List<String> paths = new ArrayList<>();
        for (CameraRollModel model : home.arrayListImageSelected) {
            paths.add(model.getPath());
        }
        return paths;
    }

    @Test
    public void twoPhotosInContinuousModeComeBackSelected() throws Exception {
        // The older photo is seeded before sign-in, so the grid already holds one item when the
        // camera returns.
        AppHost host = AppHost.create();
        photo("old.jpg", 1, 40, 30);
        TestApp.signedIn(host);
        HomeActivity home = (HomeActivity) host.top();

        host.click(R.id.activity_home_iv_takephoto);
        assertTrue(host.top() instanceof CamActivity);
        // Two captures in continuous mode keep the camera on top; only the done button returns to
        // home.
        host.click(R.id.activity_cam_bt_capture);
        host.click(R.id.activity_cam_bt_capture);
        assertTrue(host.top() instanceof CamActivity);
        host.click(R.id.activity_cam_bt_done);

        assertTrue(host.top() == home);
        // Three grid items: the seeded photo plus the two captures.
        assertEquals(3, CameraRollTest.grid(host).size());
        List<String> grid = CameraRollTest.grid(host);
        // The selection holds only the two captures, in the reverse of grid order: grid position 1
        // first, then position 0.
        assertEquals(Arrays.asList(grid.get(1), grid.get(0)), selected(home));
        // The first selected capture is decoded to check that it was saved 640 pixels wide.
        assertEquals(640, BitmapFactory.decodeFile(selected(home).get(0)).getWidth());
        assertEquals("(2)", text(home, R.id.fragement_camera_roll_tv_seleteditem));
        // Returning from the camera leaves the grid in selection mode, so the select label reads
        // Cancel and upload is enabled.
        assertEquals("Cancel", text(home, R.id.fragement_camera_roll_tv_select));
        assertTrue(home.findViewById(R.id.activity_home_iv_upload).isEnabled());
    }

    @Test
    public void singleModeReturnsAfterOnePhoto() throws Exception {
        AppHost host = TestApp.signedIn(AppHost.create());
        // Single mode is stored before the camera button is tapped, so the camera finds it when it
        // starts.
        new PreferenceUtils(host.top()).putString("KEY_CAMERA_MODE", "camera_mode_single");

        host.click(R.id.activity_home_iv_takephoto);
        // In single mode one capture alone returns to the home screen with that photo selected.
        host.click(R.id.activity_cam_bt_capture);

        assertTrue(host.top() instanceof HomeActivity);
        assertEquals(1, selected((HomeActivity) host.top()).size());
        assertEquals("(1)", text(host.top(), R.id.fragement_camera_roll_tv_seleteditem));
    }

    @Test
    public void aDeniedCameraPermissionShowsItsMessage() throws Exception {
        // The host denies the camera permission before launch; the tap then stays on the home
        // screen and shows the message.
        AppHost host = TestApp.signedIn(AppHost.create().deny(Manifest.permission.CAMERA));

        host.click(R.id.activity_home_iv_takephoto);

        assertTrue(host.top() instanceof HomeActivity);
        assertEquals("Camera permission is needed to take photos", host.snackbar());
    }

    /** Selects the only photo, leaves selection mode and taps it: the editor opens on it. */
    private static AppHost editTheSelectedPhoto(AppHost host, String path) {
        TestApp.signedIn(host);
        host.click(R.id.fragement_camera_roll_tv_select);
        cell(host, GRID, 0).performClick();
        // Back is needed before the second tap, because in selection mode a tap only toggles the
        // cell.
        host.back();
        cell(host, GRID, 0).performClick();
        // Settling lets the editor activity start before it is checked.
        host.settle();
        assertTrue(host.top() instanceof StandInEditorActivity);
        // The editor must receive the tapped photo's file path as its intent data.
        assertEquals(path, host.top().getIntent().getData().getPath());
        return host;
    }

    @Test
    public void aSavedEditTakesThePhotosPlaceInTheSelection() throws Exception {
        AppHost host = AppHost.create();
        String original = photo("original.jpg", 1, 40, 30);
        editTheSelectedPhoto(host, original);

        // Finds the editor's root layout under the content view; its second child is the control
        // this test taps to save.
        ViewGroup editor = (ViewGroup) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
        host.click(editor.getChildAt(1));

        HomeActivity home = (HomeActivity) host.top();
        // Saving adds the edited file to the gallery, so the grid grows from one item to two.
        assertEquals(2, CameraRollTest.grid(host).size());
        // The selection now holds only the newest grid item, the edited copy, in place of the
        // original.
        assertEquals(CameraRollTest.grid(host).subList(0, 1), selected(home));
    }

    @Test
    public void aCancelledEditReplacesNothing() throws Exception {
        AppHost host = AppHost.create();
        String original = photo("original.jpg", 1, 40, 30);
        editTheSelectedPhoto(host, original);

        // Back closes the editor without saving.
        host.back();

        HomeActivity home = (HomeActivity) host.top();
        // No new file reaches the grid, and the original stays the only selected path.
        assertEquals(1, CameraRollTest.grid(host).size());
        assertEquals(Arrays.asList(original), selected(home));
    }
}
