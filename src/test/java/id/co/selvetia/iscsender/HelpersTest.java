/*
 * Checks the helper methods in Function and H without the Backend server: photo scaling and EXIF
 * rotation, money and text formats, file copies and posting a notification. Each case pins
 * concrete outputs, so a change to a helper's rounding, scaling or paths shows up as a failing
 * value.
 */
package id.co.selvetia.iscsender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * Gives each test its own folder, which is removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs compressImg on a blank bitmap of the given size. It returns the width and height of the
     * file it wrote, as decoded again.
     */
    private int[] compressed(int width, int height, int orientation) throws Exception {
        File out = tmp.newFile();
        new Function().compressImg(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), out, app, orientation);
        Bitmap written = BitmapFactory.decodeFile(out.getPath());
        return new int[]{written.getWidth(), written.getHeight()};
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosAreScaledToAbout1024AndTurnedByTheirExif() throws Exception {
        // 4000x3000 is expected to become 1024x768: the long side goes to 1024 and the 4:3 shape
        // is kept. 800x600 is expected unchanged.
        assertArrayEquals(new int[]{1024, 768}, compressed(4000, 3000, ExifInterface.ORIENTATION_NORMAL));
        // A tall 600x1200 is expected as 330x660, a factor of 0.55, not 512x1024.
        assertArrayEquals(new int[]{330, 660}, compressed(600, 1200, ExifInterface.ORIENTATION_NORMAL));
        assertArrayEquals(new int[]{800, 600}, compressed(800, 600, ExifInterface.ORIENTATION_NORMAL));
        // With ORIENTATION_ROTATE_90 the same 4000x3000 input is expected as 768x1024, the scaled
        // size turned a quarter.
        assertArrayEquals(new int[]{768, 1024}, compressed(4000, 3000, ExifInterface.ORIENTATION_ROTATE_90));

        File photo = tmp.newFile("photo.jpg");
        try (OutputStream out = Files.newOutputStream(photo.toPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation is written into the JPEG's EXIF block, then read back by getOrientation
        // through a file Uri.
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, Function.getOrientation(app, Uri.fromFile(photo)));
    }

    @Test
    public void moneyFormats() {
        // The pair pins rounding at half values: 1234.5 is expected as 1,234 and 1235.5 as 1,236.
        assertEquals("1,234", H.toCurr(1234.5));
        assertEquals("1,236", H.toCurr(1235.5));
        assertEquals("IDR 2,500", H.toCurrF(2500));
        assertEquals("IDR 1,500,000", Function.idrcur(1500000));
    }

    @Test
    public void textFormats() {
        assertEquals("Hello World", H.toTitleCase("hELLO wORLD"));
        // The letter after a hyphen is expected in lower case, so only the first letter of each
        // space-separated word is raised.
        assertEquals("Jean-luc", H.toTitleCase("jean-luc"));
        assertNull(H.toTitleCase(null));
        // This slash-separated date is expected to give an empty string.
        assertEquals("", H.stringToFormatDate(app, "17/12/2026"));
    }

    @Test
    public void copiesMakeFoldersLeaveNoOldBytesAndTellAFailure() throws Exception {
        File src = tmp.newFile();
        Files.write(src.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // Neither a nor b exists yet, so copyFile is expected to create the parent folders.
        File fresh = new File(tmp.getRoot(), "a/b/copy.txt");
        Function.copyFile(src, fresh);
        assertEquals("abc", new String(Files.readAllBytes(fresh.toPath()), StandardCharsets.UTF_8));
        File longer = tmp.newFile();
        // An existing target longer than the source checks that the copy leaves none of its old
        // bytes behind.
        Files.write(longer.toPath(), "old and longer".getBytes(StandardCharsets.UTF_8));
        Function.copyFile(src, longer);
        assertEquals("abc", new String(Files.readAllBytes(longer.toPath()), StandardCharsets.UTF_8));

        assertTrue(Function.copyFileFromUri(app, Uri.fromFile(src), "copy.txt"));
        // copyFileFromUri is expected to write into the "_" folder of external storage and return
        // true. A Uri to a missing file must give false.
        File copy = new File(Environment.getExternalStorageDirectory(), "_/copy.txt");
        assertEquals("abc", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        assertFalse(Function.copyFileFromUri(app, Uri.fromFile(new File(tmp.getRoot(), "none")), "none.txt"));
    }

    @Test
    public void sendNotifPostsOnTheLaunchersChannel() {
        // The launcher is started first because it creates the ISC channel.
        Robolectric.setupActivity(MainActivity.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("ISC"));
        H.sendNotif(app, null, "Paket tiba");
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("ISC", posted.getChannelId());
        assertEquals("Paket tiba", posted.extras.getString(Notification.EXTRA_TEXT));
    }
}
