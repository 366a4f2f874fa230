/*
 * Uploads a list of selected camera-roll images one at a time, saves a local PNG copy of each, and
 * for a new quote sends the job details as XML. initView reads the arguments and the upload
 * resolution, then starts a status check. Only a successful check calls startUpload, which begins
 * a chain: each AsyncImageUpload, once it finishes, calls uploadImage for the next unfinished
 * image. The chain shares the image list, imagesCount, the parent row id and the cancel button
 * text, which switches between cancel and try again. When every image reaches progress 100, the
 * finish dialog appears either directly or, for a new quote, after AsyncSendXmlFile succeeds.
 */
package com.ixlero.imageplus.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.imageplus.R;
import com.ixlero.imageplus.activity.HomeActivity;
import com.ixlero.imageplus.adapter.UploadImageAdapter;
import com.ixlero.imageplus.common.SpacingDecoration;
import com.ixlero.imageplus.model.CameraRollModel;
import com.ixlero.imageplus.sqlite.DatabaseHelper;
import com.ixlero.imageplus.util.PreferenceUtils;
import com.ixlero.imageplus.util.Utils;
import com.ixlero.imageplus.webservice.WSImageUpload;
import com.ixlero.imageplus.webservice.WSSendXml;
import com.ixlero.imageplus.webservice.WSStatusCheck;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class UploadImagesFragment extends BaseFragment {

    /**
     * tvCancel serves as both the cancel and the retry button, and its current text decides which
     * branch onClick takes.
     */
    private TextView tvCancel,tvTotalUploaded;
    private AsyncCheckStatus asyncCheckStatus;
    /**
     * Loading dialog of AsyncCheckStatus, which onStop dismisses.
     */
    private ProgressDialog progressDialog;
    private PreferenceUtils preferenceUtils;
    /**
     * Images from the arguments; an image counts as done when its upload progress is 100, which is
     * what uploadImage and isAllUploaded test.
     */
    private ArrayList<CameraRollModel> arrayListImages;
    private AsyncImageUpload asyncImageUpload;
    private DatabaseHelper databaseHelper;
    /**
     * Row id from insertIntoParent; 0 means no parent row exists yet, so the first successful
     * upload creates it and later ones reuse it.
     */
    private long parentID = 0;
    /**
     * Time of the last accepted click, used by onClick to drop clicks that come within 1000 ms.
     */
    private long mLastClickTime = 0;
    private UploadImageAdapter uploadImageAdapter;
    /**
     * Parsed from the stored resolution in initView; both values decide whether the local copy is
     * scaled, but scaleBitmap itself only uses the width.
     */
    private int uploadImageWidth = 0,uploadImageHeight = 0;
    /**
     * showFinishDialog records a finish that arrived while the fragment was not resumed, so
     * onResume can show the dialog later; isNewQuote routes the finish through the XML upload
     * instead.
     */
    private boolean showFinishDialog = false,isNewQuote;
    /**
     * Count of images sent with the last-image flag false; once it reaches the list size minus
     * one, the next upload is sent with the flag true.
     */
    private int imagesCount = 0;
    private Bundle bundle;
    /**
     * Job fields read from the arguments with empty-string defaults and written into the XML by
     * createXmlFile.
     */
    private String type,customerName,customerMobile,vehicleMake,vehicleModel,regoPlate,notes;
    private AsyncSendXmlFile asyncSendXmlFile;

    @Override
    public void trackScreen() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upload, container, false);
    }

    @Override
    public void initView(View view) {
        preferenceUtils = new PreferenceUtils(getActivity());
        bundle = getArguments();

        tvTotalUploaded = view.findViewById(R.id.fragement_upload_tv_uploadedItem);
        tvCancel = view.findViewById(R.id.fragment_upload_tv_cancel);
        TextView tvNumber = view.findViewById(R.id.fragment_upload_tv_number);
        RecyclerView rvImages = view.findViewById(R.id.fragment_upload_rv_Images);

        // Without arguments nothing is set up, and no status check or upload ever starts.
        if (bundle != null){
            arrayListImages = bundle.getParcelableArrayList("bundle_selected_image");

            // A new job shows the rego plate label; any other type shows the type text itself
            // before the value.
            if(bundle.getString(getString(R.string.bundle_type)).equals(getString(R.string.field_new))) {
                tvNumber.setText(getString(R.string.str_rego_plate) + ' ' + bundle.getString(getString(R.string.bundle_value)));
            } else {
                tvNumber.setText(bundle.getString(getString(R.string.bundle_type)) + ' ' + bundle.getString(getString(R.string.bundle_value)));
            }

            // Resolution is stored as "width*height"
            String resolution = preferenceUtils.getString("KEY_UPLOAD_RESOLUTION");
            // For example, "1280*720" splits on the literal asterisk into 1280 and 720 after
            // trimming.
            String[] arrayRes = resolution.split("\\*");

            uploadImageWidth = Integer.parseInt(arrayRes[0].trim());
            uploadImageHeight = Integer.parseInt(arrayRes[1].trim());

            // Thumbnails are laid out in three columns with equal spacing.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),3);

            rvImages.setHasFixedSize(true);
            rvImages.setLayoutManager(gridLayoutManager);

            int spanSpace = getResources().getDimensionPixelSize(R.dimen._10sdp);
            rvImages.addItemDecoration(new SpacingDecoration(spanSpace,spanSpace,false));

            uploadImageAdapter = new UploadImageAdapter(getActivity(),arrayListImages);
            rvImages.setAdapter(uploadImageAdapter);

            // The upload starts only after this check succeeds; see AsyncCheckStatus.
            statusCheck(preferenceUtils.getString("KEY_CLIENT_HASH"));

            // The check's result is delivered on the main thread after initView returns, so these
            // fields are set before startUpload reads them.
            isNewQuote = bundle.getBoolean(getString(R.string.bundle_is_new_quote));
            customerName = bundle.getString(getString(R.string.bundle_customer_name),"");
            customerMobile = bundle.getString(getString(R.string.bundle_customer_mobile),"");
            vehicleMake = bundle.getString(getString(R.string.bundle_vehicle_make),"");
            vehicleModel = bundle.getString(getString(R.string.bundle_vehicle_model),"");
            regoPlate = bundle.getString(getString(R.string.bundle_rego_plate),"");
            notes = bundle.getString(getString(R.string.bundle_notes),"");
            type = bundle.getString(getString(R.string.bundle_type),"");
        }
    }

    /**
     * Called once the status check succeeds. It locks the activity's controls, wires the cancel
     * button, sets the counter to "0 of N" and starts uploading from position 0.
     */
    private void startUpload(){

        ((HomeActivity)getActivity()).disableAll();

        // databaseHelper must exist before the first upload finishes, because onPostExecute
        // inserts rows through it.
        databaseHelper = new DatabaseHelper(getActivity());

        // The listener is attached only here, so the button does nothing until the status check
        // has succeeded.
        tvCancel.setOnClickListener(this);
        tvTotalUploaded.setText("0 of " + arrayListImages.size() + " " + getString(R.string.str_uploaded));
        uploadImage(0);
    }

    /**
     * currentImagePos is 0-based here, but imageUpload receives the position after it and after
     * any finished images that follow. So the task holds the 1-based count of images processed so
     * far, and the chain ends when that count equals the list size.
     */
    private void uploadImage(int currentImagePos){

        CameraRollModel cameraRollModel = arrayListImages.get(currentImagePos);

        // Images already at 100 are skipped by recursing to the next position.
        if (cameraRollModel.getUploadProgress() != 100) {
            cameraRollModel.setCancelled(false);
            int nextImagePos = currentImagePos + 1;
            // Example: in a list of 4 where index 2 is finished, starting from position 1 the loop
            // steps past index 2 and passes 3, so the counter will read 3 of 4 after this upload.
            while (nextImagePos < arrayListImages.size() && arrayListImages.get(nextImagePos).getUploadProgress() == 100) {
                nextImagePos++;
            }
            imageUpload(cameraRollModel, nextImagePos, preferenceUtils.getString("KEY_CLIENT_HASH"), type, bundle.getString(getString(R.string.bundle_value)));
        } else {
            uploadImage(currentImagePos + 1);
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        // Only the status check's dialog is held in this field, so only that dialog is dismissed
        // here.
        Utils.dismissProgressDialog(progressDialog);
    }

    /**
     * Returns a rotated bitmap only when the EXIF orientation needs a turn (3, 6, 8 map to 180,
     * 90, 270 degrees). It returns null for no rotation, a missing tag or a failed decode, and the
     * caller then decodes the file itself. The file at imagePath is left as it is.
     */
    private Bitmap rotateImage(String imagePath){
        // Orientation values not listed below, such as the mirrored ones, leave rotation at 0, so
        // the method returns null.
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (orientation != null) {
                switch (orientation) {
                    case "0":
                    case "1":
                        rotation = 0;
                        break;

                    case "3":
                        rotation = 180;
                        break;

                    case "6":
                        rotation = 90;
                        break;

                    case "8":
                        rotation = 270;
                        break;
                }
            }
        } catch (IOException e) {
            // A failed EXIF read leaves rotation at 0, so the method returns null.
            e.printStackTrace();
        }
        if (rotation != 0){
            BitmapFactory.Options options=new BitmapFactory.Options();
            // The rotated copy is decoded at about half width and half height, for example
            // 4000x3000 becomes 2000x1500.
            options.inSampleSize = 2;
            Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);

            if (bmp != null){
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);

                // A rotation of 90 or 270 swaps the sides, so 2000x1500 becomes 1500x2000; the
                // filter flag smooths the result.
                return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }
        }
        return null;
    }

    /**
     * The longer side becomes maxWidth and the other side keeps the aspect ratio; maxHeight does
     * not enter the result. For example, 4000x3000 with maxWidth 1280 gives ratio 0.75, so
     * 1280x960. Portrait 3000x4000 gives 960x1280. A longer side within maxWidth is not enlarged.
     */
    public Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        if (Math.max(width, height) <= maxWidth) {
            return bm;
        }
        if (height > width) {
            float ratio = (float) width / height;
            width = (int) (maxWidth * ratio);
            height = maxWidth;
        } else {
            float ratio = (float) height / width;
            height = (int) (maxWidth * ratio);
            width = maxWidth;
        }
        // Filtering is off, so the scaled pixels are sampled without smoothing.
        return Bitmap.createScaledBitmap(bm, width, height, false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Clicks within one second of the last accepted click are dropped, so a double tap cannot
        // cancel and then retry back to back.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()){
            case R.id.fragment_upload_tv_cancel:

                // The button text holds the state: try again means a stopped run that should
                // restart, and any other text means a run in progress that should stop.
                if (tvCancel.getText().toString().equalsIgnoreCase(getString(R.string.str_try_again))) {
                    ((HomeActivity)getActivity()).disableAll();
                    tvCancel.setText(getString(R.string.str_cancel));
                    // Only the unfinished images are sent again, so the last of them is the final one
                    imagesCount = 0;
                    for (CameraRollModel cameraRollModel : arrayListImages) {
                        if (cameraRollModel.getUploadProgress() == 100) imagesCount++;
                    }
                    // Restarting from 0 is enough, because uploadImage skips images already at
                    // 100.
                    uploadImage(0);
                } else {
                    ((HomeActivity)getActivity()).enableDisableUpload(false);
                    // Setting this text is what lets the next click take the retry branch.
                    tvCancel.setText(getString(R.string.str_try_again));

                    // A cancelled task does not call uploadImage for the next image, so cancelling
                    // it ends the chain.
                    if(asyncImageUpload != null && asyncImageUpload.getStatus() == AsyncTask.Status.RUNNING) {
                        asyncImageUpload.cancel(true);
                    }

                    for (CameraRollModel cameraRollModel : arrayListImages){
                        // Finished images keep their state, and every unfinished image is flagged
                        // as cancelled so the adapter can mark it.
                        cameraRollModel.setCancelled(cameraRollModel.getUploadProgress() != 100);
                    }
                    uploadImageAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Runs a pending task, or creates a new one when there is none or the last one finished. A
     * check that is already running is left alone, so two checks never run at once.
     */
    private void statusCheck(String clientHash){
        if (Utils.isNetworkAvailable(getActivity())){
            if (asyncCheckStatus != null && asyncCheckStatus.getStatus() == AsyncTask.Status.PENDING){
                asyncCheckStatus.execute(clientHash);
            } else if (asyncCheckStatus == null || asyncCheckStatus.getStatus() == AsyncTask.Status.FINISHED) {
                asyncCheckStatus = new AsyncCheckStatus();
                asyncCheckStatus.execute(clientHash);
            }
        } else {
            // When offline no check runs, so this call never reaches startUpload.
            Utils.showSnackbarNonSticky(((HomeActivity)getActivity()).getParentView(), getString(R.string.msg_no_internet), true, getActivity());
        }
    }

    /**
     * currentImagePos is the next position computed by uploadImage, not the index of
     * cameraRollModel.
     */
    private void imageUpload(CameraRollModel cameraRollModel,int currentImagePos,String clientHash,String type,String value){
        String valueType;

        // The new type must match exactly, the estimate and job labels match ignoring case, and
        // every other type is sent as rego.
        if(type.equals(getString(R.string.field_new))) {
            valueType = getString(R.string.field_new);
        } else if(type.equalsIgnoreCase(getString(R.string.str_est_num))) {
            valueType = getString(R.string.field_estnum);
        } else if(type.equalsIgnoreCase(getString(R.string.str_job_num))) {
            valueType = getString(R.string.field_jobnum);
        } else {
            valueType = getString(R.string.field_rego);
        }

        // A new task is created for each image because an AsyncTask can execute only once; the
        // field holds the latest task so onClick and onDestroyView can cancel it.
        asyncImageUpload = new AsyncImageUpload();
        asyncImageUpload.setCameraRollModel(cameraRollModel, currentImagePos);
        asyncImageUpload.execute(clientHash, valueType, value);
    }

    /**
     * Also returns true for an empty list, since no item is below 100.
     */
    private boolean isAllUploaded(){
        for (int i = 0;i < arrayListImages.size();i++){
            if (arrayListImages.get(i).getUploadProgress() < 100){
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling a running task stops its onPostExecute from running against this destroyed
        // view.
        if(asyncImageUpload != null && asyncImageUpload.getStatus() == AsyncTask.Status.RUNNING) {
            asyncImageUpload.cancel(true);
        }

        if(asyncCheckStatus != null && asyncCheckStatus.getStatus() == AsyncTask.Status.RUNNING) {
            asyncCheckStatus.cancel(true);
        }
    }

    /**
     * Clears the activity's selection list, then shows a dialog that can only be closed with OK,
     * which replaces this fragment with the upload history.
     */
    private void showFinishDialog() {
        ((HomeActivity)getActivity()).arrayListImageSelected.clear();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(getString(R.string.msg_image_uploaded_seccessfully));
        alertDialog.setCancelable(false);
        alertDialog.setNeutralButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Utils.replaceFragment(getActivity(), new UploadHistoryFragment(), R.id.activity_home_container);
            }
        });
        alertDialog.show();
    }

    /**
     * Writes the job fields into a standalone UTF-8 document with a JobDetails root that has one
     * child element per field, then sends it with the rego plate as the value.
     */
    private void createXmlFile() {

        StringWriter stringWriter = new StringWriter();
        XmlSerializer xmlSerializer;
        try {
            xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "JobDetails");
            xmlSerializer.startTag("", "Customer").text(customerName).endTag("", "Customer");
            xmlSerializer.startTag("", "Mobile").text(customerMobile).endTag("", "Mobile");
            xmlSerializer.startTag("", "VehicleMake").text(vehicleMake).endTag("", "VehicleMake");
            xmlSerializer.startTag("", "VehicleModel").text(vehicleModel).endTag("", "VehicleModel");
            xmlSerializer.startTag("", "Rego").text(regoPlate).endTag("", "Rego");
            xmlSerializer.startTag("", "Notes").text(notes).endTag("", "Notes");
            xmlSerializer.endTag("", "JobDetails");
            xmlSerializer.endDocument();

            // Arguments are matched by position: the literal "1" fills the parameter named xml,
            // and the serialized document fills jobDetails.
            sendXmlFile(preferenceUtils.getString("KEY_CLIENT_HASH"),type,regoPlate,"1",stringWriter.toString());

        } catch (Exception e) {
            // A failure while building the document skips sendXmlFile, so no finish dialog
            // follows.
            e.getStackTrace();
        }
    }

    /**
     * Uses the same guard as statusCheck, so a send that is already running is not started again.
     */
    private void sendXmlFile(String clientHash, String type, String value, String xml, String jobDetails){
        if (Utils.isNetworkAvailable(getActivity())){
            if (asyncSendXmlFile != null && asyncSendXmlFile.getStatus() == AsyncTask.Status.PENDING){
                asyncSendXmlFile.execute(clientHash, type, value, xml, jobDetails);
            } else if (asyncSendXmlFile == null || asyncSendXmlFile.getStatus() == AsyncTask.Status.FINISHED) {
                asyncSendXmlFile = new AsyncSendXmlFile();
                asyncSendXmlFile.execute(clientHash, type, value, xml, jobDetails);
            }
        } else {
            Utils.showSnackbarNonSticky(((HomeActivity)getActivity()).getParentView(), getString(R.string.msg_no_internet), true, getActivity());
        }
    }

    private class AsyncSendXmlFile extends AsyncTask<String, Void, String>{

        private WSSendXml wsSendXml;
        /**
         * This field hides the fragment's progressDialog, so onStop does not dismiss this dialog.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wsSendXml = new WSSendXml(getActivity());
            progressDialog = Utils.showProgressDialog(getActivity(), getString(R.string.msg_loading), false);
        }

        @Override
        protected String doInBackground(String... strings) {
            // onPostExecute reads the outcome from wsSendXml, so the return value carries nothing.
            wsSendXml.executeService(strings[0], strings[1], strings[2], strings[3], strings[4]);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Utils.dismissProgressDialog(progressDialog);

            if (wsSendXml.isSuccess()){
                // The fragment is looked up by tag to test whether it is resumed; if it is in the
                // background, the flag defers the dialog to onResume.
                UploadImagesFragment uploadImagesFragment = (UploadImagesFragment) getFragmentManager().findFragmentByTag(UploadImagesFragment.class.getSimpleName());
                if (isAdded() && uploadImagesFragment.isResumed()){
                    showFinishDialog();
                } else {
                    showFinishDialog = true;
                }
            } else {
                // On failure the service's message is shown and no finish dialog appears.
                Utils.showSnackbarNonSticky(getView(), wsSendXml.getMessage(), true, getActivity());
            }
        }
    }

    /**
     * Uploads one image in the background, then on the main thread marks it done, saves a local
     * copy and decides whether to continue the chain, offer try again or finish.
     */
    private class AsyncImageUpload extends AsyncTask<String, Void, Void> {

        private WSImageUpload wsImageUpload;
        private CameraRollModel cameraRollModel;
        /**
         * Position after this image and after any finished ones that follow it; used for the
         * counter text and as the start of the next uploadImage call.
         */
        private int currentImagePos;

        void setCameraRollModel(CameraRollModel cameraRollModel, int currentImagePos){
            this.cameraRollModel = cameraRollModel;
            this.currentImagePos = currentImagePos;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {

            try {
                wsImageUpload = new WSImageUpload(getActivity());

                // Example with 3 images: the first two are sent with false and raise imagesCount
                // to 2, and since 3 - 1 equals 2, the third is sent with true.
                if (arrayListImages.size() == 1 || arrayListImages.size() - 1 == imagesCount) {
                    wsImageUpload.executeService(uploadImageAdapter, cameraRollModel, strings[0], strings[1], strings[2], true);
                } else {
                    imagesCount++;
                    wsImageUpload.executeService(uploadImageAdapter, cameraRollModel, strings[0], strings[1], strings[2], false);
                }

            } catch (Exception e) {
                // Each task starts with wsImageUpload null, so if the constructor throws,
                // onPostExecute takes the failure branch.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (!isCancelled()) {

                if (wsImageUpload != null && wsImageUpload.isSuccess()){

                    cameraRollModel.setUploadProgress((byte)100);
                    uploadImageAdapter.notifyDataSetChanged();
                    // With 3 unfinished images the tasks hold positions 1, 2 and 3, so the text
                    // reads 1 of 3 through 3 of 3.
                    tvTotalUploaded.setText(currentImagePos + " of " + arrayListImages.size() + " " + getString(R.string.str_uploaded));

                    // After the last image the cancel button is hidden, unless a failure elsewhere
                    // in the list switches its text to "try again" below.
                    if (currentImagePos == arrayListImages.size() && isAllUploaded()){
                        tvCancel.setVisibility(View.INVISIBLE);
                    }

                    // Local copies go into a folder named by a string resource under external
                    // storage, and mkdirs creates it on first use.
                    File file = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.hidden_folder_name));
                    if (!file.exists()){
                        file.mkdirs();
                    }

                    if (parentID == 0) {
                        // For a new job the parent row stores the rego plate label, otherwise the
                        // type text, matching the label shown in initView.
                        if (bundle.getString(getString(R.string.bundle_type)).equals(getString(R.string.field_new))) {
                            parentID = databaseHelper.insertIntoParent(preferenceUtils.getString("KEY_CLIENT_ID"), preferenceUtils.getString("KEY_CLIENT_HASH"),
                                    getString(R.string.str_rego_plate), bundle.getString(getString(R.string.bundle_value)), Utils.getCurrentDate(), Utils.getCurrentTime());
                        } else {
                            parentID = databaseHelper.insertIntoParent(preferenceUtils.getString("KEY_CLIENT_ID"), preferenceUtils.getString("KEY_CLIENT_HASH"),
                                    bundle.getString(getString(R.string.bundle_type)), bundle.getString(getString(R.string.bundle_value)), Utils.getCurrentDate(), Utils.getCurrentTime());
                        }
                    }

                    // While parentID is still 0, no local copy and no child row is written for
                    // this image.
                    if (parentID != 0){
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap bitmap = rotateImage(cameraRollModel.getPath());
                        Bitmap tempBitmap;

                        // An image that needs no rotation is decoded at full size with default
                        // options.
                        if (bitmap == null){
                            tempBitmap = BitmapFactory.decodeFile(cameraRollModel.getPath(), options);
                        } else {
                            tempBitmap = bitmap;
                        }

                        // scaleBitmap compares only the longer side with uploadImageWidth. With
                        // 1280*720, for example, a 1000x1000 image passes this test but comes back
                        // unchanged.
                        if (tempBitmap.getWidth() > uploadImageWidth || tempBitmap.getHeight() > uploadImageHeight){
                            tempBitmap = scaleBitmap(tempBitmap, uploadImageWidth, uploadImageHeight);
                        }

                        // The rotated bitmap, or else the file decoded again at full size.
                        // extractThumbnail scales and centre-crops it to the dimensions of the
                        // scaled bitmap above.
                        Bitmap originalBitmap = bitmap != null ? bitmap : BitmapFactory.decodeFile(cameraRollModel.getPath());
                        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(originalBitmap, tempBitmap.getWidth(), tempBitmap.getHeight());

                        // The file name is the current time in milliseconds followed by the PNG
                        // extension resource.
                        String finalPath = file.getAbsolutePath() + File.separator + System.currentTimeMillis() + getString(R.string.file_extension_png);
                        File pngFile = new File(finalPath);

                        try {
                            pngFile.createNewFile();
                            FileOutputStream fOut = new FileOutputStream(pngFile.getPath());
                            // PNG is lossless, so the quality value of 100 has no effect.
                            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                            fOut.flush();
                            fOut.close();

                            // The child row links the saved file to the parent row; an IOException
                            // skips it, leaving no row for that image.
                            databaseHelper.insertIntoChild((int) parentID, pngFile.getPath(), Utils.getCurrentDate(), Utils.getCurrentTime());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // A position below the list size means images remain, and uploadImage
                    // continues from that position.
                    if (currentImagePos != arrayListImages.size()){
                        uploadImage(currentImagePos);
                    } else {
                        // At the end of a pass, any unfinished image turns the button into try
                        // again and calls enableDisableUpload(false).
                        if (!isAllUploaded()){
                            tvCancel.setText(getString(R.string.str_try_again));
                            ((HomeActivity)getActivity()).enableDisableUpload(false);

                        } else {
                            // A new quote skips the dialog here; the XML step at the end of this
                            // method leads to it instead.
                            if (!isNewQuote){
                                UploadImagesFragment uploadImagesFragment = (UploadImagesFragment) getFragmentManager().findFragmentByTag(UploadImagesFragment.class.getSimpleName());
                                if (isAdded() && uploadImagesFragment.isResumed()){
                                    showFinishDialog();
                                } else {
                                    showFinishDialog = true;
                                }
                            }
                        }
                    }
                } else {
                    // A failed upload is flagged as cancelled and the chain moves on, so one
                    // failure does not stop the later images.
                    cameraRollModel.setCancelled(true);
                    uploadImageAdapter.notifyDataSetChanged();

                    if (currentImagePos != arrayListImages.size()){
                        uploadImage(currentImagePos);
                    } else {
                        if (!isAllUploaded()){
                            tvCancel.setText(getString(R.string.str_try_again));
                            ((HomeActivity)getActivity()).enableDisableUpload(false);

                        }
                    }
                }
            }

            // Checked after both branches, so for a new quote the XML is sent once every image is
            // at 100.
            if (isAllUploaded()){
                if (isNewQuote){
                    createXmlFile();
                }
            }
        }
    }

    /**
     * Checks the client hash before any upload. Success starts the chain; anything else shows the
     * service's message and leaves the screen.
     */
    private class AsyncCheckStatus extends AsyncTask<String,Void,Void>{

        private WSStatusCheck wsStatusCheck;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wsStatusCheck = new WSStatusCheck(getActivity());
            // Stored in the fragment's field so that onStop can dismiss it.
            progressDialog = Utils.showProgressDialog(getActivity(), getString(R.string.msg_loading), false);
        }

        @Override
        protected Void doInBackground(String... strings) {
            wsStatusCheck.executeService(strings[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid){
            super.onPostExecute(aVoid);

            Utils.dismissProgressDialog(progressDialog);

            // A cancelled or failed check takes the dialog branch, which reads the message from
            // wsStatusCheck.
            if (!isCancelled() && wsStatusCheck != null && wsStatusCheck.isSuccess()){
                startUpload();
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(getString(R.string.app_name));
                alertDialog.setMessage(wsStatusCheck.getMessage());
                alertDialog.setCancelable(false);
                alertDialog.setNeutralButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // OK replaces this fragment with a camera roll fragment supplied by the
                        // activity.
                        Utils.replaceFragment(getActivity(), ((HomeActivity) getActivity()).setNewCameraRollFragment(), R.id.activity_home_container);
                    }
                });
                alertDialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows a finish that was deferred because the fragment was not resumed when the last
        // upload or the XML send completed.
        if (showFinishDialog){
            showFinishDialog();
        }
    }
}
