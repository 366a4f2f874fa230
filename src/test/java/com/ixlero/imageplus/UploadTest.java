/*
 * Walks the upload flow from the home screen: selecting photos, filling in the upload details
 * dialog and sending to the StubServer. It then checks what follows on screen, in the history
 * database and on disk. Each test first calls openUploadDetails, which sets the host and home
 * fields and leaves the dialog open. dialog() and type() reach the dialog's views through its
 * fragment tag. received() lists the server's recorded uploads, so tests note its size before
 * starting and read only what came after. The tests cover rego, job-number and new-quote uploads,
 * a rotated photo, an expired session, validation, cancel and retry, and the vehicle make picker.
 */
package com.ixlero.imageplus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlero.imageplus.activity.HomeActivity;
import com.ixlero.imageplus.fragment.CameraRollFragment;
import com.ixlero.imageplus.fragment.UploadHistoryFragment;
import com.ixlero.imageplus.model.ParentModel;
import com.ixlero.imageplus.sqlite.DatabaseHelper;
import com.ixlero.imageplus.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubs.AppHost;
import stubs.StubServer;

import static com.ixlero.imageplus.TestApp.cell;
import static com.ixlero.imageplus.TestApp.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Set by openUploadDetails; null until it runs.
     */
    private AppHost host;
    private HomeActivity home;

    /** Signed in with this many 800x600 photos selected and the upload size 640*480; Upload tapped. */
    private void openUploadDetails(int photos) throws Exception {
        host = AppHost.create();
        for (int i = 0; i < photos; i++) {
            // 800x600 photos at times 0 up to photos - 1, so grid cell 0 is the newest.
            TestApp.photo("u" + i + ".jpg", i, 800, 600);
        }
        // stored before the sign-in, which keeps it
        new PreferenceUtils(RuntimeEnvironment.getApplication()).putString("KEY_UPLOAD_RESOLUTION", "640*480");
        TestApp.signedIn(host);
        home = (HomeActivity) host.top();
        host.click(R.id.fragement_camera_roll_tv_select);
        for (int i = 0; i < photos; i++) {
            cell(host, R.id.fragment_camera_roll_rv_cameraroll, i).performClick();
        }
        host.click(R.id.activity_home_iv_upload);
    }

    /**
     * Reads a view from the upload dialog, found on the home activity by the fragment tag
     * UploadDetailDialog.
     */
    private View dialog(int id) {
        return home.getFragmentManager().findFragmentByTag("UploadDetailDialog").getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) dialog(id)).setText(text);
    }

    private List<StubServer.Upload> received() {
        return host.server.uploads();
    }

    @Test
    public void anExistingQuoteUploadSendsResizedPhotosAndKeepsTheirHistory() throws Exception {
        openUploadDetails(2);
        // Counted before starting, so only this batch's requests are compared.
        int before = received().size();
        // The dialog's label counts the selected photos.
        assertEquals("2 photos selected", ((TextView) dialog(R.id.dialog_upload_tv_selected_photos)).getText().toString());

        type(R.id.dialog_upload_et_regnumber, "ABC123");
        host.click(dialog(R.id.dialog_upload_tv_start_upload));

        List<StubServer.Upload> sent = received().subList(before, received().size());
        assertEquals(2, sent.size());
        for (StubServer.Upload upload : sent) {
            // Each request carries the field rego and the typed value.
            assertEquals("rego/ABC123", upload.field + "/" + upload.value);
            // Each 800-pixel-wide photo arrives resized to 640.
            assertEquals(640, BitmapFactory.decodeFile(upload.file.getPath()).getWidth());
        }
        // Only the last photo of the batch is flagged completed.
        assertFalse(sent.get(0).completed);
        assertTrue(sent.get(1).completed);
        // The progress label shows both counts.
        assertEquals("2 of 2 uploaded", text(home, R.id.fragement_upload_tv_uploadedItem));

        // The batch is stored as one history entry for the signed-in client.
        List<ParentModel> history = new DatabaseHelper(home).getUploads("WS100");
        assertEquals(1, history.size());
        // Rego uploads are recorded with the type text Rego Plate.
        assertEquals("Rego Plate ABC123", history.get(0).getType() + " " + history.get(0).getValue());
        assertEquals(2, history.get(0).getImg().size());
        // The recorded image path points at a file that exists on disk.
        assertTrue(new File(history.get(0).getImg().get(1)).exists());

        // The finished dialog's neutral button opens the history screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.settle();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.activity_home_container) instanceof UploadHistoryFragment);
    }

    @Test
    public void aTurnedPhotoIsSentUprightAndTheUsersOriginalIsKept() throws Exception {
        openUploadDetails(1);
        File photo = new File(home.arrayListImageSelected.get(0).getPath());
        ExifInterface exif = new ExifInterface(photo.getPath());
        // EXIF orientation 6 marks the image as turned a quarter turn, and it is written into the
        // selected original.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // The original's bytes are kept to show later that the upload leaves the file unchanged.
        byte[] original = Files.readAllBytes(photo.toPath());

        type(R.id.dialog_upload_et_regnumber, "ABC123");
        host.click(dialog(R.id.dialog_upload_tv_start_upload));

        Bitmap sent = BitmapFactory.decodeFile(received().get(received().size() - 1).file.getPath());
        // The sent image is portrait, 300 wide and 400 high, so it was turned upright.
        assertEquals("300x400", sent.getWidth() + "x" + sent.getHeight());
        assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
        // The copy kept for history is portrait as well.
        Bitmap copy = BitmapFactory.decodeFile(new DatabaseHelper(home).getUploads("WS100").get(0).getImg().get(0));
        assertTrue(copy.getHeight() > copy.getWidth());
    }

    @Test
    public void aNewQuoteSendsItsJobDetailsAfterThePhoto() throws Exception {
        openUploadDetails(1);
        assertEquals("1 photo selected", ((TextView) dialog(R.id.dialog_upload_tv_selected_photos)).getText().toString());
        // Choosing new quote brings up the customer and vehicle fields.
        host.click(dialog(R.id.dialog_upload_rbNewQuote));
        EditText name = (EditText) dialog(R.id.dialog_upload_etCustomerName);
        name.setText("j");
        // The name is typed in two steps; the XML must hold it with its first letter upper-cased.
        name.append("ohn");
        type(R.id.dialog_upload_etCustomerMobile, "0400111222");
        type(R.id.dialog_upload_actvVehicleMake, "Mazda");
        type(R.id.dialog_upload_etVehicleModel, "CX-5");
        type(R.id.dialog_upload_etRegoPlate, "XYZ789");
        type(R.id.dialog_upload_etNotes, "Rear bumper");
        host.click(dialog(R.id.dialog_upload_tv_start_upload));

        // The photo is sent first and the job details file last.
        StubServer.Upload photo = received().get(received().size() - 2);
        StubServer.Upload xml = received().get(received().size() - 1);
        // New-quote photos carry the field new and the rego plate.
        assertEquals("new/XYZ789", photo.field + "/" + photo.value);
        assertEquals("JobDetails.xml", xml.file.getName());
        // The details file is read as UTF-8 and checked for each element.
        String details = new String(Files.readAllBytes(xml.file.toPath()), "UTF-8");
        for (String field : new String[]{"<Customer>John</Customer>", "<Mobile>0400111222</Mobile>", "<VehicleMake>Mazda</VehicleMake>",
                "<VehicleModel>CX-5</VehicleModel>", "<Rego>XYZ789</Rego>", "<Notes>Rear bumper</Notes>"}) {
            assertTrue(details, details.contains(field));
        }
    }

    @Test
    public void aRefusedStatusCheckShowsTheServersMessageAndGoesBack() throws Exception {
        openUploadDetails(1);
        // The stub server drops its sessions, so the status check made at upload is refused.
        host.server.expireSessions();
        type(R.id.dialog_upload_et_regnumber, "ABC123");
        host.click(dialog(R.id.dialog_upload_tv_start_upload));

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The server's message is shown in the alert.
        assertEquals("Your session has expired, please log in again", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.settle();
        // The alert's neutral button returns to the camera roll.
        assertTrue(home.getFragmentManager().findFragmentById(R.id.activity_home_container) instanceof CameraRollFragment);
        host.back();
        // Back then leaves selection mode.
        assertEquals("Select", text(home, R.id.fragement_camera_roll_tv_select));
    }

    @Test
    public void eachEmptyRequiredFieldShowsItsMessageAndTheChosenTypeIsRemembered() throws Exception {
        openUploadDetails(1);
        View start = dialog(R.id.dialog_upload_tv_start_upload);
        // With nothing filled in, the default rego tab asks for the rego number.
        host.click(start);
        assertEquals("Please enter rego number", host.snackbar(start));
        // Switching to the job-number tab changes which field is required.
        host.click(dialog(R.id.dialog_upload_tv_jobnumber));
        host.click(start);
        assertEquals("Please enter job number", host.snackbar(start));

        // New quote checks customer name, then vehicle make, then rego plate, reporting one
        // missing field per tap.
        host.click(dialog(R.id.dialog_upload_rbNewQuote));
        host.click(start);
        assertEquals("Please enter customer name", host.snackbar(start));
        type(R.id.dialog_upload_etCustomerName, "John");
        host.click(start);
        assertEquals("Please select vehicle make", host.snackbar(start));
        type(R.id.dialog_upload_actvVehicleMake, "Ford");
        host.click(start);
        assertEquals("Please enter rego number", host.snackbar(start));

        // Cancel closes the dialog; reopening it keeps the job-number tab selected.
        host.click(dialog(R.id.dialog_upload_tv_cancel));
        host.click(R.id.activity_home_iv_upload);
        assertTrue(dialog(R.id.dialog_upload_tv_jobnumber).isSelected());
        assertFalse(dialog(R.id.dialog_upload_tv_regnumber).isSelected());
    }

    @Test
    public void cancelMarksTheRestAndTryAgainSendsOnlyThose() throws Exception {
        openUploadDetails(2);
        type(R.id.dialog_upload_et_regnumber, "ABC123");
        // Background work is held, so the test can step the upload with runHeld; after two steps
        // the label must read 1 of 2.
        host.holdBackground();
        host.click(dialog(R.id.dialog_upload_tv_start_upload));
        host.runHeld();
        host.runHeld();
        assertEquals("1 of 2 uploaded", text(home, R.id.fragement_upload_tv_uploadedItem));

        // Cancel during the batch stops it, and the button turns into Try again.
        host.click(R.id.fragment_upload_tv_cancel);
        host.runHeld();
        assertEquals("Try again", text(home, R.id.fragment_upload_tv_cancel));
        int before = received().size();

        host.click(R.id.fragment_upload_tv_cancel);
        host.runHeld();

        // The retry sends only the photo not yet sent, flagged completed as the last of the batch.
        assertEquals(1, received().size() - before);
        assertTrue(received().get(received().size() - 1).completed);
        assertEquals("2 of 2 uploaded", text(home, R.id.fragement_upload_tv_uploadedItem));
    }

    @Test
    public void tryAgainAfterTheFirstPhotoFailedSendsItAndFinishes() throws Exception {
        openUploadDetails(2);
        // The first selected photo is renamed below, so the first try cannot read it.
        File first = new File(home.arrayListImageSelected.get(0).getPath());
        File away = new File(first.getPath() + ".away");
        // out of reach (its card unmounted) during the first try
        assertTrue(first.renameTo(away));
        type(R.id.dialog_upload_et_regnumber, "ABC123");
        host.click(dialog(R.id.dialog_upload_tv_start_upload));
        // The failure ends the batch with Try again shown.
        assertEquals("Try again", text(home, R.id.fragment_upload_tv_cancel));
        assertTrue(TestApp.shown(home, R.id.fragment_upload_tv_cancel));
        int before = received().size();

        // The file is restored before retrying.
        assertTrue(away.renameTo(first));
        host.click(R.id.fragment_upload_tv_cancel);

        // Only the failed photo is sent again, and the batch finishes with the success message.
        assertEquals(1, received().size() - before);
        assertTrue(received().get(received().size() - 1).completed);
        assertEquals("2 of 2 uploaded", text(home, R.id.fragement_upload_tv_uploadedItem));
        assertEquals("Photos uploaded successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theMakeListFiltersAndItsPickFillsTheField() throws Exception {
        openUploadDetails(1);
        host.click(dialog(R.id.dialog_upload_rbNewQuote));
        host.click(dialog(R.id.dialog_upload_ivVehicleMake));
        Dialog makes = ShadowDialog.getLatestDialog();
        ListView list = makes.findViewById(R.id.operation_list_dialog_lvOperationList);
        // All eight makes stored at sign-in are listed.
        assertEquals(8, list.getCount());

        ((EditText) makes.findViewById(R.id.operation_list_dialog_etSearch)).setText("au");
        // The filtered count is polled, because the list changes after setText returns.
        host.until(() -> list.getCount() == 1);
        // Lower-case "au" matches a capitalized entry, so the filter ignores case.
        assertEquals("Audi", list.getItemAtPosition(0));
        // Picking the entry closes the list dialog and copies its text into the make field.
        list.performItemClick(null, 0, 0);
        host.settle();

        assertFalse(makes.isShowing());
        assertEquals("Audi", ((EditText) dialog(R.id.dialog_upload_actvVehicleMake)).getText().toString());
    }
}
