/*
 * Gives subclasses one lifecycle hook and a shared click step. Once the view hierarchy exists,
 * onViewCreated passes it to initView, and onClick hides the soft keyboard for any subclass that
 * calls super.
 */
package com.ixlero.imageplus.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlero.imageplus.util.Utils;

/**
 * This class will be having methods which has to be override by sub classes
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super, so initView receives the finished view from onCreateView.
        initView(view);
    }

    public abstract void initView(View view);

    public abstract void trackScreen();

    @Override
    public void onClick(View view) {
        // Subclasses must call super.onClick to keep this keyboard-hiding step.
        Utils.hideSoftKeyboard(getActivity());
    }
}
