/*
 * Fills the image grid inside one upload-history row from a list of local file paths, one image
 * view per path. It is package-private and is created by UploadImageHistoryAdapter for each bound
 * row.
 */
package com.ixlero.imageplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlero.imageplus.R;

import java.io.File;
import java.util.ArrayList;

class UploadImageHistorySubAdaper extends RecyclerView.Adapter<UploadImageHistorySubAdaper.SubViewHolder> {
    private Context context;
    private ArrayList<String> imagePaths;

    UploadImageHistorySubAdaper(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public SubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_fragment_img_history_sub_img, parent, false);
        return new SubViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UploadImageHistorySubAdaper.SubViewHolder holder, int position) {
        // Each path is opened as a local File; DiskCacheStrategy.ALL makes Glide cache both the
        // source and the resized result on disk.
        Glide.with(context).load(new File(imagePaths.get(position))).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    class SubViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        SubViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.row_fragment_img_history_sub_iv);
        }
    }
}
