package com.ixlero.imageplus;

import android.widget.CheckBox;
import android.widget.EditText;

import com.ixlero.imageplus.activity.HomeActivity;
import com.ixlero.imageplus.activity.LoginActivity;
import com.ixlero.imageplus.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import stubs.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private AppHost host;

    @Before
    public void launch() throws Exception {
        host = AppHost.create().launch();
    }

    private void signIn(String clientId, String password, boolean rememberMe) {
        ((EditText) host.top().findViewById(R.id.activity_login_et_clientid)).setText(clientId);
        ((EditText) host.top().findViewById(R.id.activity_login_et_password)).setText(password);
        ((CheckBox) host.top().findViewById(R.id.activity_login_cb_remember)).setChecked(rememberMe);
        host.click(R.id.activity_login_bv_login);
    }

    @Test
    public void goodCredentialsStoreTheSessionAndOpenHome() {
        LoginActivity login = (LoginActivity) host.top();
        signIn("ws100", "secret100", false);

        assertTrue(host.top() instanceof HomeActivity);
        assertTrue(login.isFinishing());
        PreferenceUtils preferences = new PreferenceUtils(host.top());
        assertEquals(32, preferences.getString("KEY_CLIENT_HASH").length());
        assertEquals("WS100", preferences.getString("KEY_CLIENT_ID"));
        assertEquals("https://login-a.example/?request=", preferences.getString("KEY_LOGIN_URL"));
        assertEquals("1600*1200", preferences.getString("KEY_UPLOAD_RESOLUTION"));
        assertEquals(new HashSet<>(Arrays.asList("Toyota", "Ford", "Holden", "Mazda", "Hyundai", "Audi", "BMW", "Nissan")),
                preferences.getStringSet("KEY_VEHICLE_MAKE"));
        assertFalse(preferences.getBoolean("KEY_IS_LOGIN"));
    }
}
