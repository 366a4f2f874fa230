/*
 * Signs in through LoginActivity against the stub servers, then checks what PreferenceUtils holds
 * and which screen opens. A fresh host is launched before each test, so each one starts on the
 * login screen. Two client IDs are used: ws100 signs in on the first login server, and ws300 is
 * passed on by the first server to a second one. The remember-me tests start the app again to see
 * whether the stored session is reused.
 */
package com.ixlero.imageplus;

import com.ixlero.imageplus.activity.HomeActivity;
import com.ixlero.imageplus.activity.LoginActivity;
import com.ixlero.imageplus.util.PreferenceUtils;
import com.ixlero.imageplus.webservice.ImagePlusApplication;
import com.ixlero.imageplus.webservice.WSStatusCheck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // Launching shows the login screen, which signIn() then fills in.
        host = AppHost.create().launch();
    }

    private void signIn(String clientId, String password, boolean rememberMe) {
        TestApp.signIn(host, clientId, password, rememberMe);
    }

    @Test
    public void goodCredentialsStoreTheSessionAndOpenHome() {
        LoginActivity login = (LoginActivity) host.top();
        signIn("ws100", "secret100", false);

        assertTrue(host.top() instanceof HomeActivity);
        // Signing in finishes the login activity, so back does not return to it.
        assertTrue(login.isFinishing());
        PreferenceUtils preferences = new PreferenceUtils(host.top());
        // The stored client hash is 32 characters long.
        assertEquals(32, preferences.getString("KEY_CLIENT_HASH").length());
        // The client ID is stored upper-cased: ws100 becomes WS100.
        assertEquals("WS100", preferences.getString("KEY_CLIENT_ID"));
        // The login URL of the server that accepted the client is stored for later requests.
        assertEquals("https://login-a.example/?request=", preferences.getString("KEY_LOGIN_URL"));
        // The default upload size and the server's eight-entry vehicle make list are stored at
        // sign-in.
        assertEquals("1600*1200", preferences.getString("KEY_UPLOAD_RESOLUTION"));
        assertEquals(new HashSet<>(Arrays.asList("Toyota", "Ford", "Holden", "Mazda", "Hyundai", "Audi", "BMW", "Nissan")),
                preferences.getStringSet("KEY_VEHICLE_MAKE"));
        // Without remember me the logged-in flag stays false, and the next start shows the login
        // again.
        assertFalse(preferences.getBoolean("KEY_IS_LOGIN"));
    }

    @Test
    public void aClientThatServerAPassesOnSignsInOnServerB() {
        signIn("ws300", "secret300", false);

        assertTrue(host.top() instanceof HomeActivity);
        // The stored URL is the second server's, and that server's make list arrives too.
        assertEquals("https://login-b.example/?request=", new PreferenceUtils(host.top()).getString("KEY_LOGIN_URL"));
        assertEquals(8, new PreferenceUtils(host.top()).getStringSet("KEY_VEHICLE_MAKE").size());
    }

    @Test
    public void rememberMeReopensHomeWithTheServerChosenAtSignIn() throws Exception {
        signIn("ws300", "secret300", true);
        String hash = new PreferenceUtils(host.top()).getString("KEY_CLIENT_HASH");

        // a new start of the app: a new process, whose login URL comes from the preferences
        ImagePlusApplication.setLoginURL(null);
        RuntimeEnvironment.getApplication().onCreate();
        AppHost restarted = AppHost.create().launch();

        assertTrue(restarted.top() instanceof HomeActivity);
        WSStatusCheck statusCheck = new WSStatusCheck(restarted.top());
        // A status check with the saved hash must succeed against the second server chosen at
        // sign-in.
        statusCheck.executeService(hash);
        assertTrue(statusCheck.getMessage(), statusCheck.isSuccess());
    }

    @Test
    public void withoutRememberMeTheNextStartShowsTheLogin() throws Exception {
        signIn("ws100", "secret100", false);

        assertTrue(AppHost.create().launch().top() instanceof LoginActivity);
    }

    @Test
    public void anEmptyFieldIsReportedAndFocusedAndNothingIsSent() {
        // An empty client ID is refused before any request; the same check follows with an empty
        // password.
        signIn("", "secret100", false);
        assertEquals("Please enter client ID", host.snackbar());
        assertTrue(host.top().findViewById(R.id.activity_login_et_clientid).isFocused());

        signIn("ws100", "", false);
        assertEquals("Please enter password", host.snackbar());
        assertTrue(host.top().findViewById(R.id.activity_login_et_password).isFocused());
        assertTrue(host.top() instanceof LoginActivity);
        // No client hash is stored after either refusal.
        assertEquals("", new PreferenceUtils(host.top()).getString("KEY_CLIENT_HASH"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        signIn("ws100", "wrong", false);

        // The server's own error text is shown, and the login screen stays on top.
        assertEquals("Invalid client ID or password", host.snackbar());
        assertTrue(host.top() instanceof LoginActivity);
    }
}
