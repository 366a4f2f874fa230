/*
 * Hosts one container that swaps between the camera roll, upload history and settings fragments,
 * driven by five image buttons whose enabled states are kept in step with the screen shown. On
 * create it starts the MediaObserver service and shows a fresh camera roll only once storage write
 * permission is held; otherwise it asks and retries in onRequestPermissionsResult. Photos come
 * from CamActivity through startActivityForResult, whose result sets the capture count and
 * disableAutoSelect before the roll is rebuilt. setNewCameraRollFragment keeps cameraRollFragment
 * pointing at the instance last placed, and isInPause, set in onPause, lets onResume reload the
 * roll only after a real pause.
 */
package com.ixlero.imageplus.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ixlero.imageplus.R;
import com.ixlero.imageplus.dialog.UploadDetailDialog;
import com.ixlero.imageplus.fragment.CameraRollFragment;
import com.ixlero.imageplus.fragment.SettingsFragment;
import com.ixlero.imageplus.fragment.UploadHistoryFragment;
import com.ixlero.imageplus.fragment.UploadImagesFragment;
import com.ixlero.imageplus.model.CameraRollModel;
import com.ixlero.imageplus.service.MediaObserver;
import com.ixlero.imageplus.util.PreferenceUtils;
import com.ixlero.imageplus.util.Utils;
import com.ixlero.imageplus.webservice.ImagePlusApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity hosting {@link CameraRollFragment}, {@link UploadHistoryFragment} and {@link SettingsFragment}
 */

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes tell apart the prompt or activity whose answer is coming back: the two
     * permission codes are matched in onRequestPermissionsResult, the others in onActivityResult.
     */
    private final int PERMISSION_REQUEST_WRITE_STORAGE_CODE = 100;
    private final int REQUESTCODE_OPEN_CAMERA = 101;
    private final int REQUESTCODE_OPEN_CAMERA_ACTIVITY = 103;
    private final int REQUESTCODE_PERMISSION_CAMERA = 102;
    private ImageView ivCameraRoll,
            ivHistory,
            ivTakePhoto,
            ivSetting,
            ivUpload;
    /**
     * Filled from CamActivity's "FILE_PATH" extra and read by the REQUESTCODE_OPEN_CAMERA branch
     * to find the file to scan.
     */
    private String imageFilePath;
    /**
     * Replaced through setNewCameraRollFragment each time a roll is shown; onBackPressed relies on
     * it being the instance now in the container.
     */
    public CameraRollFragment cameraRollFragment = new CameraRollFragment();
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds, starting at 0.
     */
    private long mLastClickTime = 0;
    private LinearLayout llParent;
    /**
     * Set in onPause and cleared in onResume or on a camera result, so onResume reloads only when
     * the activity was actually left.
     */
    private boolean isInPause = false;
    public ArrayList<CameraRollModel> arrayListImageSelected = new ArrayList<>();
    /**
     * Starts true; cleared only when CamActivity reports at least one captured photo, and set
     * again by the history and settings buttons or a zero count.
     */
    public boolean disableAutoSelect = true;
    public boolean isFirstAutoClicked = false;
    /**
     * Count from CamActivity's last result; 0 when the extra is absent.
     */
    public int totalCapturePhotos = 0;
    public int editPosition = -1;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // setContentView must come before the findViewById calls or they would return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        startService(new Intent(HomeActivity.this,MediaObserver.class));
        llParent = findViewById(R.id.activity_home_ll_parent);
        ivCameraRoll = findViewById(R.id.activity_home_iv_camera_roll);
        ivHistory = findViewById(R.id.activity_home_iv_history);
        ivTakePhoto = findViewById(R.id.activity_home_iv_takephoto);
        ivSetting = findViewById(R.id.activity_home_iv_setting);
        ivUpload = findViewById(R.id.activity_home_iv_upload);
        // The logo gets 80% of the screen width, adjusted in place before the first layout; for a
        // 1080 px wide screen, 1080 * 0.8 = 864 px.
        RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) findViewById(R.id.activity_home_iv_logo).getLayoutParams();
        params.width = (int) ((getResources().getDisplayMetrics().widthPixels)*0.8);
        Log.e(HomeActivity.class.getSimpleName(),""+ (getResources().getDisplayMetrics().widthPixels));
        ivTakePhoto.setOnClickListener(this);
        ivCameraRoll.setOnClickListener(this);
        ivHistory.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        ivUpload.setOnClickListener(this);
        // The camera roll is the starting screen, so its own button is off, and upload stays off
        // until enableDisableUpload(true).
        ivCameraRoll.setEnabled(false);
        ivUpload.setEnabled(false);

        // Without storage permission the container stays empty until the permission result grants
        // it.
        if (Utils.checkForPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Utils.replaceFragment(HomeActivity.this, setNewCameraRollFragment(), R.id.activity_home_container);
        } else {
            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_STORAGE_CODE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {

        // ignore repeated clicks within one second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        // The stamp moves only on accepted clicks: clicks at T, T+600 and T+1200 ms give accept,
        // reject (600 < 1000), accept (1200 measured from T).
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {

            // Each navigation case disables the button for the screen it shows and enables the
            // other two; the take photo and upload buttons are left as they are.
            case R.id.activity_home_iv_camera_roll:
                isFirstAutoClicked = false;
                Utils.replaceFragment(HomeActivity.this, setNewCameraRollFragment(), R.id.activity_home_container);
                ivCameraRoll.setEnabled(false);
                ivHistory.setEnabled(true);
                ivSetting.setEnabled(true);
                break;
            case R.id.activity_home_iv_history:
                // Leaving for history or settings resets disableAutoSelect to true, so a later
                // camera roll starts with it set.
                disableAutoSelect = true;
                isFirstAutoClicked = false;
                Utils.replaceFragment(HomeActivity.this, new UploadHistoryFragment(), R.id.activity_home_container);
                ivCameraRoll.setEnabled(true);
                ivHistory.setEnabled(false);
                ivSetting.setEnabled(true);
                break;
            case R.id.activity_home_iv_setting:
                disableAutoSelect = true;
                isFirstAutoClicked = false;
                Utils.replaceFragment(HomeActivity.this, new SettingsFragment(), R.id.activity_home_container);
                ivCameraRoll.setEnabled(true);
                ivHistory.setEnabled(true);
                ivSetting.setEnabled(false);
                break;

            case R.id.activity_home_iv_takephoto:

                // With camera permission the camera opens at once; otherwise the
                // REQUESTCODE_PERMISSION_CAMERA result opens it after a grant.
                if (Utils.checkForPermission(HomeActivity.this, Manifest.permission.CAMERA)) {
                    openCamera();
                } else {
                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.CAMERA}, REQUESTCODE_PERMISSION_CAMERA);
                }

                break;

            case R.id.activity_home_iv_upload:
                isFirstAutoClicked = false;
                // The selection is read from whatever CameraRollFragment sits in the container,
                // not from arrayListImageSelected; an empty container does nothing.
                CameraRollFragment cameraRollFragment = (CameraRollFragment) getFragmentManager().findFragmentById(R.id.activity_home_container);
                if (cameraRollFragment != null) {
                    UploadDetailDialog uploadDetailDialog = new UploadDetailDialog();
                    Bundle bundle = new Bundle();
                    // The selected images travel to the dialog as a parcelable list under the key
                    // from R.string.bundle_selected_image.
                    bundle.putParcelableArrayList(getString(R.string.bundle_selected_image), cameraRollFragment.getArrayListImageSelected());
                    uploadDetailDialog.setArguments(bundle);
                    uploadDetailDialog.show(getFragmentManager(), UploadDetailDialog.class.getSimpleName());
                }

                break;

        }
    }

    /**
     * Method to set new {@link CameraRollFragment}
     *
     * @return the new {@link CameraRollFragment}
     */
    public CameraRollFragment setNewCameraRollFragment() {
        // Keeps the field in step with the shown roll, so callers must actually place the returned
        // fragment in the container.
        cameraRollFragment = new CameraRollFragment();
        return cameraRollFragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case PERMISSION_REQUEST_WRITE_STORAGE_CODE:
                // An empty grantResults array, as when the prompt is cancelled, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utils.replaceFragment(HomeActivity.this, setNewCameraRollFragment(), R.id.activity_home_container);
                } else {
                    // On denial the container stays empty and only a message is shown; nothing
                    // retries the request.
                    Utils.showSnackbarNonSticky(llParent, getString(R.string.err_msg_permission_write_phone), true, HomeActivity.this);
                }
                break;
            case REQUESTCODE_PERMISSION_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Utils.showSnackbarNonSticky(llParent, getString(R.string.err_msg_permission_camera), true, HomeActivity.this);
                }
                break;
        }

    }

    /**
     * Method to return the ids of the selected images
     *
     * @return list of image ids
     */
    public ArrayList<String> getSelectedIds() {
        // Keeps the order of arrayListImageSelected, keeps duplicates, and returns an empty list
        // when nothing is selected.
        ArrayList<String> selectedIds = new ArrayList<>();
        for (CameraRollModel cameraRollModel : arrayListImageSelected) {
            selectedIds.add(cameraRollModel.getId());
        }
        return selectedIds;
    }

    /**
     * Method to open camera
     */
    private void openCamera() {
        // CamActivity is used rather than a system camera intent, and its result returns under
        // REQUESTCODE_OPEN_CAMERA_ACTIVITY.
        startActivityForResult(new Intent(getApplicationContext(), CamActivity.class), REQUESTCODE_OPEN_CAMERA_ACTIVITY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new roll is built so it shows the new photos; for example a count of 3 sets
        // disableAutoSelect to false, while 0 or a missing extra sets it to true.
        if (requestCode == REQUESTCODE_OPEN_CAMERA_ACTIVITY && resultCode == RESULT_OK) {
            isInPause = false;
            isFirstAutoClicked = false;
            imageFilePath = data.getStringExtra("FILE_PATH");
            totalCapturePhotos = data.getIntExtra("CAPTURED_PHOTOS_COUNT", 0);
            if (totalCapturePhotos > 0)
                disableAutoSelect = false;
            else
                disableAutoSelect = true;
            Utils.replaceFragment(HomeActivity.this, setNewCameraRollFragment(), R.id.activity_home_container);
        }

        // The file is scanned both by broadcast and through MediaScannerConnection; the roll is
        // rebuilt in the scan callback, once the media store knows the file.
        if (requestCode == REQUESTCODE_OPEN_CAMERA && resultCode == RESULT_OK) {
            isInPause = false;
            File file = new File(imageFilePath);
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                intent.setData(contentUri);
                sendBroadcast(intent);
                MediaScannerConnection.scanFile(HomeActivity.this, new String[]{imageFilePath}, new String[]{getMimeType(imageFilePath)},
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Utils.replaceFragment(HomeActivity.this, setNewCameraRollFragment(), R.id.activity_home_container);
                            }
                        }
                );
            }

            PreferenceUtils preferenceUtils = new PreferenceUtils(HomeActivity.this);
            // An empty mode or "camera_mode_continuous" reopens the camera straight away; any
            // other value stops after one shot.
            if(TextUtils.isEmpty(preferenceUtils.getString("KEY_CAMERA_MODE")) || preferenceUtils.getString("KEY_CAMERA_MODE").equals("camera_mode_continuous"))
                openCamera();
        }
    }

    /**
     * Method to return mimetype of file
     *
     * @param url image URI
     * @return mimetype of file
     */
    public static String getMimeType(String url) {
        String type = null;
        // For example "/x/a.jpg" gives "jpg" and then "image/jpeg"; an unknown extension leaves
        // the result null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first, so a second resume without a pause does not reload again.
        if (isInPause) {
            isInPause = false;
            Fragment fragment = getFragmentManager().findFragmentById(R.id.activity_home_container);
            if (fragment != null && fragment instanceof CameraRollFragment
                    && (ImagePlusApplication.isAnyChangeHappen || checkPermission(fragment))) {
                // A new instance reloads the grid, and only when a change was flagged or
                // checkPermission asks for a reload.
                Utils.replaceFragment(HomeActivity.this, setNewCameraRollFragment(), R.id.activity_home_container);
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {

        Fragment fragment = getFragmentManager().findFragmentById(R.id.activity_home_container);
        // In select mode, back leaves select mode through onSelectClick instead of closing; this
        // uses the cameraRollFragment field, relying on it being the fragment found in the
        // container.
        if (fragment instanceof CameraRollFragment && cameraRollFragment.isSelectableMode) {
            cameraRollFragment.onSelectClick();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Consumed by onResume to decide whether a reload check is needed.
        isInPause = true;
    }

    /**
     * Returns true when the camera roll has to be reloaded: its adapter is missing
     * or the storage permission is not granted.
     */
    protected boolean checkPermission(Fragment fragment) {
        return ((CameraRollFragment) fragment).cameraRollAdapter == null
                || !Utils.checkForPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Enables the upload button and disables the other buttons, or the reverse.
     */
    public void enableDisableUpload(boolean enableDisableUpload) {
        ivTakePhoto.setEnabled(!enableDisableUpload);
        ivCameraRoll.setEnabled(!enableDisableUpload);
        ivHistory.setEnabled(!enableDisableUpload);
        ivSetting.setEnabled(!enableDisableUpload);
        ivUpload.setEnabled(enableDisableUpload);
        // While UploadImagesFragment is shown the camera roll button stays enabled whatever the
        // argument, so that screen can always be left.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.activity_home_container);
        if (fragment instanceof UploadImagesFragment) {
            ivCameraRoll.setEnabled(true);
        }
    }

    /**
     * Sets the camera roll button state and enables the settings button.
     */
    public void enableDisableCameraRoll(boolean enableDisableCameraRoll) {
        // The settings button is enabled in either case, so only the camera roll button follows
        // the argument.
        ivCameraRoll.setEnabled(enableDisableCameraRoll);
        ivSetting.setEnabled(true);
    }

    /**
     * Disables the history button.
     */
    public void disableHistory() {
        ivHistory.setEnabled(false);
    }

    /**
     * Disables all navigation buttons.
     */
    public void disableAll() {
        ivTakePhoto.setEnabled(false);
        ivCameraRoll.setEnabled(false);
        ivHistory.setEnabled(false);
        ivSetting.setEnabled(false);
        ivUpload.setEnabled(false);
    }

    /**
     * Root layout of the screen, also used here as the anchor for snackbar messages.
     */
    public View getParentView() {
        return llParent;
    }
}
