/*
 * Checks for a stored user id and then either opens login or fetches the sender's sales, after
 * setting up private preferences, a Volley queue and, on Android O or later, the notification
 * channel. The sales fetch POSTs the user id, turns the JSON array reply into Listing objects in
 * `sales`, and sets a fresh adapter over that list. Row taps read the same list by position to
 * start the manifest screen. Results from login and the manifest screen decide whether the list is
 * reloaded or the activity closes.
 */
package id.co.selvetia.iscsender;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: sends a user with no stored UserID to LoginActivity, lists the sender's sales and
 * opens a sale's manifest (ESJActivity).
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request codes that onActivityResult uses to tell a login result from a manifest result.
     */
    private static final int REQ_LOGIN = 1, REQ_ESJ = 2;
    private ListView list_sales;
    /**
     * Backs both the adapter and the click listener, so a tapped position indexes the same row
     * that was drawn.
     */
    private final ArrayList<Listing> sales = new ArrayList<>();
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        H.localdata = getSharedPreferences("iscsender", Context.MODE_PRIVATE);
        requestQueue = Volley.newRequestQueue(this);
        // H.sendNotif posts on channel "ISC".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("ISC", "ISC Info", NotificationManager.IMPORTANCE_DEFAULT));
        }
        list_sales = findViewById(R.id.list_sales);
        list_sales.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Listing listing = sales.get(position);
                Intent intent = new Intent(MainActivity.this, ESJActivity.class);
                intent.putExtra("idsales", listing.ID);
                intent.putExtra("noid", listing.row.optString("NoID"));
                intent.putExtra("alamat", listing.Desc);
                startActivityForResult(intent, REQ_ESJ);
            }
        });
        if (H.UserID().equals(""))
            startActivityForResult(new Intent(this, LoginActivity.class), REQ_LOGIN);
        else
            loadSales();
    }

    private void loadSales() {
        // Read once and held final, because Volley calls getParams later when it builds the
        // request body.
        final String id_sender = H.UserID();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, H.getWs("membersales"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jarr = new JSONArray(response);
                            // Cleared before refilling, so later reloads after login or an "OKBA"
                            // result replace the rows instead of adding duplicates.
                            sales.clear();
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject obj = jarr.getJSONObject(i);
                                // getString throws when a key is missing, which sends the whole
                                // reply to the catch block and leaves the current adapter in
                                // place.
                                Listing listing = new Listing(obj.getString("ID_Sales"), obj.getString("Nama"),
                                        obj.getString("Alamat"), obj.getString("Total"), "");
                                // Keeps the whole JSON object so fields not passed to the
                                // constructor stay reachable.
                                listing.row = obj;
                                sales.add(listing);
                            }
                            list_sales.setAdapter(new ListingAdapter(MainActivity.this, sales));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The raw response is appended so a non-JSON server reply shows up in
                            // the toast.
                            H.showToast(MainActivity.this, "ERROR: " + e.getMessage() + " => " + response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        H.showToast(MainActivity.this, "Server Error");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_sender", id_sender);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void doHistoryBA(View view) {
        startActivity(new Intent(this, HistoryBAActivity.class));
    }

    public void doLogout(View view) {
        Function.doLogout(H.localdata);
        // Uses REQ_LOGIN, so cancelling this login also finishes the activity, just as at launch.
        startActivityForResult(new Intent(this, LoginActivity.class), REQ_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_LOGIN) {
            // Any result other than OK, such as backing out of login, closes this activity.
            if (resultCode == Activity.RESULT_OK)
                loadSales();
            else
                finish();
        } else if (requestCode == REQ_ESJ && resultCode == Activity.RESULT_OK
                && "OKBA".equals(data.getStringExtra("STATUS"))) {
            loadSales();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so requests still queued are not processed once the
        // activity is gone.
        requestQueue.stop();
        super.onDestroy();
    }
}
