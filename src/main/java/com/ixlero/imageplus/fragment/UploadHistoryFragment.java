/*
 * In initView it tells the host HomeActivity to enable the camera roll control and disable the
 * history one. It then reads the signed-in client id from preferences and loads that client's
 * uploads from DatabaseHelper on the calling thread. The rows go to a vertical RecyclerView, and
 * the empty text shows only when no row came back.
 */
package com.ixlero.imageplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.imageplus.R;
import com.ixlero.imageplus.activity.HomeActivity;
import com.ixlero.imageplus.adapter.UploadImageHistoryAdapter;
import com.ixlero.imageplus.model.ParentModel;
import com.ixlero.imageplus.sqlite.DatabaseHelper;
import com.ixlero.imageplus.util.PreferenceUtils;

import java.util.ArrayList;

/**
 * The signed-in client's uploads from the history database, newest first.
 */
public class UploadHistoryFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upload_history, container, false);
    }

    @Override
    public void initView(View view) {
        ((HomeActivity) getActivity()).enableDisableCameraRoll(true);
        ((HomeActivity) getActivity()).disableHistory();

        String clientId = new PreferenceUtils(getActivity()).getString("KEY_CLIENT_ID");
        // Runs both database queries on the calling thread; a missing client id reads as "", so
        // only rows saved with an empty client_id match.
        ArrayList<ParentModel> uploads = new DatabaseHelper(getActivity()).getUploads(clientId);

        RecyclerView rvHistory = view.findViewById(R.id.fragment_upload_history_rv);
        rvHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvHistory.setAdapter(new UploadImageHistoryAdapter(getActivity(), uploads));
        // The list and the empty text are filled once per initView; uploads saved while the view
        // is shown do not appear here until it is built again.
        view.findViewById(R.id.fragment_upload_history_tv_empty).setVisibility(uploads.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void trackScreen() {
        // nothing to do
    }
}
