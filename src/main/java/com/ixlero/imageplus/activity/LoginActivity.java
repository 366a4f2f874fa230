/*
 * Shows the client login form and, once the client ID and password are filled in, runs two
 * background tasks in a chain: a login call, then a vehicle-make fetch that uses the hash the
 * login returned. Both results are stored in PreferenceUtils, and HomeActivity opens only after
 * the second call succeeds. The fields asyncLogin and asyncGetVehicleMake hold the current task of
 * each kind, so repeated taps never start a second request while one is running. onDestroy cancels
 * any task still running and closes its progress dialog.
 */
package com.ixlero.imageplus.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ixlero.imageplus.R;
import com.ixlero.imageplus.util.PreferenceUtils;
import com.ixlero.imageplus.util.Utils;
import com.ixlero.imageplus.webservice.ImagePlusApplication;
import com.ixlero.imageplus.webservice.WSGetVehicleMake;
import com.ixlero.imageplus.webservice.WSLogin;

import java.util.ArrayList;
import java.util.HashSet;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code checked in onRequestPermissionsResult; a grant under this code reruns login
     * with whatever text the fields hold at that moment.
     */
    private final int PERMISSION_REQUEST_WRITE_STORAGE_CODE = 100;
    private ScrollView svParent;
    private EditText etClientID, etPassword;
    private CheckBox cbRememberMe;
    private AsyncLogin asyncLogin;
    private AsyncGetVehicleMake asyncGetVehicleMake;

    /**
     * Uptime in milliseconds of the last accepted click; 0 lets the first click through. Example:
     * a click accepted at 5000 ms means one at 5600 ms is dropped (600 < 1000), while one at 6100
     * ms is accepted and becomes the new mark.
     */
    private long mLastClickTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remember me: a stored login goes straight to the home screen.
        if (new PreferenceUtils(this).getBoolean("KEY_IS_LOGIN")) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }
        // The layout is inflated only after the remember-me check, so a user who skips the login
        // screen never builds its views.
        setContentView(R.layout.activity_login);

        Utils.hideSoftKeyboard(LoginActivity.this);
        svParent = findViewById(R.id.activity_login_sv_parent);
        etClientID = findViewById(R.id.activity_login_et_clientid);
        etPassword = findViewById(R.id.activity_login_et_password);
        cbRememberMe = findViewById(R.id.activity_login_cb_remember);
        cbRememberMe.setTypeface(Utils.createTypeface(this, getString(R.string.font_open_sans_semi_bold)));

        Button buttonLogin = findViewById(R.id.activity_login_bv_login);
        buttonLogin.setOnClickListener(this);

        // Tapping the checkbox only hides the keyboard; its checked state is read later, in
        // AsyncLogin.onPostExecute, after a successful login.
        cbRememberMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(LoginActivity.this);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Ignore repeated clicks within one second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // Only the login button is handled; views with any other id do nothing.
        switch (view.getId()) {
            case R.id.activity_login_bv_login:
                Utils.hideSoftKeyboard(this);
                if (validation()) {
                    login(etClientID.getText().toString(), etPassword.getText().toString());
                }
                break;
        }
    }

    /**
     * Checks the client ID first, so when both fields are empty only the client ID gets the
     * message and focus. Returns true only when both are non-empty; TextUtils.isEmpty tests
     * length, so text made only of spaces passes.
     */
    private boolean validation() {
        if (TextUtils.isEmpty(etClientID.getText().toString())) {
            Utils.showSnackbarNonSticky(svParent, getString(R.string.err_msg_enter_client_id), true, this);
            etClientID.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(etPassword.getText().toString())) {
            Utils.showSnackbarNonSticky(svParent, getString(R.string.err_msg_enter_password), true, this);
            etPassword.requestFocus();
            return false;
        } else return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_WRITE_STORAGE_CODE) {
            // An empty grantResults array is handled as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                login(etClientID.getText().toString(), etPassword.getText().toString());
            } else
                Utils.showSnackbarNonSticky(svParent, getString(R.string.err_msg_permission_write_phone), true, this);
        }
    }

    /**
     * Both values go through Utils.encrypt before any check, so the emptiness test applies to the
     * encrypted strings, and the service receives only the encrypted forms.
     */
    private void login(String clientId, String password) {
        clientId = Utils.encrypt(clientId);
        password = Utils.encrypt(password);

        if (Utils.isNetworkAvailable(this) && !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(password)) {
            // An AsyncTask instance can execute only once. A pending task is reused, and a
            // finished or absent one is replaced. A running task is left alone, so taps during a
            // request start no second login.
            if (asyncLogin != null && asyncLogin.getStatus() == AsyncTask.Status.PENDING) {
                asyncLogin.execute(clientId, password);
            } else if (asyncLogin == null || asyncLogin.getStatus() == AsyncTask.Status.FINISHED) {
                asyncLogin = new AsyncLogin();
                asyncLogin.execute(clientId, password);
            }
        } else {
            Utils.showSnackbarNonSticky(svParent, getString(R.string.msg_no_internet), true, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only running tasks need cancelling. A pending task has not started. A cancelled task
        // skips onPostExecute, so its progress dialog is dismissed here.
        if (asyncLogin != null && asyncLogin.getStatus() == AsyncTask.Status.RUNNING) {
            asyncLogin.cancel(true);
            Utils.dismissProgressDialog(asyncLogin.progressDialog);
        }

        if (asyncGetVehicleMake != null && asyncGetVehicleMake.getStatus() == AsyncTask.Status.RUNNING) {
            asyncGetVehicleMake.cancel(true);
            Utils.dismissProgressDialog(asyncGetVehicleMake.progressDialog);
        }
    }

    /**
     * Calls WSLogin off the main thread with the encrypted client ID and password, in that order,
     * and hands the returned hash to onPostExecute.
     */
    private class AsyncLogin extends AsyncTask<String, Void, String> {
        private WSLogin wsLogin;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The service object is created on the UI thread before the background call, so
            // onPostExecute reads isSuccess and getMessage from the same instance that made the
            // request.
            wsLogin = new WSLogin(LoginActivity.this);
            progressDialog = Utils.showProgressDialog(LoginActivity.this, getString(R.string.msg_loading), false);
        }

        @Override
        protected String doInBackground(String... strings) {
            return wsLogin.executeService(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String hash) {
            super.onPostExecute(hash);
            Utils.dismissProgressDialog(progressDialog);
            if (isCancelled())
                return;

            // KEY_IS_LOGIN follows the checkbox, so only a checked box lets the next launch skip
            // this screen. KEY_CLIENT_ID is the raw field text in upper case, not the encrypted
            // value. An upload resolution already stored is kept, and the default is written only
            // when none is set.
            if (wsLogin != null && wsLogin.isSuccess()) {
                PreferenceUtils preferenceUtils = new PreferenceUtils(LoginActivity.this);
                preferenceUtils.putString("KEY_CLIENT_HASH", hash);
                preferenceUtils.putBoolean("KEY_IS_LOGIN", cbRememberMe.isChecked());
                preferenceUtils.putString("KEY_CLIENT_ID", etClientID.getText().toString().toUpperCase());
                preferenceUtils.putString("KEY_UPLOAD_RESOLUTION",
                        TextUtils.isEmpty(preferenceUtils.getString("KEY_UPLOAD_RESOLUTION")) ? getString(R.string.default_size)
                                : preferenceUtils.getString("KEY_UPLOAD_RESOLUTION"));

                preferenceUtils.putString("KEY_LOGIN_URL", ImagePlusApplication.getLoginURL());

                // Home is not opened here; the vehicle-make fetch must succeed first, although
                // every preference above is already saved by then.
                getVehicleMakeData("make", hash);
            } else
                Utils.showSnackbarNonSticky(svParent, wsLogin != null ? wsLogin.getMessage() : null, true, LoginActivity.this);
        }
    }


    /**
     * Uses the same reuse rule for tasks as login; type goes first and hash second, and a missing
     * network or an empty argument shows the no-internet message.
     */
    private void getVehicleMakeData(String type, String hash) {
        if (Utils.isNetworkAvailable(this) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(hash)) {
            if (asyncGetVehicleMake != null && asyncGetVehicleMake.getStatus() == AsyncTask.Status.PENDING) {
                asyncGetVehicleMake.execute(type, hash);
            } else if (asyncGetVehicleMake == null || asyncGetVehicleMake.getStatus() == AsyncTask.Status.FINISHED) {
                asyncGetVehicleMake = new AsyncGetVehicleMake();
                asyncGetVehicleMake.execute(type, hash);
            }
        } else {
            Utils.showSnackbarNonSticky(svParent, getString(R.string.msg_no_internet), true, this);
        }
    }

    /**
     * Fetches the vehicle-make list with WSGetVehicleMake in the background and, on success, saves
     * it and moves on to HomeActivity.
     */
    private class AsyncGetVehicleMake extends AsyncTask<String, Void, ArrayList> {
        private WSGetVehicleMake wsGetVehicleMake;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wsGetVehicleMake = new WSGetVehicleMake(LoginActivity.this);
            progressDialog = Utils.showProgressDialog(LoginActivity.this, getString(R.string.msg_loading), false);
        }

        @Override
        protected ArrayList doInBackground(String... strings) {
            return wsGetVehicleMake.executeService(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            super.onPostExecute(result);
            Utils.dismissProgressDialog(progressDialog);
            if (isCancelled())
                return;

            // A null or empty list counts as failure even when the service reports success, so the
            // user stays on the login screen and sees the service message.
            if (wsGetVehicleMake != null && wsGetVehicleMake.isSuccess() && result != null && !result.isEmpty()) {

                // Copying into a HashSet drops duplicate makes and loses the list order.
                HashSet<String> set = new HashSet<>(result);
                PreferenceUtils preferenceUtils = new PreferenceUtils(LoginActivity.this);
                preferenceUtils.putStringSet("KEY_VEHICLE_MAKE", set);

                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(intent);
                // finish removes the login screen from the back stack, so Back from home does not
                // return here.
                finish();
            } else
                Utils.showSnackbarNonSticky(svParent, wsGetVehicleMake != null ? wsGetVehicleMake.getMessage() : null, true, LoginActivity.this);
        }
    }
}
