/*
 * Checks MainActivity's three paths. With no UserID it asks for a login and closes if that is
 * cancelled. With budi signed in it lists budi's two sales from the Backend server, fills the row
 * views and opens ESJActivity with the sale's extras, then reloads when the sale returns as OKBA.
 * Logout empties the preferences and asks for a login again.
 */
package id.co.selvetia.iscsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends AppTest {
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void noUserLeadsToLoginAndBackingOutCloses() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // RESULT_CANCELED is what the back button gives, and it must finish the launcher.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void listsTheSendersSalesAndOpensOne() throws Exception {
        signIn("budi");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.list_sales);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Toko Maju", text(row, R.id.group_list_name));
        assertEquals("Jl. Merdeka 1, Bandung", text(row, R.id.group_list_trans));
        assertEquals("S001", text(row, R.id.group_list_report));
        // The total is compared with Function.cur's own output rather than a fixed string, so the
        // check follows that formatter.
        assertEquals(Function.cur(1500000), text(row, R.id.group_list_price));

        // Position 0 picks the first entry of the activity's sales list, which is sale S001.
        list.performItemClick(row, 0, 0);
        ShadowActivity.IntentForResult esj = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ESJActivity.class.getName(), esj.intent.getComponent().getClassName());
        assertEquals("S001", esj.intent.getStringExtra("idsales"));
        assertEquals("INV-001", esj.intent.getStringExtra("noid"));
        assertEquals("Jl. Merdeka 1, Bandung", esj.intent.getStringExtra("alamat"));

        // Clearing the adapter lets the wait below detect the reload that an OKBA result triggers.
        list.setAdapter(null);
        shadowOf(main).receiveResult(esj.intent, Activity.RESULT_OK, new Intent().putExtra("STATUS", "OKBA"));
        waitFor(() -> list.getAdapter() != null);
    }

    @Test
    public void logoutClearsTheUserAndAsksForLogin() {
        signIn("budi");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.doLogout(null);
        // Every key is expected gone, not only UserID.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
