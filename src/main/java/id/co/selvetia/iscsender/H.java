/*
 * Static helpers shared across the app: toasts, login values, web-service URLs, connectivity
 * checks, notifications, and number, date and title-case formatting. The only shared state is
 * localdata, which stays null until a caller assigns it; UserID and UserName return "" until then.
 * getWs joins the "ws/index.php/virtual_account/" path to HOST, and ESJActivity builds its request
 * URLs with it. Each formatter and check catches its own exceptions and returns a fallback value.
 */
package id.co.selvetia.iscsender;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.widget.Toast;

import java.net.InetAddress;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class H {

    /**
     * The backend's address: the system property iscsender.host, with its trailing slash.
     */
    static final String HOST = System.getProperty("iscsender.host", "https://backend.example/");

    /**
     * Built once when the class loads. For example, getWs("badaddress") gives HOST followed by
     * "ws/index.php/virtual_account/badaddress".
     */
    private static String WS_ADDRS = HOST + "ws/index.php/virtual_account/"; // SUSUAIKAN SAAT KEMBANGIN


    /**
     * Public and static, so any caller can set it. Until one does, the getters below return "".
     */
    public static SharedPreferences localdata;

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static String UserID() {
        if (localdata == null)
            return "";
        else
            return localdata.getString("UserID", "");
    }

    public static String UserName() {
        if (localdata == null)
            return "";
        else
            return localdata.getString("UserName", "");
    }

    /**
     * True whenever some active network exists, whether or not it actually reaches the internet.
     * Any exception gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null)
                return true;
            else
                return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Posts on channel "ISC" with the fixed id 100, so each call replaces the previous
     * notification. setOnlyAlertOnce keeps a replacement from sounding again while the old one is
     * still showing.
     */
    public static void sendNotif(Context context, PendingIntent pendingIntent, String message) {

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mbuild = new NotificationCompat.Builder(context, "ISC")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle("ISC Info")
                .setContentText(message)
                .setVibrate(new long[]{500, 100, 100})
                .setSound(alarmSound)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);

        try {
            // Failures are only printed, never thrown to the caller.
            mNotifyMgr.notify(100, mbuild.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No decimals are kept, and rounding is half-even: 1234567.6 gives "1,234,568". The grouping
     * separator follows the default locale.
     */
    public static String toCurr(double nilai) {
        DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
        return decimalFormat.format(nilai);
    }

    public static String toCurrF(double nilai) {
        DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
        return "IDR " + decimalFormat.format(nilai);
    }

    /**
     * A blocking DNS lookup. On Android's main thread the lookup is refused with an exception,
     * which the catch turns into false.
     */
    public static boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = InetAddress.getByName("google.com");
            //You can replace it with your name
            return !ipAddr.toString().equals("");

        } catch (Exception e) {
            return false;
        }
    }


    /**
     * getIdentifier returns 0 when no resource matches; -1 comes only from an exception.
     */
    public static int getResourceId(Context ctx, String pVariableName, String pResourcename, String pPackageName) {
        try {
            return ctx.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String getWs(String url) {
        return WS_ADDRS + url;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and formats it with date, year and
     * time for the device's locale. Null or unparsable input gives "".
     */
    public static String stringToFormatDate(Context context, String tanggal){
        String divdate = "";
        try{
            SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = sdfs.parse(tanggal);
            long millisTime = date.getTime();
            divdate = DateUtils.formatDateTime(context, millisTime,DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_YEAR|DateUtils.FORMAT_SHOW_TIME);
        }
        catch(Exception ex)
        {
            divdate = "";
        }

        return divdate;
    }

    /**
     * Upper-cases the first non-whitespace character after each whitespace run and lower-cases the
     * rest, keeping the whitespace. For example, "jOHN  doe" becomes "John  Doe", and null gives
     * null.
     */
    public static String toTitleCase(String titleCase) {

        if (titleCase == null)
            return null;

        try {

            StringBuilder titleCaseBuilder = new StringBuilder(titleCase);
            boolean nextTitleCase = true;

            int size = titleCaseBuilder.length();
            for (int i = 0; i < size; i++) {
                char c = titleCaseBuilder.charAt(i);

                if (nextTitleCase) {
                    if (!Character.isWhitespace(c)) {
                        c = Character.toTitleCase(c);
                        nextTitleCase = false;
                    }
                } else {
                    if (Character.isWhitespace(c)) {
                        nextTitleCase = true;
                    } else {
                        c = Character.toLowerCase(c);
                    }
                }

                titleCaseBuilder.setCharAt(i, c);
            }

            return titleCaseBuilder.toString();
        } catch (Exception e) {
            return titleCase;
        }
    }

}
