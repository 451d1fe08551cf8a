package id.co.selvetia.iscsender;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.text.Html;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

public class Function {

    /**
     * Fungsi logout yang akan membersihkan session
     * @param preferences SharedPreferences session
     */
    public static void doLogout(SharedPreferences preferences) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.clear();
        edit.apply();
    }

    /**
     * Mengubah integer ke format IDR dengan pemisah ribuan
     * @param angka INTEGER angka untuk dirubah
     * @return String format IDR pemisah ribuan
     */
    public static String idrcur(int angka) {
        // The grouping separator follows the default locale. 1500000 becomes "IDR 1,500,000" in
        // English and "IDR 1.500.000" in Indonesian. Negatives print as "IDR -1,500".
        DecimalFormat decimalFormat = new DecimalFormat("#,###");
        return "IDR " + decimalFormat.format(angka);
    }

    /**
     * Mengubah integer ke format dengan pemisah ribuan
     * @param angka INTEGER angka untuk dirubah
     * @return String format pemisah ribuan
     */
    public static String cur(int angka) {
        DecimalFormat decimalFormat = new DecimalFormat("#,###");
        return decimalFormat.format(angka);
    }

    /**
     * Mensetting isi teks dalam kotak teks dengan format HTML
     * @param view Nama TextView yang akan di setting
     * @param text String Teks format HTML yang akan dimasukkan (Bisa teks biasa juga)
     */
    public static void tvHTML(TextView view, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY is 0, so the OR yields COMPACT alone.
            view.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY));
        } else {
            view.setText(Html.fromHtml(text));
        }
    }

    /**
     * Menyalin file dari satu lokasi ke lokasi lain
     * @param src File sumber
     * @param dst File tujuan
     * @throws IOException Exception Log File
     */
    public static void copyFile(File src, File dst) throws IOException {
        // Missing parent folders and the target are created first. FileOutputStream truncates an
        // existing target, so no old bytes remain.
        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();

        if (!dst.exists()) {
            dst.createNewFile();
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Menyalin file Uri dari sumber INPUT ke folder "_" di penyimpanan eksternal
     * @param context Context Activiy
     * @param uri Uri sumber
     * @param fileName String nama file tujuan
     * @return true, or false when open, read or write fails
     */
    public static boolean copyFileFromUri(Context context, Uri uri, String fileName) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "_" + File.separator);
            folder.mkdirs();

            OutputStream outputStream = new FileOutputStream(new File(folder, fileName));
            byte[] buffer = new byte[1000];
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.close();
            inputStream.close();
        } catch (Exception ignored) {
            return false;
        }
        return true;
    }

    /**
     * Mendapatkan keterangan iformasi arah foto kamera
     * @param context Context Activity
     * @param selectedImage Uri dari Intent kamera
     * @return Integer arahnya
     */
    public static int getOrientation(Context context, Uri selectedImage) {
        // ORIENTATION_NORMAL is returned when the stream cannot be opened or read.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        InputStream in = null;

        try {
            in = context.getContentResolver().openInputStream(selectedImage);
            if (in != null) {
                ExifInterface ei = new ExifInterface(in);
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return orientation;
    }

    /**
     * Mengkompresi gambar dari Intent kamera
     * @param bitmap Bitmap Gambar dari Uri intent
     * @param imgFile File tujuan foto dari kamera
     * @param context Context Activity
     * @param orientation Orientasi gambar
     * @return Bitmap gambar untuk dimasukkan ke kotak gambar
     */
    public Bitmap compressImg(Bitmap bitmap, File imgFile, Context context, int orientation) {
        // Scales to at most about 1024 on the long side, rotates per EXIF, and writes a quality-50
        // JPEG to imgFile. Returns the bitmap reloaded from that file, or null if writing fails.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        double widthRatio = 1.0 * width / height;
        double heightRatio = 1.0 * height / width;

        Bitmap bitmapFinal = getScaledBitmap(bitmap, width, height, widthRatio, heightRatio, 1024, 1024);

        // Rotation comes after scaling, so the scaled width and height are pre-rotation. Flip and
        // transpose orientations are left as they are.
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmapFinal = rotateImage(bitmapFinal, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmapFinal = rotateImage(bitmapFinal, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmapFinal = rotateImage(bitmapFinal, 270);
                break;
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmapFinal.compress(Bitmap.CompressFormat.JPEG, 50, os);

        try (FileOutputStream stream = new FileOutputStream(imgFile)) {
            stream.write(os.toByteArray());
            stream.flush();
            stream.close();
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(imgFile));
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    public static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException {
        android.media.ExifInterface ei;

        InputStream in = context.getContentResolver().openInputStream(selectedImage);
        // Above API 23 (M) the EXIF is read from the stream. At 23 and below it is read from the
        // URI path, which needs a file path URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            ei = new android.media.ExifInterface(in);
        else
            ei = new android.media.ExifInterface(selectedImage.getPath());

        int orientation = ei.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL);
        in.close();

        switch (orientation) {
            case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // For multiples of 90 degrees, width and height swap.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private Bitmap getScaledBitmap(Bitmap realImage, int width, int height, double widthRatio, double heightRatio, int maxHeight, int maxWidth) {
        Bitmap newBitmap = realImage;
        // Images within 1024×1024 come back unscaled. Square images above the limit take the
        // height branch.
        if (width > maxWidth || height > maxHeight) {
            if (width > height)
                newBitmap = scaleDeminsFromWidth(realImage, maxWidth, height, heightRatio);
            else
                newBitmap = scaleDeminsFromHeight(realImage, maxHeight, height, widthRatio);
        }
        return newBitmap;
    }

    private Bitmap scaleDeminsFromHeight(Bitmap realImage, int maxHeight, int height, double widthRatio) {
        // The new height is 55% of the original, capped at maxHeight, and width follows the aspect
        // ratio. 3000×4000 gives height min(1024, 2200) = 1024 and width 768. 600×1200 gives
        // height 660 and width 330.
        height = (int) Math.min(maxHeight, (height * .55));
        return Bitmap.createScaledBitmap(realImage, (int) ((height) * widthRatio), height, true);
    }

    private Bitmap scaleDeminsFromWidth(Bitmap realImage, int maxWidth, int height, double heightRatio) {
        // Despite its name, the clamped value here becomes the new width: 75% of the original
        // height, capped at maxWidth. Height follows the aspect ratio. 4000×3000 gives width
        // min(1024, 2250) = 1024 and height 768. 1200×600 gives width 450 and height 225.
        height = (int) Math.min(maxWidth, (height * .75));
        return Bitmap.createScaledBitmap(realImage, height, (int) ((height * heightRatio)), true);
    }
}
