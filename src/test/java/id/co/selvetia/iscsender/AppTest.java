/*
 * Base for the Robolectric tests that talk to the Backend HTTP server. Before each test the
 * server's data is read again from its file, so changes made by one test don't leak into the next.
 * The helpers pump the main looper until Volley's callbacks have run, open the app's preferences
 * and store a signed-in UserID.
 */
package id.co.selvetia.iscsender;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import stub.Backend;

/** Runs each test against the backend stand-in, with its data afresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    /** Volley answers on the main looper: idle it until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after ten seconds. The assertion then fails with "timed out" instead of hanging
        // the run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs whatever Volley has posted to the main looper. The short sleep lets the
            // network threads progress between checks.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("iscsender", Context.MODE_PRIVATE);
    }

    static void signIn(String uid) {
        // Uses the same file name, iscsender, that MainActivity opens, so the activity under test
        // finds this UserID.
        prefs().edit().putString("UserID", uid).commit();
    }
}
