/*
 * Drives LoginActivity against the Backend server. A right password stores the sender's id, name
 * and phone and returns RESULT_OK. A wrong one shows a toast and stays open. The register button
 * starts RegisterActivity for a result, and that answer is fed back by hand. The login form is
 * then filled and can sign the new sender in. Registering a uid that already exists fails.
 */
package id.co.selvetia.iscsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {
    private LoginActivity login = Robolectric.setupActivity(LoginActivity.class);

    private void logIn(String uid, String pwd) {
        ((EditText) login.findViewById(R.id.login_user_id)).setText(uid);
        ((EditText) login.findViewById(R.id.login_user_pass)).setText(pwd);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void loginOkStoresTheSenderAndReturnsOk() throws Exception {
        logIn("budi", "rahasia");
        // The screen finishes only on a successful login, so isFinishing marks the reply as
        // handled.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("budi", prefs().getString("UserID", ""));
        H.localdata = prefs();
        assertEquals("Budi Santoso", H.UserName());
        assertEquals("081234567890", prefs().getString("UserPhone", ""));
    }

    @Test
    public void loginFailSaysSoAndStays() throws Exception {
        logIn("budi", "salah");
        waitFor(() -> "Login Gagal".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("UserID", ""));
        // A second attempt with another password must also leave the screen open. Waiting for two
        // toasts confirms its reply came back and was shown.
        logIn("budi", "YOUR_BYPASS_PASSWORD");
        assertFalse(login.isFinishing());
        waitFor(() -> ShadowToast.shownToastCount() == 2);
    }

    private RegisterActivity register(String uid) {
        login.findViewById(R.id.login_register_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // Registration must be started for a result with request code 10.
        assertEquals(10, started.requestCode);
        // Robolectric records the started intent but does not launch it, so the activity is built
        // here from that intent.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        ((EditText) register.findViewById(R.id.reg_user_id)).setText(uid);
        ((EditText) register.findViewById(R.id.reg_user_pass)).setText("kurir1");
        ((EditText) register.findViewById(R.id.reg_nama)).setText("Kurir Baru");
        // Email and phone are left empty and go to the Backend as empty strings.
        register.doRegister(null);
        return register;
    }

    @Test
    public void registerOkFillsTheLoginFieldsAndTheSenderCanLogIn() throws Exception {
        RegisterActivity register = register("kurir");
        waitFor(register::isFinishing);
        // The result is delivered by hand, because Robolectric does not pass one activity's result
        // to another.
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class),
                shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("kurir", ((EditText) login.findViewById(R.id.login_user_id)).getText().toString());
        assertEquals("kurir1", ((EditText) login.findViewById(R.id.login_user_pass)).getText().toString());
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        // The name given at registration comes back from loginsender and must be stored as
        // UserName.
        assertEquals("Kurir Baru", prefs().getString("UserName", ""));
    }

    @Test
    public void registerWithATakenUidFails() throws Exception {
        // budi already exists as a sender, so registersender answers FAIL.
        RegisterActivity register = register("budi");
        waitFor(() -> "Register Gagal".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
    }
}
