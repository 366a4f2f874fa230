/*
 * Uploads one camera-roll image and records the server's reply. executeService builds the upload
 * URL, then generateRequestBody reads the upload size from preferences and decodes the image,
 * rotated by rotateImage when EXIF asks for it. It shrinks the image with scaleBitmap, may stamp
 * the time on it, writes a JPEG to a cache file and wraps that file in a progress-reporting body.
 * WSUtils posts the body and parseJSON fills success, code and message. The context must be an
 * Activity, because the progress listener casts it to run adapter refreshes on the UI thread.
 */
package com.ixlero.imageplus.webservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.ixlero.imageplus.R;
import com.ixlero.imageplus.adapter.UploadImageAdapter;
import com.ixlero.imageplus.model.CameraRollModel;
import com.ixlero.imageplus.util.PreferenceUtils;
import com.ixlero.imageplus.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class WSImageUpload {

    /**
     * The Constant TAG.
     */
    private static final String TAG = WSImageUpload.class.getSimpleName();

    /**
     * Read by the progress listener when each callback fires rather than captured, so callbacks
     * refresh the adapter passed by the latest executeService call.
     */
    private UploadImageAdapter uploadImageAdapter;
    /**
     * The success.
     */
    private boolean success;

    /**
     * The message.
     */
    private String message;

    /**
     * The code.
     */
    private int code;

    /**
     * The context.
     */
    private Context context;

    /**
     * The is error.
     */
    private boolean isError = true;

    /**
     * The msg.
     */
    private String msg = "";

    private PreferenceUtils preferenceUtils;

    /**
     * Upload bounds taken from preferences on each generateRequestBody call; they stay 0 until
     * then.
     */
    private int uploadImageWidth = 0, uploadImageHeight = 0;

    /**
     * Instantiates a new WS upload image.
     *
     * @param context the context
     */
    public WSImageUpload(Context context) {
        this.context = context;
        preferenceUtils = new PreferenceUtils(context);
    }

    /**
     * Checks if is success.
     *
     * @return true, if is success
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Gets the message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets the code.
     *
     * @return the code
     */
    public int getCode() {
        return code;
    }

    /**
     * Checks if is error.
     *
     * @return true, if is error
     */
    public boolean isError() {
        return isError;
    }

    /**
     * Gets the msg.
     *
     * @return the msg
     */
    public String getMsg() {
        return msg;
    }

    /**
     * Execute service.
     *
     * @param uploadImageAdapter the upload image adapter
     * @param cameraRollModel    the camera roll model
     * @param clientHash         the client hash
     */
    public void executeService(UploadImageAdapter uploadImageAdapter, CameraRollModel cameraRollModel, String clientHash, String field, String value, Boolean isLastUpload) {
        // Assigned before generateRequestBody runs so progress callbacks never see a missing
        // adapter.
        this.uploadImageAdapter = uploadImageAdapter;
        String strURL = generateURL(clientHash, field, value, isLastUpload);

        WSUtils wsUtils = new WSUtils();
        String strResponse = wsUtils.postUploadUserProfilePhotosInMultiPart(context, strURL, generateRequestBody(cameraRollModel));
        // On an empty or unparsable response parseJSON changes nothing, so a reused instance keeps
        // the previous call's success, code and message.
        parseJSON(strResponse);
    }

    /**
     * Generate url.
     *
     * @param clientHash the client hash
     * @return the string
     */
    private String generateURL(String clientHash, String field, String value, Boolean isLastUpload) {
        // Field and value are URI-encoded but the client hash is appended as given; completed=1 is
        // added only for the last upload.
        if (isLastUpload) {
            return ImagePlusApplication.getLoginURL() + "uploadImage&client_hash=" + clientHash + "&field=" + Uri.encode(field) + "&value=" + Uri.encode(value) + "&completed=1";
        } else {
            return ImagePlusApplication.getLoginURL() + "uploadImage&client_hash=" + clientHash + "&field=" + Uri.encode(field) + "&value=" + Uri.encode(value);
        }
    }

    /**
     * Generate json.
     *
     * @param cameraRollModel the camera roll model
     * @return the request body
     */
    private RequestBody generateRequestBody(final CameraRollModel cameraRollModel) {
        try {
            // The preference holds width and height joined by "*", for example "1600*1200" giving
            // 1600 and 1200; a missing or malformed value throws, and the catch below makes the
            // method return null.
            String strUploadResolution = preferenceUtils.getString("KEY_UPLOAD_RESOLUTION");
            String[] arrResolution = strUploadResolution.split("\\*");
            uploadImageWidth = Integer.parseInt(arrResolution[0].trim());
            uploadImageHeight = Integer.parseInt(arrResolution[1].trim());

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Gives a half-size rotated bitmap only for EXIF orientations 3, 6 and 8; otherwise
            // null, and the file is decoded at full size.
            Bitmap bitmap = rotateImage(cameraRollModel.getPath());
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(cameraRollModel.getPath(), options);
            }

            // scaleBitmap bounds only the longer side by the width, so with "1600*1200" a 1600 by
            // 1600 image enters here because its height exceeds 1200, yet comes back unchanged.
            if (bitmap.getWidth() > uploadImageWidth || bitmap.getHeight() > uploadImageHeight) {
                bitmap = scaleBitmap(bitmap, uploadImageWidth, uploadImageHeight);
            }

            // The same file name is reused on every call; createNewFile does nothing if it exists
            // and the stream below truncates it.
            File file = new File(this.context.getExternalCacheDir().getAbsolutePath() + File.separatorChar + this.context.getString(R.string.file_temp));
            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file.getPath());
            // The time stamp is drawn only when this preference equals 1.
            if (preferenceUtils.getInt("KEY_FLASH_MODE") == 1) {
                // Stamp the current time in the lower-left corner
                // A decoded file is immutable, and a Canvas needs a mutable bitmap
                Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(mutableBitmap);
                Paint paint = new Paint();
                Paint.FontMetrics fm = new Paint.FontMetrics();
                paint.setColor(Color.BLACK);
                paint.setTextSize(25);
                paint.getFontMetrics(fm);
                // The black box spans x from 5 to the text width plus 15 and y from height minus
                // 70 to height minus 25; the white text starts at x 10 with its baseline at height
                // minus 40, inside the box.
                float left = 5;
                float right = left + paint.measureText(Utils.getCurrentTimeStamp()) + 10;
                float top = mutableBitmap.getHeight() - 65 - 5;
                float bottom = top + 40 + 5;
                canvas.drawRect(left, top, right, bottom, paint);
                paint.setColor(Color.WHITE);
                canvas.drawText(Utils.getCurrentTimeStamp(), 10, mutableBitmap.getHeight() - 40, paint);
                bitmap = mutableBitmap;
            }

            // JPEG at quality 95 is what gets uploaded, not the source file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);

            fos.flush();
            fos.close();

            // No media type is attached to the file body.
            RequestBody requestBody = RequestBody.create(null, file);
            return new ProgressRequestBody(requestBody, new ProgressRequestBody.Listener() {
                @Override
                public void onProgress(int percentage) {
                    // A reported 100 is stored as 99, so this listener never marks the model as
                    // fully uploaded.
                    cameraRollModel.setUploadProgress((byte) (percentage == 100 ? 99 : percentage));
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadImageAdapter.notifyDataSetChanged();
                        }
                    });
                    Log.e("Percentage", "" + percentage);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a new bitmap only when EXIF calls for a non-zero rotation and the file decodes; any
     * other outcome, including an IOException reading EXIF, yields null.
     */
    private Bitmap rotateImage(String strImagePath) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(strImagePath);
            String strOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

            int imageOrientation = -1;
            // A missing orientation tag becomes "" and falls to the default, as does any value
            // other than 0, 1, 3, 6 or 8.
            switch (strOrientation == null ? "" : strOrientation) {
                case "0":
                    imageOrientation = 0;
                    break;

                case "1":
                    imageOrientation = 1;
                    break;

                case "3":
                    imageOrientation = 2;
                    break;

                case "6":
                    imageOrientation = 3;
                    break;

                case "8":
                    imageOrientation = 4;
                    break;

                default:
                    imageOrientation = -1;
                    break;
            }

            // Internal codes map to degrees: 2 (EXIF 3) to 180, 3 (EXIF 6) to 90, 4 (EXIF 8) to
            // 270; codes 0, 1 and -1 keep rotate at 0.
            switch (imageOrientation) {
                case 0:
                    rotate = 0;
                    break;

                case 1:
                    rotate = 0;
                    break;

                case 2:
                    rotate = 180;
                    break;

                case 3:
                    rotate = 90;
                    break;

                case 4:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (rotate != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half size per side, so 4000 by 3000 becomes 2000 by 1500, and a 90-degree
            // turn gives 1500 by 2000.
            options.inSampleSize = 2;
            Bitmap src = BitmapFactory.decodeFile(strImagePath, options);
            if (src != null) {
                int w = src.getWidth();
                int h = src.getHeight();
                Matrix mtx = new Matrix();
                // createBitmap applies the rotation to the whole source and sizes the result to
                // fit, with filtering enabled.
                mtx.postRotate(rotate);
                // Rotating Bitmap
                return Bitmap.createBitmap(src, 0, 0, w, h, mtx, true);
            }
        }
        return null;
    }

    /**
     * Parses the json.
     *
     * @param strResponse the JSON
     */
    private void parseJSON(String strResponse) {
        if (strResponse != null && strResponse.trim().length() > 0) {
            try {
                JSONObject jsonResponse = new JSONObject(strResponse);
                if (jsonResponse.length() > 0) {
                    // optInt yields 0 for a missing key, so a reply lacking code or result counts
                    // as failure.
                    code = jsonResponse.optInt("code");
                    int result = jsonResponse.optInt("result");
                    success = code == 1 && result == 1;
                    message = jsonResponse.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The longer side becomes wantedWidth and the other keeps the aspect ratio. For example, 3000
     * wide by 4000 high with wantedWidth 1600 gives 1200 by 1600. A longer side within
     * wantedWidth is not enlarged.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        int inWidth = bitmap.getWidth();
        int inHeight = bitmap.getHeight();
        int w = 0;
        int h = 0;
        if (Math.max(inWidth, inHeight) <= wantedWidth) {
            return bitmap;
        }

        // Results are truncated to int: 1000 wide by 3000 high with 1600 gives 533 by 1600.
        if (inHeight > inWidth) {
            h = wantedWidth;
            w = (int) (((float) inWidth / (float) inHeight) * wantedWidth);
        } else {
            w = wantedWidth;
            h = (int) (((float) inHeight / (float) inWidth) * wantedWidth);
        }
        // Filtering is off, so pixels are sampled without smoothing.
        return Bitmap.createScaledBitmap(bitmap, w, h, false);
    }
}
