/*
 * Shows device gallery images, newest first, in a three-column grid, reading MediaStore in pages
 * of 100: AsyncFetchImages loads the first page and the scroll listener loads later pages.
 * Selection state lives on HomeActivity (arrayListImageSelected, totalCapturePhotos, editPosition,
 * disableAutoSelect), so it outlives this fragment, and each model's selected flag is recomputed
 * from activity.getSelectedIds(). In selection mode, taps toggle images up to 50, and delete and
 * clear act on that shared list. Outside it, a tap opens the image in the Adobe editor. Deleting,
 * or returning from the editor, replaces this fragment with a new one whose onPostExecute consumes
 * the flags set just before.
 */
package com.ixlero.imageplus.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.filters.ToolsFactory;
import com.ixlero.imageplus.R;
import com.ixlero.imageplus.activity.HomeActivity;
import com.ixlero.imageplus.adapter.CameraRollAdapter;
import com.ixlero.imageplus.common.SpacingDecoration;
import com.ixlero.imageplus.model.CameraRollModel;
import com.ixlero.imageplus.util.Utils;
import com.ixlero.imageplus.webservice.ImagePlusApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * This fragment is used for display the local gallery images in recyclerview
 */
public class CameraRollFragment extends BaseFragment implements View.OnClickListener, CameraRollAdapter.OnItemClickListener
        , CameraRollAdapter.OnItemLongClickListener {
    // Members
    private AsyncFetchImages asyncFetchImages;
    private RecyclerView rvCameraRoll;
    private TextView tvSelect, tvDelete, tvSelectedItem, tvClear, tvEmptyView;
    /**
     * Models for every image loaded so far, in DATE_ADDED descending order. Each page appends
     * here, and the adapter is built over this list.
     */
    private ArrayList<CameraRollModel> arrayListCamera = new ArrayList<>();
    public CameraRollAdapter cameraRollAdapter;
    private HomeActivity activity;
    /**
     * True while taps toggle selection instead of opening the editor. onSelectClick flips it, and
     * each load sets it from disableAutoSelect.
     */
    public boolean isSelectableMode;
    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime. onClick drops clicks
     * within 1000 ms of it.
     */
    private long mLastClickTime = 0;
    private LinearLayout llParent;
    private LinearLayout llLoading;
    /**
     * Request code that onActivityResult matches to recognise the editor's result.
     */
    private final int REQ_CODE_CSDK_IMAGE_EDITOR = 3001;
    /**
     * Stays true while the last query returned rows. An empty page sets it false, which stops the
     * scroll listener from asking for more.
     */
    private boolean loading = true;
    int pastVisibleItems, visibleItemCount, totalItemCount;
    /**
     * Next page to query, starting at 1. getDataFromLocal increments it before reading the page it
     * was given.
     */
    private int page = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_roll, container, false);
    }

    /**
     * Returns the activity's shared selection list itself. If captured photos are still counted,
     * their leading entries are reordered first.
     */
    public ArrayList<CameraRollModel> getArrayListImageSelected() {
        // here update the position in list from selected to original
        if (activity.totalCapturePhotos > 0) {
            modifyArrayList(activity.totalCapturePhotos);
        }

        return activity.arrayListImageSelected;
    }

    /**
     * Reverses the first totalCapturePhotos entries and keeps the rest after them; for example,
     * [A, B, C, D] with 3 becomes [C, B, A, D]. The list must hold at least that many entries, or
     * get throws.
     */
    private void modifyArrayList(int totalCapturePhotos) {
        ArrayList<CameraRollModel> arrayListFirst = new ArrayList<>();
        // Walking down from the highest index means each remove leaves the lower indices still to
        // be read in place.
        for (int i = totalCapturePhotos - 1; i >= 0; i--) {
            arrayListFirst.add(activity.arrayListImageSelected.get(i));
            activity.arrayListImageSelected.remove(i);
        }
        ArrayList<CameraRollModel> arrayListLast = new ArrayList<>(activity.arrayListImageSelected);
        activity.arrayListImageSelected.clear();
        activity.arrayListImageSelected.addAll(arrayListFirst);
        activity.arrayListImageSelected.addAll(arrayListLast);
    }

    GridLayoutManager gridLayoutManager;

    // Initialize view objects
    @Override
    public void initView(View view) {
        ImagePlusApplication.isAnyChangeHappen = false;
        ((HomeActivity) getActivity()).enableDisableUpload(false);
        ((HomeActivity) getActivity()).enableDisableCameraRoll(false);
        rvCameraRoll = view.findViewById(R.id.fragment_camera_roll_rv_cameraroll);
        tvSelect = view.findViewById(R.id.fragement_camera_roll_tv_select);
        tvClear = view.findViewById(R.id.fragement_camera_roll_tv_clear);
        tvDelete = view.findViewById(R.id.fragement_camera_roll_tv_delete);
        tvSelectedItem = view.findViewById(R.id.fragement_camera_roll_tv_seleteditem);
        llParent = view.findViewById(R.id.fragment_camera_roll_ll_parent);
        llLoading = view.findViewById(R.id.fragment_camera_roll_ll_loading);
        tvEmptyView = view.findViewById(R.id.fragment_camera_roll_tv_emptyview);
        rvCameraRoll.setHasFixedSize(true);
        // Three columns. The scroll listener reads item positions from this same manager.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        rvCameraRoll.setLayoutManager(gridLayoutManager);
        // define spacing between items in recyclerview
        int spacing = getResources().getDimensionPixelSize(R.dimen._10sdp);
        boolean includeEdge = false;
        rvCameraRoll.addItemDecoration(new SpacingDecoration(spacing, spacing, includeEdge));
        tvSelect.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        // Call async task to load images from gallery
        fetchImages();
        activity = (HomeActivity) getActivity();
        // add scroll listener and find current visible items and it's last element
        rvCameraRoll.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll can reach the end of the list, so upward scrolls skip the
                // check.
                if (dy > 0) {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();

                    // condition for visible items and last element
                    if (loading) {
                        // For example, 12 visible children starting at position 88 of 100 items
                        // gives 100 >= 100, so the next page is queried here, on the UI thread.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            getDataFromLocal(page); // if yes we need load more data from locally
                        }
                    }
                }
            }
        });
    }

    /**
     * this method executes {@link AsyncFetchImages}
     * checks for STORAGE permission if access then execute task
     */
    private void fetchImages() {
        if (Utils.checkForPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // An AsyncTask can be executed only once, so only a still-pending instance is run.
            // Otherwise a new task is created.
            if (asyncFetchImages != null && asyncFetchImages.getStatus() == AsyncTask.Status.PENDING) {
                asyncFetchImages.execute();
            } else {
                asyncFetchImages = new AsyncFetchImages();
                asyncFetchImages.execute();
            }
        } else {
            // Without the permission nothing is queried and llLoading stays visible, since only
            // onPostExecute hides it.
            Utils.showSnackbarNonSticky(((HomeActivity) getActivity()).getParentView(), getString(R.string.err_msg_permission_write_phone), true, getActivity());
        }
    }

    @Override
    public void onClick(View view) {
        // super hides the keyboard before the debounce check, so even a dropped click hides it.
        super.onClick(view);
        /// Preventing multiple clicks using threshold of 1000 milliseconds
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000L)
            return;
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {
            case R.id.fragement_camera_roll_tv_select:
                // isFirstAutoClicked is set only when the button enters selection mode, not when
                // it leaves it.
                if (!isSelectableMode)
                    activity.isFirstAutoClicked = true;
                onSelectClick();
                break;
            case R.id.fragement_camera_roll_tv_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                builder.setTitle(getString(R.string.app_name));
                builder.setMessage(getString(R.string.msg_really_delete_images));
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.str_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Zeroing the capture count before deleting keeps the next load from
                        // re-adding the newest images as captures.
                        activity.totalCapturePhotos = 0;
                        deleteImages();
                    }

                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
                break;
            case R.id.fragement_camera_roll_tv_clear:
                activity.isFirstAutoClicked = false;
                onClearClick();
                break;
        }
    }


    /**
     * Toggles the selectable mode and updates the selection state of the items
     */
    public void onSelectClick() {

        // Does nothing until a page has loaded with items, because the adapter is null or empty
        // before that.
        if (cameraRollAdapter != null && cameraRollAdapter.getItemCount() > 0) {
            isSelectableMode = !isSelectableMode;
            if (isSelectableMode) {
                tvSelect.setText(getString(R.string.str_cancel));
            } else {
                tvSelect.setText(getString(R.string.str_select));
            }
            // Leaving selection mode unmarks the grid but keeps activity.arrayListImageSelected.
            // Re-entering marks the same images again through getSelectedIds.
            if (!isSelectableMode) {
                tvDelete.setVisibility(View.GONE);
                tvClear.setVisibility(View.GONE);
                for (CameraRollModel model : arrayListCamera) {
                    model.setSelected(false);
                }
                tvSelectedItem.setVisibility(View.GONE);
                cameraRollAdapter.notifyDataSetChanged();
                activity.enableDisableUpload(false);
            } else {
                activity.enableDisableUpload(true);
                tvSelectedItem.setVisibility(View.VISIBLE);
                // Delete and clear are offered only when something is already selected.
                if (activity.arrayListImageSelected.size() > 0) {
                    tvDelete.setVisibility(View.VISIBLE);
                    tvClear.setVisibility(View.VISIBLE);
                } else {
                    tvDelete.setVisibility(View.GONE);
                    tvClear.setVisibility(View.GONE);
                }
                tvSelectedItem.setText(getSelectedString(activity.arrayListImageSelected.size()));

                for (int i = 0; i < arrayListCamera.size(); i++) {
                    arrayListCamera.get(i).setSelected(activity.getSelectedIds().contains(arrayListCamera.get(i).getId()));
                }
            }
            cameraRollAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears all selected images
     */
    public void onClearClick() {
        // Uses the same guard as onSelectClick, so nothing is cleared before the first page is
        // shown.
        if (cameraRollAdapter != null && cameraRollAdapter.getItemCount() > 0) {
            tvDelete.setVisibility(View.GONE);
            tvClear.setVisibility(View.GONE);
            for (CameraRollModel model : arrayListCamera) {
                model.setSelected(false);
            }
            // Empties both the selection and the pending capture count, so the next load appends
            // no captures either.
            activity.totalCapturePhotos = 0;
            activity.arrayListImageSelected.clear();
            tvSelectedItem.setText(getSelectedString(activity.arrayListImageSelected.size()));
            cameraRollAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the UI thread. It deletes each selected file that exists, sends a media-scanner
     * broadcast for each path so the gallery index drops it, then rebuilds the fragment.
     */
    private void deleteImages() {
        // show the progress as its takes time to delete
        ProgressDialog dialog = Utils.showProgressDialog(getActivity(), getString(R.string.msg_loading), false);
        for (CameraRollModel model : activity.arrayListImageSelected) {
            File file = new File(model.getPath());
            if (file.exists()) {
                file.delete();
            }
            // to show the local gallery images are updated(means deleted)
            Intent intentPic = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intentPic.setData(Uri.fromFile(file));
            getActivity().sendBroadcast(intentPic);
        }
        // The selection is emptied after the loop because the loop iterates over this same list.
        activity.arrayListImageSelected.clear();
        // Makes the replacement fragment open outside selection mode with nothing marked. Its
        // onPostExecute resets the flag after this one use.
        activity.disableAutoSelect = true;
        Utils.dismissProgressDialog(dialog);
        Utils.replaceFragment(getActivity(), activity.setNewCameraRollFragment(),
                R.id.activity_home_container);
    }


    /**
     * Refreshes the header count from the shared list. onItemClick calls it after each toggle.
     */
    public void setSelectedCount() {
        tvSelectedItem.setText(getSelectedString(activity.arrayListImageSelected.size()));
    }

    /**
     * Formats a count for the header; for example, 3 gives "(3)".
     */
    public String getSelectedString(int count) {
        return "(" + count + ")";

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling lets onPostExecute, which checks isCancelled, skip work on the destroyed
        // views.
        if (asyncFetchImages != null && asyncFetchImages.getStatus() == AsyncTask.Status.RUNNING) {
            asyncFetchImages.cancel(true);
        }
    }

    /**
     * AysncTask to load the local images from gallery
     */
    private class AsyncFetchImages extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Reads page 1. The scroll listener fetches every later page.
            getDataFromLocal(page);

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            if (!isCancelled()) {
                super.onPostExecute(aVoid);
                llLoading.setVisibility(View.GONE);
                if (arrayListCamera.size() > 0) {
                    tvEmptyView.setVisibility(View.GONE);
                    rvCameraRoll.setVisibility(View.VISIBLE);
                    // disableAutoSelect, set by the delete and editor paths, makes this load start
                    // outside selection mode. Otherwise the grid opens ready to select.
                    isSelectableMode = !activity.disableAutoSelect;
                    if (isSelectableMode) {
                        tvSelect.setText(getString(R.string.str_cancel));
                    } else {
                        tvSelect.setText(getString(R.string.str_select));
                    }
                    // The list is newest first, so this appends the newest totalCapturePhotos
                    // images, oldest of them first; for example, 2 adds item 1 then item 0. The
                    // count is then zeroed so they are added only once.
                    if (activity.totalCapturePhotos > 0) {
                        for (int i = activity.totalCapturePhotos - 1; i >= 0; i--) {
                            activity.arrayListImageSelected.add(arrayListCamera.get(i));
                        }
                        activity.totalCapturePhotos = 0;
                    }
                    // editPosition is the selection index of an image opened in the editor. That
                    // entry is replaced by the newest gallery image, and -1 means no replacement.
                    if (activity.editPosition != -1) {
                        activity.arrayListImageSelected.set(activity.editPosition, arrayListCamera.get(0));
                        activity.editPosition = -1;
                    }
                    if (!activity.disableAutoSelect) {
                        activity.enableDisableUpload(true);
                        tvSelectedItem.setVisibility(View.VISIBLE);

                        if (activity.arrayListImageSelected.size() > 0) {
                            tvDelete.setVisibility(View.VISIBLE);
                            tvClear.setVisibility(View.VISIBLE);
                        } else {
                            tvDelete.setVisibility(View.GONE);
                            tvClear.setVisibility(View.GONE);
                        }
                        tvSelectedItem.setText(getSelectedString(activity.arrayListImageSelected.size()));
                        // Marks only the images whose ids are in the kept selection.
                        for (CameraRollModel model : arrayListCamera) {
                            model.setSelected(activity.getSelectedIds().contains(model.getId()));
                        }
                        cameraRollAdapter = new CameraRollAdapter(CameraRollFragment.this, arrayListCamera);
                    } else {
                        // With auto-select off, every image starts unmarked even though the
                        // activity's selection list is kept.
                        for (CameraRollModel model : arrayListCamera) {
                            model.setSelected(false);
                        }
                        cameraRollAdapter = new CameraRollAdapter(CameraRollFragment.this, arrayListCamera);
                    }
                    // Reset here so the flag affects only the one load after it was set.
                    activity.disableAutoSelect = false;
                    rvCameraRoll.setAdapter(cameraRollAdapter);
                    cameraRollAdapter.setOnItemClickListener(CameraRollFragment.this);
                    cameraRollAdapter.setOnItemLongClickListener(CameraRollFragment.this);
                } else {
                    // No usable images: the empty view replaces the grid, and no adapter is
                    // created.
                    tvEmptyView.setVisibility(View.VISIBLE);
                    rvCameraRoll.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            asyncFetchImages.cancel(true);
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            asyncFetchImages.cancel(true);

        }
    }

    /**
     * A long press outside selection mode enters it, then replays a tap on the pressed view so
     * that tap is handled in selection mode. Inside selection mode a long press does nothing.
     */
    @Override
    public void onItemLongClick(View v, CameraRollModel data, int position) {
        if (!isSelectableMode) {
            onSelectClick();
            v.performClick();
        }
    }

    @Override
    public void onItemClick(View v, CameraRollModel cameraRollModel, int position) {
        File file;
        if (isSelectableMode) {
            // New selections stop at 50, but a selected image can still be unselected at the
            // limit.
            if (!cameraRollModel.isSelected() && activity.arrayListImageSelected.size() >= 50) {
                Utils.showSnackbarNonSticky(llParent, getString(R.string.str_you_can_upload_only) + " 50 "
                        + getString(R.string.str_images), true, getActivity());
            } else {
                // image selectable mode
                cameraRollModel.setSelected(!cameraRollModel.isSelected());
                Log.d(null, ">>>>>> " + Integer.toString(position));
                if (cameraRollModel.isSelected()) {
                    activity.arrayListImageSelected.add(cameraRollModel);
                } else {
                    // Removes the entry at the position of this id in getSelectedIds, so the match
                    // is by id rather than by object.
                    int index = activity.getSelectedIds().indexOf(cameraRollModel.getId());
                    activity.arrayListImageSelected.remove(index);
                }

                cameraRollAdapter.notifyDataSetChanged();
                // Delete and clear disappear as soon as the last image is unselected.
                tvDelete.setVisibility(activity.arrayListImageSelected.size() > 0 ? View.VISIBLE : View.GONE);
                tvClear.setVisibility(activity.arrayListImageSelected.size() > 0 ? View.VISIBLE : View.GONE);

                setSelectedCount();
            }
        } else {
            // non selectable mode
            file = new File(cameraRollModel.getPath());
            // Missing files are ignored. If the image is already selected, its selection index
            // goes to editPosition so the reload after editing can put the edited image in that
            // place.
            if (file.exists()) {

                if (activity.getSelectedIds().contains(cameraRollModel.getId())) {
                    activity.editPosition = activity.getSelectedIds().indexOf(cameraRollModel.getId());
                }
                openCreativeView(Uri.fromFile(file));
            }
        }
    }


    /**
     * Starts the image editor on the URI with five tools: draw, text, adjust, crop and
     * orientation. The result returns to onActivityResult under REQ_CODE_CSDK_IMAGE_EDITOR.
     */
    private void openCreativeView(Uri imageUri) {
        try {
            // set tools which you required
            ToolsFactory.Tools[] mTools = {ToolsFactory.Tools.DRAW,
                    ToolsFactory.Tools.TEXT, ToolsFactory.Tools.ADJUST, ToolsFactory.Tools.CROP,
                    ToolsFactory.Tools.ORIENTATION};
            // pass data which has to edited
            Intent newIntent = new AdobeImageIntent.Builder(
                    getActivity()).setData(imageUri).withToolList(mTools).build();
            startActivityForResult(newIntent, REQ_CODE_CSDK_IMAGE_EDITOR);
        } catch (Exception | VerifyError e) {
            e.printStackTrace();
            // No edit follows, so a later reload replaces nothing
            activity.editPosition = -1;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_CSDK_IMAGE_EDITOR) {
            // A cancelled or failed edit clears editPosition so the reload replaces no entry. A
            // successful one keeps it for onPostExecute.
            if (resultCode != Activity.RESULT_OK) {
                activity.editPosition = -1;
            }
            // The new fragment opens outside selection mode and reloads from page 1 with fresh
            // fields.
            activity.disableAutoSelect = true;
            // refresh camera roll fragment
            Utils.replaceFragment(getActivity(), activity.setNewCameraRollFragment(),
                    R.id.activity_home_container);
        }
    }

    /**
     * @param pageNumber
     * @Description bulk of data fetch from local gallery
     */
    private void getDataFromLocal(int pageNumber) {

        // page advances before the query, so the argument is the page read: page 1 reads rows 0 to
        // 99, and page 3 uses OFFSET 200.
        page++;
        //Search for images on the SD card...
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                MediaStore.Images.Media.SIZE};
        // The sort clause carries LIMIT and OFFSET, which gives 100 rows per page, newest first by
        // DATE_ADDED.
        Cursor cursor = getActivity().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC "
                                + "LIMIT " + 100 + " OFFSET " + (pageNumber - 1) * 100);
        // A page that has rows keeps paging on even if all its rows are filtered out. Only an
        // empty query stops it.
        if (cursor.getCount() > 0) {
            loading = true;
        } else {
            loading = false;
        }
        while (cursor.moveToNext()) {
            // Skips zero-size rows, paths with no file on disk and paths containing the gif
            // extension string, so a page can add fewer than 100 items.
            if (cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)) > 0
                    && new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))).exists()
                    && !cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)).contains(getString(R.string.file_extension_gif))) {
                CameraRollModel cameraRollModel = new CameraRollModel();
                // The numeric _ID is stored as a string, the form compared against getSelectedIds.
                cameraRollModel.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
                cameraRollModel.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                // A later page in selection mode marks what the kept selection holds, as the first does
                cameraRollModel.setSelected(isSelectableMode && activity.getSelectedIds().contains(cameraRollModel.getId()));
                arrayListCamera.add(cameraRollModel);
            }
        }
        // The adapter is still null during the first page, since onPostExecute creates it
        // afterwards.
        if (cameraRollAdapter != null) {
            cameraRollAdapter.notifyDataSetChanged();
        }
        cursor.close();
    }

    /**
     * Required by BaseFragment. This fragment records no screen view.
     */
    @Override
    public void trackScreen() {
        /// nothing to do
    }

}
