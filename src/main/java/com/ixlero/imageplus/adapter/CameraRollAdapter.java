/*
 * Feeds camera-roll thumbnails into a RecyclerView and reports taps and long presses on rows
 * through two listener interfaces. The adapter itself is the click and long-click listener for
 * every row view. onBindViewHolder stores each row's model as the view tag and its position as the
 * view id, and onClick and onLongClick read those back to call the registered listener. A long
 * press also sets the host HomeActivity's isFirstAutoClicked flag and rebinds every row.
 */
package com.ixlero.imageplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlero.imageplus.R;
import com.ixlero.imageplus.activity.HomeActivity;
import com.ixlero.imageplus.fragment.CameraRollFragment;
import com.ixlero.imageplus.model.CameraRollModel;

import java.io.File;
import java.util.ArrayList;

public class CameraRollAdapter extends RecyclerView.Adapter<CameraRollAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Public list shared with the caller; the adapter reads it on every bind and count, so outside
     * changes need a notify call to appear.
     */
    public ArrayList<CameraRollModel> arrayListCameraRoll;

    private Context context;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private CameraRollFragment cameraRollFragment;
    private HomeActivity activity;

    /**
     * The fragment must be attached and hosted by HomeActivity: context comes from getActivity and
     * is cast to HomeActivity, and the cast throws for any other host.
     */
    public CameraRollAdapter(CameraRollFragment cameraRollFragment, ArrayList<CameraRollModel> arrayListCameraRoll) {
        this.context = cameraRollFragment.getActivity();
        this.cameraRollFragment = cameraRollFragment;
        this.arrayListCameraRoll = arrayListCameraRoll;
        activity = (HomeActivity) context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_camera_roll, parent, false);
        // One listener object serves all rows; each row is told apart only by the tag and id set
        // in onBindViewHolder.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new ViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CameraRollModel model = arrayListCameraRoll.get(position);

        Glide.with(context).load(new File(model.getPath())).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivGallery);
        holder.rlSelected.setVisibility(model.isSelected() ? View.VISIBLE : View.GONE);
        // Tag and id let the click handlers get the model and position without a lookup; the id is
        // reset on each bind, so it holds the position from the row's last bind.
        holder.itemView.setTag(model);
        holder.itemView.setId(position);
    }

    @Override
    public int getItemCount() {
        return arrayListCameraRoll.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivGallery;
        private RelativeLayout rlSelected;

        ViewHolder(View itemView) {
            super(itemView);
            ivGallery = itemView.findViewById(R.id.row_camera_roll_iv_content);
            rlSelected = itemView.findViewById(R.id.row_camera_roll_rl_selected);
        }
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, (CameraRollModel) v.getTag(), v.getId());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemLongClickListener != null) {
            // The flag is set and all rows are rebound before the listener runs, so the listener
            // sees the activity already updated.
            activity.isFirstAutoClicked = true;
            notifyDataSetChanged();
            onItemLongClickListener.onItemLongClick(v, (CameraRollModel) v.getTag(), v.getId());
        }
        // Returning true consumes the long press even when no listener is set, so no ordinary
        // click follows it.
        return true;
    }


    public interface OnItemClickListener {
        void onItemClick(View v, CameraRollModel cameraRollModel, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View v, CameraRollModel cameraRollModel, int position);
    }
}
