/*
 * Drives ESJActivity's bad-address dialog end to end for sender budi. The camera is played by
 * writing a JPEG to the URI the activity asked for. A reason is then submitted, and the test
 * checks toasts, the result sent back and what the Backend server stored. The full path also
 * checks that the reported sale leaves MainActivity's list and appears in HistoryBAActivity. It
 * also checks that the screen's Volley threads end after destroy. The other tests cover the reason
 * and photo checks, a photo arriving after recreation, missing location permission or fix, and a
 * refused report.
 */
package id.co.selvetia.iscsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import stub.Backend;

public class BadAddressTest extends AppTest {
    /**
     * Kept so a test can recreate the activity. esj is then swapped for the new instance.
     */
    private ActivityController<ESJActivity> screen;
    private ESJActivity esj;
    private AlertDialog dialog;

    /** FileProvider keeps its roots in a static cache; each Robolectric test has new folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private void openDialog(String idSales) {
        signIn("budi");
        screen = ESJActivityTest.open(idSales);
        esj = screen.get();
        esj.doBA(null);
        // The dialog doBA shows is taken as the latest dialog, so no other dialog may open in
        // between.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void takePhoto() throws Exception {
        takePhoto(false);
    }

    /** Plays the camera: writes a JPEG behind EXTRA_OUTPUT and returns RESULT_OK. */
    private void takePhoto(boolean recreatedMeanwhile) throws Exception {
        dialog.findViewById(R.id.ba_bfoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(esj).getNextStartedActivityForResult();
        // The camera must be started for a result with request code 9152. That same recorded
        // intent is used to deliver the result below.
        assertEquals(9152, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writing through the content resolver fills the file behind EXTRA_OUTPUT, which the
        // activity reads when the result arrives, as a real camera would.
        try (OutputStream out = esj.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Recreating before the result arrives checks that the pending photo path survives a
        // configuration change. The result then goes to the new instance.
        if (recreatedMeanwhile)
            esj = screen.recreate().get();
        shadowOf(esj).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    private static long volleyThreads() {
        // Counts live Volley dispatcher threads in the whole JVM. Comparing with a count taken
        // earlier shows whether a destroyed screen stopped its queue.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
    }

    private static void allowLocation(boolean withFix) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Without a fix only the permission is granted, so no last known location exists.
        if (!withFix)
            return;
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.9175);
        here.setLongitude(107.6191);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private void submit(String reason) {
        ((EditText) dialog.findViewById(R.id.ba_input)).setText(reason);
        dialog.findViewById(R.id.ba_bsubmit).performClick();
    }

    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reportFromPhotoToOkba() throws Exception {
        // Taken before any screen starts, so threads left by earlier tests aren't counted against
        // this one.
        long threads = volleyThreads();
        allowLocation(true);
        openDialog("S001");
        takePhoto();
        assertNotNull(esj.imageBA.getDrawable());
        submit("Alamat tidak ditemukan");
        waitFor(esj::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(esj).getResultCode());
        assertEquals("OKBA", shadowOf(esj).getResultIntent().getStringExtra("STATUS"));
        // The upload is named after the sale id, so S001's photo must land as BA_S001.jpg under
        // Backend.UPLOADS.
        assertTrue(new File(Backend.UPLOADS, "BA_S001.jpg").length() > 0);
        screen.destroy();
        waitFor(() -> volleyThreads() == threads);

        // budi's list now holds only S002, because the Backend's membersales case leaves out any
        // sale that has a BA date.
        ListView sales = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.list_sales);
        waitFor(() -> sales.getAdapter() != null);
        assertEquals(1, sales.getAdapter().getCount());
        assertEquals("S002", ((Listing) sales.getAdapter().getItem(0)).ID);
        HistoryBAActivity history = Robolectric.setupActivity(HistoryBAActivity.class);
        // The Backend stamps the report with today's date, and badaddressproductlist matches on
        // tgl_ba. The item therefore appears only if HistoryBAActivity asks for today by default.
        waitFor(() -> history.tv_result.getText().toString().contains("Sabun Mandi"));
    }

    @Test
    public void reasonAndPhotoAreCheckedAndBatalDropsThePhoto() throws Exception {
        openDialog("S001");
        // The reason is checked after trimming. "  ab " is five characters raw but two trimmed,
        // below the minimum of three.
        submit("  ab ");
        assertEquals("Alasan Minimal 3 Karakter", ShadowToast.getTextOfLatestToast());
        // A valid reason without a photo is refused next, which shows the reason is checked before
        // the photo.
        submit("Rumah kosong");
        assertEquals("Foto Harus Ada", ShadowToast.getTextOfLatestToast());
        takePhoto();
        assertFalse(esj.imgBAPath.isEmpty());
        // Batal clears imgBAPath as well as closing the dialog, so a later report needs a new
        // photo.
        dialog.findViewById(R.id.ba_bbatal).performClick();
        assertEquals("", esj.imgBAPath);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsKept() throws Exception {
        openDialog("S001");
        takePhoto(true);
        assertFalse(esj.imgBAPath.isEmpty());
        // No toast at all means the recreated screen took the camera result without an error.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The dialog is opened again because the old one belonged to the destroyed instance.
        esj.doBA(null);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        submit("Rumah kosong");
        waitForToast("Mohon Aktifkan Lokasi / GPS Anda ..");
    }

    @Test
    public void aLocationIsNeeded() throws Exception {
        openDialog("S001");
        takePhoto();
        submit("Rumah kosong");
        // With no permission the message ends in two dots. With permission but no last known fix
        // it ends in one, which tells the two cases apart.
        waitForToast("Mohon Aktifkan Lokasi / GPS Anda ..");
        allowLocation(false);
        submit("Rumah kosong");
        waitForToast("Mohon Aktifkan Lokasi / GPS Anda .");
        // Neither location case submits, so the screen stays open.
        assertFalse(esj.isFinishing());
    }

    @Test
    public void aReportTheBackendRefusesKeepsTheScreen() throws Exception {
        allowLocation(true);
        // For S003 the Backend answers FAIL, because its badaddress case refuses a sale that is
        // unknown, already reported or owned by another sender. The screen must then stay open
        // with a toast.
        openDialog("S003");
        takePhoto();
        submit("Rumah kosong");
        waitForToast("Gagal Submit Bad Address");
        assertFalse(esj.isFinishing());
    }
}
