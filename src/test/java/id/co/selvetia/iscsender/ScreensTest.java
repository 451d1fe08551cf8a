package id.co.selvetia.iscsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void loginOpens() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("uid", "budi")).setup().get();
        assertEquals("budi", ((EditText) login.findViewById(R.id.login_user_id)).getText().toString());
    }

    @Test
    public void esjOpensWithMapAndBadAddressDialog() {
        Intent intent = new Intent().putExtra("idsales", "S1").putExtra("noid", "INV-1").putExtra("alamat", "Jl. A");
        ESJActivity esj = Robolectric.buildActivity(ESJActivity.class, intent).setup().get();
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) esj.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        assertEquals(12f, map[0].getMinZoomLevel(), 0);
        assertEquals(40.7143528, map[0].getCameraTarget().latitude, 0);
        esj.doBA(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.ba_input));
        assertNotNull(esj.imageBA);
    }

    @Test
    public void historyOpens() {
        HistoryBAActivity history = Robolectric.buildActivity(HistoryBAActivity.class).setup().get();
        assertEquals(10, history.tx_tglba.getText().length());
    }
}
