/*
 * Builds the settings screen in initView: each control is first set to its stored value, then
 * given a listener that writes each change through PreferenceUtils. The upload size buttons are
 * made at run time from a string array, while camera mode and the time stamp use views from the
 * layout. Values are stored by key and read elsewhere by the same key, as the camera screen reads
 * KEY_CAMERA_MODE.
 */
package com.ixlero.imageplus.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixlero.imageplus.R;
import com.ixlero.imageplus.util.PreferenceUtils;

/**
 * Upload size (W*H), camera mode and the time stamp on uploads; each choice is stored at once.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Created in initView and used by the listeners, which can only fire after initView has run.
     */
    private PreferenceUtils preferenceUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void initView(View view) {
        preferenceUtils = new PreferenceUtils(getActivity());

        String uploadSize = preferenceUtils.getString("KEY_UPLOAD_RESOLUTION");
        if (TextUtils.isEmpty(uploadSize)) {
            // With no stored size the default_size entry shows as checked, but nothing is stored
            // until a size is picked.
            uploadSize = getString(R.string.default_size);
        }
        RadioGroup rgSize = view.findViewById(R.id.fragment_settings_rg_size);
        for (final String size : getResources().getStringArray(R.array.upload_sizes)) {
            RadioButton rbSize = new RadioButton(getActivity());
            rbSize.setText(size);
            rgSize.addView(rbSize);
            // Checked after addView so the RadioGroup tracks the button and keeps a single one
            // checked; the listener is attached afterwards, so this first check writes nothing.
            rbSize.setChecked(size.equals(uploadSize));
            rbSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The old button also reports an unchecked change; only the newly checked size
                    // is stored.
                    if (isChecked) {
                        preferenceUtils.putString("KEY_UPLOAD_RESOLUTION", size);
                    }
                }
            });
        }

        RadioGroup rgCameraMode = view.findViewById(R.id.fragment_settings_rg_camera_mode);
        // getString returns "" for a missing key, so equals is never called on null and an unset
        // mode shows as continuous, matching the camera's default.
        rgCameraMode.check(preferenceUtils.getString("KEY_CAMERA_MODE").equals("camera_mode_single")
                ? R.id.fragment_settings_rb_single : R.id.fragment_settings_rb_continuous);
        // Attached after check, so showing the stored mode does not write it back.
        rgCameraMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                preferenceUtils.putString("KEY_CAMERA_MODE", checkedId == R.id.fragment_settings_rb_single
                        ? "camera_mode_single" : "camera_mode_continuous");
            }
        });

        CheckBox cbTimeStamp = view.findViewById(R.id.fragment_settings_cb_time_stamp);
        // The time stamp choice is kept as int 1 or 0 under KEY_FLASH_MODE; an unset key reads 0,
        // so the box starts unchecked.
        cbTimeStamp.setChecked(preferenceUtils.getInt("KEY_FLASH_MODE") == 1);
        cbTimeStamp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferenceUtils.putInt("KEY_FLASH_MODE", isChecked ? 1 : 0);
            }
        });
    }

    @Override
    public void trackScreen() {
        // nothing to do
    }
}
