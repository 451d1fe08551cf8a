/*
 * Opens ESJActivity with the three extras MainActivity sends. It checks the manifest text, which
 * is built from the sale id, the address and the items the Backend returns for membersalesdetails.
 * It also checks the NoID label and the map settings. open is shared with BadAddressTest.
 */
package id.co.selvetia.iscsender;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ESJActivityTest extends AppTest {
    static ActivityController<ESJActivity> open(String idSales) {
        Intent intent = new Intent().putExtra("idsales", idSales).putExtra("noid", "INV-001")
                .putExtra("alamat", "Jl. Merdeka 1, Bandung");
        // setup runs the activity through create, start and resume, so its network request is
        // already queued when open returns.
        return Robolectric.buildActivity(ESJActivity.class, intent).setup();
    }

    @Test
    public void showsTheManifestAndTheMap() throws Exception {
        ESJActivity esj = open("S001").get();
        TextView manifest = esj.findViewById(R.id.txmanifest);
        // The item lines come from a network answer, so the manifest stays empty until it arrives.
        waitFor(() -> manifest.getText().length() > 0);
        assertEquals("ID Sales: S001\n\nAlamat:\nJl. Merdeka 1, Bandung\n\nItem Barang:\n"
                + "(a) Sabun Mandi x2\n(b) Sikat Gigi x5\n", manifest.getText().toString());
        assertEquals("INV-001", ((TextView) esj.findViewById(R.id.txnoid)).getText().toString());

        GoogleMap[] map = new GoogleMap[1];
        ((MapView) esj.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        assertEquals(12f, map[0].getMinZoomLevel(), 0);
        assertEquals(40.7143528, map[0].getCameraTarget().latitude, 0);
        assertEquals(-74.0059731, map[0].getCameraTarget().longitude, 0);
    }
}
