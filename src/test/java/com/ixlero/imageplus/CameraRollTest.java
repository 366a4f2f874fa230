/*
 * Exercises the camera-roll grid on the home screen. It checks which gallery rows the grid shows
 * and in what order, paging, selection mode, the 50-photo limit, deletion, reloading after a
 * gallery change and the storage permission message. Gallery rows are seeded through TestApp.photo
 * or TestApp.galleryRow, before launch or inside host.away. grid() reads the adapter's path list
 * so each test can compare the grid with expected file paths, and the camera and editor tests
 * reuse it.
 */
package com.ixlero.imageplus;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.imageplus.activity.HomeActivity;
import com.ixlero.imageplus.fragment.CameraRollFragment;
import com.ixlero.imageplus.model.CameraRollModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.AppHost;

import static com.ixlero.imageplus.TestApp.cell;
import static com.ixlero.imageplus.TestApp.photo;
import static com.ixlero.imageplus.TestApp.shown;
import static com.ixlero.imageplus.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraRollTest {
    private static final int GRID = R.id.fragment_camera_roll_rv_cameraroll;

    /**
     * Finds the CameraRollFragment in the top activity's home container and returns its adapter's
     * paths in display order. The top activity must be showing that fragment, since
     * findFragmentById gives null otherwise and the field read fails.
     */
    static List<String> grid(AppHost host) {
        CameraRollFragment fragment = (CameraRollFragment) host.top().getFragmentManager().findFragmentById(R.id.activity_home_container);
        List<String> paths = new ArrayList<>();
        for (CameraRollModel model : fragment.cameraRollAdapter.arrayListCameraRoll) {
            paths.add(model.getPath());
        }
        return paths;
    }

    /** count one-byte photos in the gallery, p0.jpg the oldest. */
    private static void oneBytePhotos(int count) throws Exception {
        // Public DCIM folder in Robolectric's external storage; mkdirs makes sure it exists before
        // files are written into it.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        folder.mkdirs();
        for (int i = 0; i < count; i++) {
            File file = new File(folder, "p" + i + ".jpg");
            // One byte makes each file exist and be non-empty without being a real image, which
            // keeps 150 files quick to create.
            Files.write(file.toPath(), new byte[]{1});
            // Each row gets size 1 and time i, so p0.jpg is oldest (time 0) and p149.jpg newest
            // (time 149); newest first, p149.jpg sits at position 0.
            TestApp.galleryRow(file.getPath(), 1, i);
        }
    }

    /**
     * Scrolls a million pixels down, far past the last row, and settles the host before the grid
     * is read again.
     */
    private static void scrollToEnd(AppHost host) {
        ((RecyclerView) host.top().findViewById(GRID)).scrollBy(0, 1_000_000);
        host.settle();
    }

    @Test
    public void theGridShowsPhotosNewestFirstWithoutEmptyMissingOrGifFiles() throws Exception {
        AppHost host = AppHost.create();
        // a.jpg is at time 100, while b.jpg and c.jpg are both at 200, so the expected order also
        // fixes the tie: c.jpg, inserted later, comes first.
        String oldest = photo("a.jpg", 100, 40, 30);
        String second = photo("b.jpg", 200, 40, 30);
        String newest = photo("c.jpg", 200, 40, 30);
        // A second row for a.jpg with size 0 and a later time; if empty rows were listed, a.jpg
        // would appear first or twice.
        TestApp.galleryRow(oldest, 0, 300);
        // A row whose file does not exist, at the newest time.
        TestApp.galleryRow("/sdcard/DCIM/gone.jpg", 1000, 300);
        // A JPEG written under a .gif name at time 300; only its name marks it as a GIF, and it
        // must stay out of the grid.
        photo("moving.gif", 300, 40, 30);

        TestApp.signedIn(host);

        assertEquals(Arrays.asList(newest, second, oldest), grid(host));
        // The grid is laid out in three columns.
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) host.top().findViewById(GRID)).getLayoutManager()).getSpanCount());
    }

    @Test
    public void anEmptyGalleryShowsTheEmptyText() throws Exception {
        AppHost host = AppHost.create();
        TestApp.signedIn(host);

        // With no gallery rows, the empty text is visible and the grid is not.
        assertTrue(shown(host.top(), R.id.fragment_camera_roll_tv_emptyview));
        assertFalse(shown(host.top(), GRID));
    }

    @Test
    public void scrollingToTheEndLoadsTheNext100() throws Exception {
        AppHost host = AppHost.create();
        oneBytePhotos(150);
        TestApp.signedIn(host);
        // Only the first 100 of the 150 rows load at sign-in.
        assertEquals(100, grid(host).size());

        scrollToEnd(host);

        assertEquals(150, grid(host).size());
        // The second page appends the rest in the same order, so the oldest, p0.jpg, is last at
        // index 149.
        assertTrue(grid(host).get(149).endsWith("p0.jpg"));
    }

    @Test
    public void aPhotoSelectedOnTheSecondPageIsStillSelectedThereAfterAReload() throws Exception {
        AppHost host = AppHost.create();
        oneBytePhotos(150);
        TestApp.signedIn(host);
        host.click(R.id.fragement_camera_roll_tv_select);
        scrollToEnd(host);
        // Position 120 holds p29.jpg (149 - 120 = 29), which lies on the second page.
        cell(host, GRID, 120).performClick();

        // an older photo arrives while away: the grid reloads its first page, still selecting
        host.away(() -> {
            try {
                // Time -1 makes the new photo older than every pNNN photo, so it sorts after
                // p0.jpg and position 120 still holds p29.jpg.
                photo("older.jpg", -1, 8, 8);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        scrollToEnd(host);
        // Tapping the same photo again must deselect it, so the count reaches zero only if the
        // selection survived the reload.
        cell(host, GRID, 120).performClick();

        assertEquals("(0)", text(host.top(), R.id.fragement_camera_roll_tv_seleteditem));
    }

    @Test
    public void selectionCountsTapsClearsAndLeavesOnBack() throws Exception {
        AppHost host = AppHost.create();
        for (int i = 0; i < 3; i++) {
            photo("s" + i + ".jpg", i, 40, 30);
        }
        TestApp.signedIn(host);
        HomeActivity home = (HomeActivity) host.top();

        // Entering selection mode changes the label to Cancel, enables upload and disables the
        // camera button.
        host.click(R.id.fragement_camera_roll_tv_select);
        assertEquals("Cancel", text(home, R.id.fragement_camera_roll_tv_select));
        assertTrue(home.findViewById(R.id.activity_home_iv_upload).isEnabled());
        assertFalse(home.findViewById(R.id.activity_home_iv_takephoto).isEnabled());

        cell(host, GRID, 0).performClick();
        cell(host, GRID, 2).performClick();
        // Two different cells count as two and show the delete control.
        assertEquals("(2)", text(home, R.id.fragement_camera_roll_tv_seleteditem));
        assertTrue(shown(home, R.id.fragement_camera_roll_tv_delete));
        // A second tap on an already selected cell deselects it.
        cell(host, GRID, 0).performClick();
        assertEquals("(1)", text(home, R.id.fragement_camera_roll_tv_seleteditem));

        // Clear empties the activity's selection list and hides the clear control itself.
        host.click(R.id.fragement_camera_roll_tv_clear);
        assertEquals("(0)", text(home, R.id.fragement_camera_roll_tv_seleteditem));
        assertFalse(shown(home, R.id.fragement_camera_roll_tv_clear));
        assertTrue(home.arrayListImageSelected.isEmpty());

        // Back leaves selection mode without finishing the activity.
        host.back();
        assertEquals("Select", text(home, R.id.fragement_camera_roll_tv_select));
        assertFalse(home.isFinishing());

        // A long press outside selection mode enters it and selects the pressed cell in one step.
        cell(host, GRID, 1).performLongClick();
        host.settle();
        assertEquals("Cancel", text(home, R.id.fragement_camera_roll_tv_select));
        assertEquals("(1)", text(home, R.id.fragement_camera_roll_tv_seleteditem));
    }

    @Test
    public void aFiftyFirstPhotoIsRefused() throws Exception {
        AppHost host = AppHost.create();
        // Fifty-one photos at times 0 to 50, tapped one by one in grid order.
        for (int i = 0; i < 51; i++) {
            photo("f" + i + ".jpg", i, 8, 8);
        }
        TestApp.signedIn(host);
        host.click(R.id.fragement_camera_roll_tv_select);
        for (int i = 0; i < 51; i++) {
            cell(host, GRID, i).performClick();
        }
        host.settle();

        // The 51st tap is refused with a message, and the count stays at 50.
        assertEquals("You can upload only 50 images at a time", host.snackbar());
        assertEquals("(50)", text(host.top(), R.id.fragement_camera_roll_tv_seleteditem));
    }

    @Test
    public void deleteRemovesTheSelectedFilesOnlyWhenConfirmed() throws Exception {
        AppHost host = AppHost.create();
        String kept = photo("keep.jpg", 1, 40, 30);
        String deleted = photo("delete.jpg", 2, 40, 30);
        TestApp.signedIn(host);
        host.click(R.id.fragement_camera_roll_tv_select);
        // Cell 0 is delete.jpg, the newer of the two photos.
        cell(host, GRID, 0).performClick();

        host.click(R.id.fragement_camera_roll_tv_delete);
        // The confirm dialog's negative button must leave the file on disk.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
        assertTrue(new File(deleted).exists());

        host.click(R.id.fragement_camera_roll_tv_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();

        // The positive button deletes the file, and the grid no longer lists it.
        assertFalse(new File(deleted).exists());
        assertEquals(Arrays.asList(kept), grid(host));
    }

    @Test
    public void aGalleryChangeWhileAwayReloadsTheGridOnReturn() throws Exception {
        AppHost host = AppHost.create();
        photo("before.jpg", 1, 40, 30);
        TestApp.signedIn(host);

        // The photo is added inside host.away, and the grid must show it once the home screen is
        // back.
        host.away(() -> {
            try {
                photo("while_away.jpg", 2, 40, 30);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        assertEquals(2, grid(host).size());
        // The grid now holds both photos, with the newly added one first.
        assertTrue(grid(host).get(0).endsWith("while_away.jpg"));
    }

    @Test
    public void aDeniedStoragePermissionShowsItsMessage() throws Exception {
        // The storage permission is denied before launch, so the sign-in opens the home screen
        // without it.
        AppHost host = AppHost.create().deny(Manifest.permission.WRITE_EXTERNAL_STORAGE).launch();
        TestApp.signIn(host, "ws100", "secret100", false);

        assertEquals("Storage permission is needed to show and upload your photos", host.snackbar());
        // No camera-roll fragment is added to the home container.
        assertEquals(null, host.top().getFragmentManager().findFragmentById(R.id.activity_home_container));
    }
}
