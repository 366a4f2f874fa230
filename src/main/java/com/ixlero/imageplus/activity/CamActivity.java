/*
 * Opens the camera and starts its preview when the screen comes to the front, and releases it when
 * the screen leaves, so the camera field is set only between onResume and onPause. A capture tap
 * calls takePicture, and the JPEG bytes come back in onPictureTaken. That method writes the bytes
 * to a file, adds the file to the media store and updates the last path and count, then either
 * restarts the preview or finishes. Done and single mode both end through finishWithResult.
 */
package com.ixlero.imageplus.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlero.imageplus.R;
import com.ixlero.imageplus.util.PreferenceUtils;
import com.ixlero.imageplus.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * In-app camera. Each photo is saved and added to the gallery. In continuous mode (the default)
 * it keeps capturing until Done; in single mode it returns after one photo. The result carries
 * the last photo's path (FILE_PATH) and the number taken (CAPTURED_PHOTOS_COUNT).
 */
public class CamActivity extends AppCompatActivity implements View.OnClickListener, Camera.PictureCallback {

    private Camera camera;
    private SurfaceView svPreview;
    private String lastFilePath;
    private int capturedPhotosCount = 0;
    /**
     * Set before takePicture and cleared in onPictureTaken, so taps while a picture is pending are
     * ignored instead of starting a second takePicture.
     */
    private boolean isCapturing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam);
        svPreview = findViewById(R.id.activity_cam_sv_preview);
        findViewById(R.id.activity_cam_bt_capture).setOnClickListener(this);
        findViewById(R.id.activity_cam_bt_done).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open returns null on a device without a back-facing camera, and the next line
            // then throws a NullPointerException; the RuntimeException catch absorbs it and any
            // failure of open itself, and onClick and onPause check for null.
            camera = Camera.open();
            camera.setPreviewDisplay(svPreview.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.stopPreview();
            // Releasing here frees the camera for other apps; clearing the field keeps taps from
            // reaching a released camera, and onResume opens a fresh one.
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_cam_bt_capture:
                if (camera != null && !isCapturing) {
                    isCapturing = true;
                    // Only the JPEG callback is passed; the shutter and raw callbacks are null.
                    camera.takePicture(null, null, this);
                }
                break;
            case R.id.activity_cam_bt_done:
                finishWithResult();
                break;
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Cleared first, so a later capture is still allowed when saving this one fails.
        isCapturing = false;
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        folder.mkdirs();
        // The millisecond time and the running count keep the names distinct among photos taken on
        // the same day.
        File file = new File(folder, "IMG_" + Utils.getCurrentDate() + "_" + System.currentTimeMillis() + "_" + capturedPhotosCount + ".jpg");
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            Utils.showSnackbarNonSticky(svPreview, e.getMessage(), true, this);
            // On a write error the photo is neither counted nor added to the media store.
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, file.length());
        // Adds the saved file to the gallery by its path, so the media store and apps reading it
        // can find the photo.
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        lastFilePath = file.getAbsolutePath();
        capturedPhotosCount++;

        String cameraMode = new PreferenceUtils(this).getString("KEY_CAMERA_MODE");
        // An empty preference counts as continuous, which makes continuous the default until the
        // setting is chosen; the preview is restarted because it stops after takePicture.
        if (TextUtils.isEmpty(cameraMode) || cameraMode.equals("camera_mode_continuous")) {
            camera.startPreview();
        } else {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // lastFilePath is still null when no photo was saved; Done right away returns a null
        // FILE_PATH and a count of 0.
        intent.putExtra("FILE_PATH", lastFilePath);
        intent.putExtra("CAPTURED_PHOTOS_COUNT", capturedPhotosCount);
        setResult(RESULT_OK, intent);
        finish();
    }
}
