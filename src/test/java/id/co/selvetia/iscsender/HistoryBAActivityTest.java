/*
 * Checks HistoryBAActivity for sender budi. The first load shows "Tidak Ada Data". After the date
 * field is set to 2026-12-01 and getData runs again, the one item reported that day is listed as
 * quantity, name and id.
 */
package id.co.selvetia.iscsender;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HistoryBAActivityTest extends AppTest {
    @Test
    public void listsADaysReportedItems() throws Exception {
        signIn("budi");
        HistoryBAActivity history = Robolectric.setupActivity(HistoryBAActivity.class);
        waitFor(() -> history.tv_result.getText().toString().equals("Tidak Ada Data"));
        history.tx_tglba.setText("2026-12-01");
        history.getData();
        // Waiting for a leading bracket separates the new answer from the earlier "Tidak Ada
        // Data".
        waitFor(() -> history.tv_result.getText().toString().startsWith("["));
        assertEquals("[4 PCS] Gula Pasir (ID: P04)", history.tv_result.getText().toString().trim());
    }
}
