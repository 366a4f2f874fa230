/*
 * Lists images being uploaded, each shown as a thumbnail with its state taken from the model's
 * upload progress and cancelled flag. Every bind sets each state view's visibility explicitly, so
 * recycled rows carry over no state from an earlier item.
 */
package com.ixlero.imageplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlero.imageplus.R;
import com.ixlero.imageplus.model.CameraRollModel;

import java.io.File;
import java.util.ArrayList;

public class UploadImageAdapter extends RecyclerView.Adapter<UploadImageAdapter.ViewHolder> {
    private ArrayList<CameraRollModel> listItems;
    private Context context;

    public UploadImageAdapter(Context context, ArrayList<CameraRollModel> listItems) {
        this.context = context;
        this.listItems = listItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_upload_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CameraRollModel model = listItems.get(position);

        Glide.with(context).load(new File(model.getPath())).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivGallery);

        // Upload is complete when progress reaches 100
        boolean isSuccess = model.getUploadProgress() == 100;

        holder.rlSuccess.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
        // Example: progress 40, not cancelled, shows the bar at 40 and hides both overlays;
        // progress 100 hides the bar and shows the success overlay; a cancelled item hides the bar
        // and shows the error overlay.
        holder.progressBar.setVisibility(model.isCancelled() || isSuccess ? View.GONE : View.VISIBLE);
        holder.progressBar.setProgress(model.getUploadProgress());
        holder.rlError.setVisibility(model.isCancelled() ? View.VISIBLE : View.GONE);
        // Tag and id carry the model and position, as in CameraRollAdapter; this adapter sets no
        // click listener of its own.
        holder.itemView.setTag(model);
        holder.itemView.setId(position);
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivGallery;
        private RelativeLayout rlSuccess;
        private RelativeLayout rlError;
        private ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            ivGallery = itemView.findViewById(R.id.row_upload_image_iv_content);
            rlSuccess = itemView.findViewById(R.id.row_upload_image_rl_sucess);
            rlError = itemView.findViewById(R.id.row_upload_image_rl_error);
            progressBar = itemView.findViewById(R.id.row_upload_image_pbProgress);
        }
    }
}
