/*
 * Shows a full-screen, filterable list of vehicle makes and remembers one make string for its
 * caller. The constructor builds the whole window and wires the listeners. Tapping a row stores
 * that item and dismisses the dialog; typing in the filter both narrows the list and replaces the
 * stored make with the typed text. Cancel and the keyboard's Done action dismiss without changing
 * anything, so getVehicleMake returns the last tapped or typed value, or the constructor's value.
 */
package com.ixlero.imageplus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.ixlero.imageplus.R;

import java.util.List;

public class VehicleMakeListDialog extends Dialog implements TextView.OnEditorActionListener {

    private List vehicleMakeList;
    private String vehicleMake;

    private AppCompatEditText etFilterText;
    private ListView list;

    private ImageButton ibCancel;

    private ArrayAdapter<String> adapter;

    public VehicleMakeListDialog(@NonNull Context context, List vehicleMakeList, String vehicleMake) {
        super(context);
        this.vehicleMakeList = vehicleMakeList;
        this.vehicleMake = vehicleMake;

        // requestFeature must come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vehicle_make_dialog);

        etFilterText = findViewById(R.id.operation_list_dialog_etSearch);
        list = findViewById(R.id.operation_list_dialog_lvOperationList);
        ibCancel = findViewById(R.id.operation_list_dialog_ibCancel);

        // Makes the dialog fill the screen in both directions.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        adapter = new ArrayAdapter<String>(context, R.layout.row_autocomplete_text_view,
                R.id.row_autocomplete_text_view_tvItem, vehicleMakeList);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VehicleMakeListDialog.this.vehicleMake = list.getItemAtPosition(position).toString();
                dismiss();
            }
        });

        // Set before the watcher is attached, so the list starts unfiltered even though the field
        // shows the current make.
        etFilterText.setText(vehicleMake);
        etFilterText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs asynchronously, and the typed text becomes the result even if no
                // row is tapped.
                adapter.getFilter().filter(s);
                VehicleMakeListDialog.this.vehicleMake = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etFilterText.setOnEditorActionListener(this);

        ibCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public String getVehicleMake() {
        return vehicleMake;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is consumed and closes the dialog; other actions return false, so
        // default handling applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            dismiss();
            return true;
        }
        return false;
    }
}
