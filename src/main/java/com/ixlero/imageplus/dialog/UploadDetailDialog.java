/*
 * Collects upload details for a set of selected camera-roll images and, when they pass validation,
 * hands them to UploadImagesFragment through a Bundle. A radio group switches between an
 * existing-quote panel and a new-quote panel. In the existing-quote panel, exactly one of three
 * labels (estimate, job, registration) is marked selected, and that choice decides which field is
 * validated and sent. The selected label's index (0, 1 or 2) is kept in the activity's preferences
 * under "SELECTED_QUOTE_TYPE" so it is restored the next time the dialog opens. Vehicle makes come
 * from a stored string set and feed both the autocomplete field and VehicleMakeListDialog, which
 * writes its result back into the autocomplete when it is dismissed.
 */
package com.ixlero.imageplus.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixlero.imageplus.R;
import com.ixlero.imageplus.activity.HomeActivity;
import com.ixlero.imageplus.fragment.UploadImagesFragment;
import com.ixlero.imageplus.model.CameraRollModel;
import com.ixlero.imageplus.util.PreferenceUtils;
import com.ixlero.imageplus.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UploadDetailDialog extends DialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener, View.OnFocusChangeListener {

    /**
     * Deduplicated vehicle makes, sorted in place; the autocomplete adapter and the full list
     * dialog are both given this same list object.
     */
    private ArrayList<String> vehicleArrayList;

    private TextView tvEstNumber;
    private TextView tvJobNumber;
    private TextView tvRegNumber;
    private EditText etRegNumber;
    private EditText etJobNumber;
    private EditText etEstNumber;
    private EditText etCustomerName;
    private EditText etCustomerMobile;
    private EditText etVehicleModel;
    private EditText etRegoPlate;
    private EditText etNotes;
    private ImageView ivVehicleMake;
    private RadioButton rbExistingQuote;
    private RadioButton rbNewQuote;
    private LinearLayout llExistingQuote;
    private RelativeLayout rlNewQuote;
    private RadioGroup rgQuote;
    private LinearLayout llParent;

    private ArrayList<CameraRollModel> arrayListImages;

    private HomeActivity activity;

    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime(); onClick uses it to
     * ignore repeat clicks.
     */
    private long mLastClickTime = 0;

    private AutoCompleteTextView actvVehicleMake;

    private String vehicleMake;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_upload_detail, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_NoActionBar);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.colorBlackTransparent)));

        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        llExistingQuote = view.findViewById(R.id.dialog_upload_detail_llExistingQuote);
        TextView tvSelectedPhotos = view.findViewById(R.id.dialog_upload_tv_selected_photos);
        actvVehicleMake = view.findViewById(R.id.dialog_upload_actvVehicleMake);
        tvEstNumber = view.findViewById(R.id.dialog_upload_tv_estnumber);
        tvJobNumber = view.findViewById(R.id.dialog_upload_tv_jobnumber);
        tvRegNumber = view.findViewById(R.id.dialog_upload_tv_regnumber);
        etEstNumber = view.findViewById(R.id.dialog_upload_et_estnumber);
        etJobNumber = view.findViewById(R.id.dialog_upload_et_jobnumber);
        etRegNumber = view.findViewById(R.id.dialog_upload_et_regnumber);
        etCustomerName = view.findViewById(R.id.dialog_upload_etCustomerName);
        etCustomerMobile = view.findViewById(R.id.dialog_upload_etCustomerMobile);
        etVehicleModel = view.findViewById(R.id.dialog_upload_etVehicleModel);
        etRegoPlate = view.findViewById(R.id.dialog_upload_etRegoPlate);
        etNotes = view.findViewById(R.id.dialog_upload_etNotes);
        ivVehicleMake = view.findViewById(R.id.dialog_upload_ivVehicleMake);

        TextView tvCancel = view.findViewById(R.id.dialog_upload_tv_cancel);
        TextView tvStartUpload = view.findViewById(R.id.dialog_upload_tv_start_upload);

        rgQuote = view.findViewById(R.id.dialog_upload_rgQuote);
        rbExistingQuote = view.findViewById(R.id.dialog_upload_rbExistingQuote);
        rbNewQuote = view.findViewById(R.id.dialog_upload_rbNewQuote);
        llParent = view.findViewById(R.id.dialog_upload_rl_parent);
        rlNewQuote = view.findViewById(R.id.dialog_upload_detail_rlNewQuote);

        // Restores the last chosen identifier type before the focus and text listeners are
        // attached, so the requestFocus inside setChecked does not write the preference again or
        // trigger a watcher.
        setChecked(getFromLocalPrefs("SELECTED_QUOTE_TYPE"));

        Bundle bundle = getArguments();
        if (bundle != null) {
            arrayListImages = bundle.getParcelableArrayList(getString(R.string.bundle_selected_image));
            // A count of exactly 1 uses the singular string; any other count, including 0, uses
            // the plural (for example, 3 gives "3 " followed by the photos-selected text).
            tvSelectedPhotos.setText(arrayListImages.size() + " " + (arrayListImages.size() > 1 ?
                    getString(R.string.str_photos_selected) : getString(R.string.str_photo_selected)));
        }

        PreferenceUtils preferenceUtils = new PreferenceUtils(getActivity());
        Set<String> vehicle_make = preferenceUtils.getStringSet("KEY_VEHICLE_MAKE");

        // Copying through a HashSet removes duplicates, and wrapping the result in an ArrayList
        // gives sortArrayList a list it can sort in place.
        vehicleArrayList = new ArrayList<>(new HashSet<>(vehicle_make));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown_item_vehicle_make, sortArrayList(vehicleArrayList));
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_vehicle_make);

        // Suggestions appear after the first typed character.
        actvVehicleMake.setThreshold(1);
        actvVehicleMake.setAdapter(adapter);

        tvStartUpload.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvEstNumber.setOnClickListener(this);
        tvJobNumber.setOnClickListener(this);
        tvRegNumber.setOnClickListener(this);
        ivVehicleMake.setOnClickListener(this);
        rgQuote.setOnCheckedChangeListener(this);
        actvVehicleMake.setOnItemSelectedListener(this);
        addTextChangeListener();
        addFocusChangeListener();

        // Hides the keyboard on every touch; returning false lets the touch still reach the field,
        // so focus and the dropdown keep working.
        actvVehicleMake.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftKeyBoard(getActivity(), getView());
                return false;
            }
        });

        Utils.hideSoftKeyboard(getActivity());

    }

    /**
     * Focusing any of the three identifier fields selects its label and saves the choice (see
     * onFocusChange).
     */
    private void addFocusChangeListener() {
        etEstNumber.setOnFocusChangeListener(this);
        etJobNumber.setOnFocusChangeListener(this);
        etRegNumber.setOnFocusChangeListener(this);
    }

    /**
     * Typing into an identifier field marks its label as selected, so the field being edited is
     * the one that gets validated and uploaded. The name and model watchers capitalise a lone
     * first character.
     */
    private void addTextChangeListener() {
        etEstNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvEstNumber.setSelected(true);
                tvJobNumber.setSelected(false);
                tvRegNumber.setSelected(false);
            }
        });

        etJobNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvEstNumber.setSelected(false);
                tvJobNumber.setSelected(true);
                tvRegNumber.setSelected(false);
            }
        });

        etRegNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvEstNumber.setSelected(false);
                tvJobNumber.setSelected(false);
                tvRegNumber.setSelected(true);
            }
        });

        etCustomerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when the field holds a single character that changes under
                // upper-casing (for example, "j" becomes "J"). setText calls this watcher again,
                // but "J" is already upper case, so it does not loop. setSelection(1) puts the
                // cursor back after the character, because setText resets it.
                if (s.toString().length() == 1 && !s.toString().equals(s.toString().toUpperCase()) && !isChangedCustomerName) {
                    etCustomerName.setText(s.toString().toUpperCase());
                    isChangedCustomerName = true;
                    etCustomerName.setSelection(1);

                }
                // Clearing the field re-arms the one-time capitalisation. Without this, retyping
                // the first letter after an undo to empty would stay lower case.
                if (s.toString().length() == 0) {
                    isChangedCustomerName = false;
                }
            }
        });

        etVehicleModel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same one-time first-letter capitalisation as the customer name, tracked by its
                // own flag.
                if (s.toString().length() == 1 && !s.toString().equals(s.toString().toUpperCase()) && !isChangedVehicleModel) {
                    etVehicleModel.setText(s.toString().toUpperCase());
                    isChangedVehicleModel = true;
                    etVehicleModel.setSelection(1);

                }
                if (s.toString().length() == 0) {
                    isChangedVehicleModel = false;
                }
            }
        });
    }

    /**
     * One-shot flags for the two capitalising watchers. They are set after a capitalisation and
     * cleared only when the field becomes empty.
     */
    Boolean isChangedCustomerName = false;
    Boolean isChangedVehicleModel = false;

    @Override
    public void onClick(View v) {
        // The keyboard is hidden even for clicks that the debounce below then ignores.
        Utils.hideSoftKeyboard(getActivity());
        // Preventing multiple clicks, using threshold of 1 second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.dialog_upload_tv_start_upload:

                UploadImagesFragment uploadImagesFragment = new UploadImagesFragment();
                Bundle bundle = new Bundle();

                // Cached because the dialog is dismissed before the activity is used further in
                // this branch.
                activity = (HomeActivity) getActivity();

                if (rbExistingQuote.isChecked()) {
                    if (validation()) {
                        getDialog().dismiss();
                        activity.enableDisableUpload(false);
                        String type;
                        String value;

                        // Neither estimate nor job selected falls through to registration,
                        // matching setChecked's default. The sent type is the selected label's
                        // displayed text.
                        if (tvEstNumber.isSelected()) {
                            type = tvEstNumber.getText().toString();
                        } else if (tvJobNumber.isSelected()) {
                            type = tvJobNumber.getText().toString();
                        } else {
                            type = tvRegNumber.getText().toString();
                        }

                        if (tvEstNumber.isSelected()) {
                            // Sent untrimmed, exactly as validation() checked it.
                            value = etEstNumber.getText().toString();
                        } else if (tvJobNumber.isSelected()) {
                            value = etJobNumber.getText().toString();
                        } else {
                            value = etRegNumber.getText().toString();
                        }

                        bundle.putParcelableArrayList(getString(R.string.bundle_selected_image), arrayListImages);
                        bundle.putString(getString(R.string.bundle_type), type);
                        bundle.putString(getString(R.string.bundle_value), value);
                        bundle.putBoolean(getString(R.string.bundle_is_new_quote), false);
                        uploadImagesFragment.setArguments(bundle);
                        // Resets the activity's capture counter before the upload fragment
                        // replaces the current one.
                        activity.totalCapturePhotos = 0;
                        Utils.replaceFragment(getActivity(), uploadImagesFragment, R.id.activity_home_container);

                    }
                } else {
                    if (validationForNewQuotes()) {
                        getDialog().dismiss();
                        activity.enableDisableUpload(false);
                        String type;
                        String value;

                        // New quotes send a fixed type string, and the trimmed rego plate as the
                        // value. The rego plate is also sent again under its own key.
                        type = getString(R.string.field_new);
                        vehicleMake = actvVehicleMake.getText().toString().trim();
                        value = etRegoPlate.getText().toString().trim();

                        bundle.putParcelableArrayList(getString(R.string.bundle_selected_image), arrayListImages);
                        bundle.putBoolean(getString(R.string.bundle_is_new_quote), true);
                        bundle.putString(getString(R.string.bundle_type), type);
                        bundle.putString(getString(R.string.bundle_value), value);
                        bundle.putString(getString(R.string.bundle_customer_name), etCustomerName.getText().toString().trim());
                        bundle.putString(getString(R.string.bundle_customer_mobile), etCustomerMobile.getText().toString().trim());
                        bundle.putString(getString(R.string.bundle_vehicle_make), vehicleMake);
                        bundle.putString(getString(R.string.bundle_vehicle_model), etVehicleModel.getText().toString().trim());
                        bundle.putString(getString(R.string.bundle_rego_plate), etRegoPlate.getText().toString().trim());
                        bundle.putString(getString(R.string.bundle_notes), etNotes.getText().toString().trim());


                        uploadImagesFragment.setArguments(bundle);
                        Utils.replaceFragment(getActivity(), uploadImagesFragment, R.id.activity_home_container);

                    }
                }
                break;

            case R.id.dialog_upload_tv_cancel:
                getDialog().dismiss();
                break;

            case R.id.dialog_upload_tv_estnumber:
                // The choice is saved on every tap, even if this label is already selected; the
                // selection is only switched and the field focused when it changes.
                saveToLocalPrefs("SELECTED_QUOTE_TYPE", 0);
                if (!tvEstNumber.isSelected()) {
                    tvEstNumber.setSelected(true);
                    tvJobNumber.setSelected(false);
                    tvRegNumber.setSelected(false);

                    etEstNumber.requestFocus();
                }
                break;

            case R.id.dialog_upload_tv_jobnumber:
                saveToLocalPrefs("SELECTED_QUOTE_TYPE", 1);
                if (!tvJobNumber.isSelected()) {
                    tvEstNumber.setSelected(false);
                    tvJobNumber.setSelected(true);
                    tvRegNumber.setSelected(false);

                    etJobNumber.requestFocus();
                }
                break;

            case R.id.dialog_upload_tv_regnumber:
                saveToLocalPrefs("SELECTED_QUOTE_TYPE", 2);
                if (!tvRegNumber.isSelected()) {
                    tvEstNumber.setSelected(false);
                    tvJobNumber.setSelected(false);
                    tvRegNumber.setSelected(true);

                    etRegNumber.requestFocus();
                }
                break;

            case R.id.dialog_upload_ivVehicleMake:
                // The list dialog opens with the makes in sorted order and the current
                // autocomplete text as its starting filter text.
                final VehicleMakeListDialog vehicleMakeListDialog = new VehicleMakeListDialog(getActivity(), sortArrayList(vehicleArrayList),
                        actvVehicleMake.getText().toString());
                vehicleMakeListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The value here is whatever the list dialog last held: a tapped item,
                        // typed filter text, or the unchanged starting text. So cancelling still
                        // writes back any text typed in the filter.
                        String vehicleMake = vehicleMakeListDialog.getVehicleMake();
                        actvVehicleMake.setText(vehicleMake);
                        // Moves the cursor to the end; dismissDropDown closes any suggestions that
                        // setText may have opened.
                        actvVehicleMake.setSelection(vehicleMake.length());
                        actvVehicleMake.dismissDropDown();
                    }
                });
                vehicleMakeListDialog.show();
                break;
        }
    }

    /**
     * Checks customer name, then vehicle make, then rego plate, and stops at the first one that is
     * missing. Trimmed text is used, so input that is only spaces counts as empty. The make check
     * shows a message but does not move focus.
     */
    private boolean validationForNewQuotes() {
        if (TextUtils.isEmpty(etCustomerName.getText().toString().trim())) {
            etCustomerName.requestFocus();
            Utils.showSnackbarNonSticky(llParent, getString(R.string.msg_please_enter_customer_name),
                    true, getActivity());
            return false;
        } else if (TextUtils.isEmpty(actvVehicleMake.getText().toString().trim())) {
            Utils.showSnackbarNonSticky(llParent, getString(R.string.msg_please_select_vehicle_model),
                    true, getActivity());
            return false;
        } else if (TextUtils.isEmpty(etRegoPlate.getText().toString().trim())) {
            etRegoPlate.requestFocus();
            Utils.showSnackbarNonSticky(llParent, getString(R.string.msg_please_enter_reg_nuber),
                    true, getActivity());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only the field whose label is selected is checked, and its text is not trimmed, so input
     * that is only spaces passes.
     */
    private boolean validation() {
        if (tvEstNumber.isSelected() && TextUtils.isEmpty(etEstNumber.getText().toString())) {
            Utils.showSnackbarNonSticky(llParent, getString(R.string.msg_please_enter_est_number),
                    true, getActivity());
            return false;
        } else if (tvJobNumber.isSelected() && TextUtils.isEmpty(etJobNumber.getText().toString())) {
            Utils.showSnackbarNonSticky(llParent, getString(R.string.msg_please_enter_job_number),
                    true, getActivity());
            return false;
        } else if (tvRegNumber.isSelected() && TextUtils.isEmpty(etRegNumber.getText().toString())) {
            Utils.showSnackbarNonSticky(llParent, getString(R.string.msg_please_enter_reg_nuber),
                    true, getActivity());
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Shows one panel and hides the other. The keyboard is hidden because the focused field
        // may now be gone.
        if (checkedId == R.id.dialog_upload_rbExistingQuote) {
            llExistingQuote.setVisibility(View.VISIBLE);
            rlNewQuote.setVisibility(View.GONE);
            Utils.hideSoftKeyBoard(getActivity(), getView());
        } else if (checkedId == R.id.dialog_upload_rbNewQuote) {
            llExistingQuote.setVisibility(View.GONE);
            rlNewQuote.setVisibility(View.VISIBLE);
            Utils.hideSoftKeyBoard(getActivity(), getView());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sorts the given list in place, ignoring case, and returns that same list. For example,
     * ["audi", "BMW", "Alfa"] becomes ["Alfa", "audi", "BMW"].
     */
    private List<String> sortArrayList(List<String> vehicleArrayList) {
        Collections.sort(vehicleArrayList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
        return vehicleArrayList;
    }

    private Integer getFromLocalPrefs(String key) {
        // Activity-scoped private preferences. A type that has never been saved defaults to 2, so
        // the registration label starts selected.
        SharedPreferences pref = getActivity().getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(key, 2);
    }

    private void saveToLocalPrefs(String key, Integer value) {
        SharedPreferences pref = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        // commit() writes synchronously, so the value is stored before the method returns.
        editor.commit();
    }

    /**
     * 0 selects estimate and 1 selects job; any other value, including the default 2, selects
     * registration. The matching field is also given focus.
     */
    private void setChecked(Integer value) {
        if (value == 0) {
            tvEstNumber.setSelected(true);
            tvJobNumber.setSelected(false);
            tvRegNumber.setSelected(false);

            etEstNumber.requestFocus();
        } else if (value == 1) {
            tvEstNumber.setSelected(false);
            tvJobNumber.setSelected(true);
            tvRegNumber.setSelected(false);

            etJobNumber.requestFocus();
        } else {
            tvEstNumber.setSelected(false);
            tvJobNumber.setSelected(false);
            tvRegNumber.setSelected(true);

            etRegNumber.requestFocus();
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus selects and saves the field's type, so tapping into a field and tapping
        // its label have the same effect.
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.dialog_upload_et_estnumber:
                    saveToLocalPrefs("SELECTED_QUOTE_TYPE", 0);
                    tvEstNumber.setSelected(true);
                    tvJobNumber.setSelected(false);
                    tvRegNumber.setSelected(false);
                    break;

                case R.id.dialog_upload_et_jobnumber:
                    saveToLocalPrefs("SELECTED_QUOTE_TYPE", 1);
                    tvEstNumber.setSelected(false);
                    tvJobNumber.setSelected(true);
                    tvRegNumber.setSelected(false);
                    break;

                case R.id.dialog_upload_et_regnumber:
                    saveToLocalPrefs("SELECTED_QUOTE_TYPE", 2);
                    tvEstNumber.setSelected(false);
                    tvJobNumber.setSelected(false);
                    tvRegNumber.setSelected(true);
                    break;
            }
        } else {
            v.clearFocus();
        }
    }


}
