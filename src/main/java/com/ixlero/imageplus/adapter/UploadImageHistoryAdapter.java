/*
 * Shows the upload history as a list of groups. Each row holds a type, a value, a formatted date
 * and time, and a three-column grid of that group's images. The grid gets its own layout manager
 * and an UploadImageHistorySubAdaper built from the group's image paths each time the row is
 * bound. Spacing is added only once per grid view.
 */
package com.ixlero.imageplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.imageplus.R;
import com.ixlero.imageplus.common.SpacingDecoration;
import com.ixlero.imageplus.model.ParentModel;
import com.ixlero.imageplus.util.Utils;

import java.util.ArrayList;

public class UploadImageHistoryAdapter extends RecyclerView.Adapter<UploadImageHistoryAdapter.UploadViewHolder> {
    private ArrayList<ParentModel> parentModels;
    private Context context;

    public UploadImageHistoryAdapter(Context context, ArrayList<ParentModel> parentModels) {
        this.context = context;
        this.parentModels = parentModels;
    }

    @Override
    public UploadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_fragment_img_history, parent, false);
        return new UploadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UploadViewHolder holder, int position) {
        holder.tvType.setText(parentModels.get(position).getType());
        holder.tvValue.setText(parentModels.get(position).getValue());
        // parseFormat converts the stored date and the stored time from the first resource pattern
        // to the second, and the two results are joined with a single space.
        holder.tvDateTime.setText(Utils.parseFormat(parentModels.get(position).getDate(), context.getString(R.string.date_format_yyyy_mm_dd), context.getString(R.string.date_format_dd_mm_yyyy)) + " " +
                Utils.parseFormat(parentModels.get(position).getTime(), context.getString(R.string.time_format_hh_mm_ss), context.getString(R.string.time_format_hh_mm_aa)));

        // A new three-column manager is set on each bind, replacing the one a recycled row had.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        holder.subRecyclerView.setLayoutManager(gridLayoutManager);

        // Recycled holders already carry the decoration
        if (holder.subRecyclerView.getItemDecorationCount() == 0) {
            int spacing = context.getResources().getDimensionPixelSize(R.dimen._10sdp);
            SpacingDecoration spacingDecoration = new SpacingDecoration(spacing, spacing, false);
            holder.subRecyclerView.addItemDecoration(spacingDecoration);
        }

        // A fresh sub-adapter on each bind replaces the recycled row's images with this group's
        // list.
        UploadImageHistorySubAdaper uploadImageHistorySubAdaper = new UploadImageHistorySubAdaper(context, parentModels.get(position).getImg());
        holder.subRecyclerView.setAdapter(uploadImageHistorySubAdaper);
    }

    @Override
    public int getItemCount() {
        return parentModels.size();
    }


    class UploadViewHolder extends RecyclerView.ViewHolder {
        private TextView tvType, tvValue, tvDateTime;
        private RecyclerView subRecyclerView;

        UploadViewHolder(View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.row_fragment_img_history_tv_type);
            tvValue = itemView.findViewById(R.id.row_fragment_img_history_tv_value);
            tvDateTime = itemView.findViewById(R.id.row_fragment_img_history_tv_datetime);
            subRecyclerView = itemView.findViewById(R.id.row_fragment_img_history_sub_rv);
        }
    }
}
