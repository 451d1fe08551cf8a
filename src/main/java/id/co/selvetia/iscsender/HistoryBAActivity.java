/*
 * Shows the product list the server returns for one chosen date and the logged-in sender. onCreate
 * sets up the stored preferences, the Volley queue and a date picker that defaults to today and
 * cannot go past it. It then writes today into tx_tglba and fetches at once. Picking another date
 * rewrites that field and fetches again. getData reads the field's text and the stored "UserID",
 * posts both, and shows the JSON array it gets back in tv_result.
 */
package id.co.selvetia.iscsender;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryBAActivity extends AppCompatActivity {
    TextView tv_result;
    EditText tx_tglba;
    private final Calendar calendarTglBA = Calendar.getInstance();
    private DatePickerDialog dpd;
    private SharedPreferences localdata;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_ba);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Barang BA");
        // Same preferences file that LoginActivity writes; getData reads "UserID" from it.
        localdata = getSharedPreferences("iscsender", Context.MODE_PRIVATE);
        requestQueue = Volley.newRequestQueue(this);
        tv_result = findViewById(R.id.tv_result);

        tx_tglba = findViewById(R.id.tx_tglba);

        // Today's fields seed both the dialog's initial selection and the text shown before any
        // pick.
        int year = calendarTglBA.get(Calendar.YEAR);
        int month = calendarTglBA.get(Calendar.MONTH);
        int day = calendarTglBA.get(Calendar.DAY_OF_MONTH);
        calendarTglBA.set(Calendar.YEAR, year);
        calendarTglBA.set(Calendar.MONTH, month);
        calendarTglBA.set(Calendar.DAY_OF_MONTH, day);
        dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Only the date fields change, so the calendar keeps the time of day it had when
                // the activity was created.
                calendarTglBA.set(Calendar.YEAR, year);
                calendarTglBA.set(Calendar.MONTH, monthOfYear);
                calendarTglBA.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                tx_tglba.setText(sdf.format(calendarTglBA.getTime()));
                getData();
            }
        }, year, month, day);
        // The limit is taken once, from the calendar as it is now, so no date after today can be
        // chosen.
        dpd.getDatePicker().setMaxDate(calendarTglBA.getTimeInMillis());
        // Locale.US keeps the digits ASCII, so the server always receives the same yyyy-MM-dd
        // shape.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        tx_tglba.setText(sdf.format(calendarTglBA.getTime()));
        getData();
    }

    /**
     * Takes a View so it can act as a click handler; the refresh happens later in the dialog's
     * onDateSet.
     */
    public void doTglBA(View view) {
        dpd.show();
    }

    public void getData() {
        tv_result.setText("Megambil Data...");
        // The date is read from the field's text at call time, so both callers write the field
        // before calling; final lets getParams capture it.
        final String tgl_ba = tx_tglba.getText().toString();
        // Empty string when no "UserID" has been stored, which the request still sends.
        final String id_sender = localdata.getString("UserID", "");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, H.getWs("badaddressproductlist"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String text = "";
                        try {
                            JSONArray jarr = new JSONArray(response);
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject obj = jarr.getJSONObject(i);
                                String ID_Product = obj.getString("ID_Product");
                                String Nama = obj.getString("Nama");
                                String Qty = obj.getString("Qty");
                                // Each element adds one entry, e.g. Qty "3", Nama "Pen",
                                // ID_Product "7" gives "[3 PCS] Pen (ID: 7)<br/><br/>". A missing
                                // key throws and skips to the catch, dropping every entry.
                                text += "["+Qty+" PCS] " + Nama + " (ID: " + ID_Product + ")<br/><br/>";
                            }
                            // An empty array gets a plain message instead of the empty built text.
                            if (jarr.length() == 0) {
                                tv_result.setText("Tidak Ada Data");
                            } else {
                                Function.tvHTML(tv_result,text);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The raw response is appended so a non-JSON reply from the server is
                            // visible to the user.
                            H.showToast(HistoryBAActivity.this, "ERROR: " + e.getMessage() + " => " + response);
                            tv_result.setText("ERROR: " + e.getMessage() + " => " + response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley failure gets the same message; the error's details are not
                        // shown.
                        H.showToast(HistoryBAActivity.this, "Server Error");
                        tv_result.setText("Server Error");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_sender", id_sender);
                params.put("tgl_ba", tgl_ba);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's processing of requests so nothing is dispatched once the activity is
        // gone.
        requestQueue.stop();
        super.onDestroy();
    }
}
