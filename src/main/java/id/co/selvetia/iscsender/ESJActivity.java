/*
 * Shows one sales delivery: the item list fetched from the "membersalesdetails" web service, a
 * map, and a bad-address report flow. The identifiers come from the launching Intent's "noid",
 * "idsales" and "alamat" extras. The report runs doBA (dialog), then the camera, then
 * onActivityResult (recompress to a file and set imgBAPath), then submit to upload_image, then
 * hajarBA (last known location), then bad_address, which on status "OK" returns STATUS "OKBA" to
 * the caller and finishes. All requests share one Volley queue, and one progress dialog spans each
 * network step. The activity's lifecycle callbacks are forwarded to the MapView.
 */
package id.co.selvetia.iscsender;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnMapReadyCallback lets getMapAsync(this) in onCreate deliver the map to
 * onMapReady.
 */
public class ESJActivity extends AppCompatActivity implements OnMapReadyCallback {


    /**
     * The MapView's own state is nested in the activity's saved state under this key:
     * onSaveInstanceState writes it and onCreate reads it back.
     */
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    /**
     * Null until onMapReady runs, which happens asynchronously after onCreate.
     */
    private GoogleMap googleMap;
    private MapView mapView;
    private FusedLocationProviderClient mFusedLocationClient;
    private TextView txnoid, txmanifest;
    /**
     * A single dialog is shared by every step. showDialog and hideDialog check isShowing, so steps
     * that each call showDialog, such as hajarBA followed by bad_address, still show only one
     * dialog.
     */
    private ProgressDialog pDialog;
    /**
     * Gives the "UserID" that bad_address sends as the report's sender.
     */
    private SharedPreferences localdata;
    /**
     * Used by all three requests; onDestroy stops it.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esj);
        // The queue must exist before showManifest, which enqueues its request straight away.
        requestQueue = Volley.newRequestQueue(this);
        txnoid = findViewById(R.id.txnoid);
        txmanifest = findViewById(R.id.txmanifest);


        txnoid.setText(getIntent().getStringExtra("noid"));
        // Only enqueues the request; the manifest text is filled in later, when the response
        // arrives.
        showManifest();
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
            // The camera may have outlived this screen: its file and the photo so far come back.
            mImageURIBA = savedInstanceState.getParcelable("mImageURIBA");
            imgBAPath = savedInstanceState.getString("imgBAPath", "");
        }
        mapView = findViewById(R.id.mapView);
        // MapView needs onCreate with its own bundle before any other lifecycle call; the bundle
        // is null on a first launch.
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Proses...");
        // Back dismisses the dialog, but the running request carries on and its callbacks still
        // call hideDialog.
        pDialog.setCancelable(true);

        localdata = getSharedPreferences("iscsender", Context.MODE_PRIVATE);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

    }

    /**
     * Posts id_sales and expects a JSON array of objects with "Nama" and "Qty". If the array can't
     * be parsed, the manifest text is left unchanged.
     */
    private void showManifest(){

        StringRequest sendreq = new StringRequest(Request.Method.POST, H.getWs("membersalesdetails"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jr = new JSONArray(response);

                            // The header is built from Intent extras, not from the response.
                            String rinfo = "ID Sales: "+getIntent().getStringExtra("idsales");
                            rinfo += "\n\nAlamat:\n"+ getIntent().getStringExtra("alamat");
                            rinfo += "\n\nItem Barang:\n";
                            // Example: [{Nama:"Sabun",Qty:"2"},{Nama:"Teh",Qty:"1"}] appends "(a)
                            // Sabun x2" and "(b) Teh x1", each on its own line.
                            for (int i = 0; i < jr.length(); i++) {
                                JSONObject jo = jr.getJSONObject(i);
                                // Penomoran item: a, b, c, ...
                                char chx = (char) (i + 97);
                                rinfo += "("+String.valueOf(chx)+") "+jo.getString("Nama")+" x"+jo.getString("Qty")+"\n";
                            }
                            txmanifest.setText(rinfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body and sends the map
                // form-encoded.
                Map params = new HashMap<String, String>();
                params.put("id_sales", getIntent().getStringExtra("idsales"));
                return params;
            }
        };
        requestQueue.add(sendreq);

    }

    // Ambil lokasi terakhir lalu kirim laporan bad address
    private void hajarBA(final String desc_ba) {
        // Each path that does not reach bad_address hides the dialog itself. bad_address's own
        // showDialog does nothing, because the dialog is already showing.
        showDialog();
        // The permission is only checked here, never requested. The two toasts end in "." (no
        // location) and ".." (no permission), so the user sees which case occurred.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                // The last known location can be null when the device has no recent fix. The
                // listener is scoped to this activity.
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    try {
                                        // Coordinates are sent as plain decimal strings from
                                        // String.valueOf, e.g. -6.2 becomes "-6.2".
                                        String lat = String.valueOf(location.getLatitude());
                                        String lon = String.valueOf(location.getLongitude());
                                        bad_address(desc_ba, lat, lon);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        H.showToast(ESJActivity.this, "ERROR: " + e.getMessage());
                                        hideDialog();
                                    }
                                } else {
                                    hideDialog();
                                    H.showToast(ESJActivity.this, "Mohon Aktifkan Lokasi / GPS Anda .");
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                H.showToast(ESJActivity.this, "ERROR: " + e.getMessage());
                hideDialog();
            }
        } else {
            hideDialog();
            H.showToast(ESJActivity.this, "Mohon Aktifkan Lokasi / GPS Anda ..");
        }
    }

    /**
     * Posts id_sales, desc, lat, lon and sender, and expects a JSON object whose "status" field
     * decides the outcome.
     */
    private void bad_address(final String desc_ba,final String lat,final String lng) {
        showDialog();
        StringRequest sendreq = new StringRequest(Request.Method.POST, H.getWs("badaddress"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jr = new JSONObject(response);
                            // Only the exact value "OK" counts as success. Anything else shows a
                            // failure toast and keeps the screen open, so the user can submit
                            // again.
                            if (jr.getString("status").equals("OK")) {
                                H.showToast(ESJActivity.this, "Berhasil Submit Bad Address");

                                // The caller receives RESULT_OK with the extra STATUS set to
                                // "OKBA".
                                Intent data = new Intent();
                                data.putExtra("STATUS", "OKBA");
                                setResult(Activity.RESULT_OK, data);
                                finish();
                            } else {
                                H.showToast(ESJActivity.this, "Gagal Submit Bad Address");
                            }
                            // Still runs after finish(), because finish() does not return early;
                            // this dismisses the dialog before the window goes away.
                            hideDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The raw response is shown so a non-JSON reply from the server is
                            // visible.
                            H.showToast(ESJActivity.this, "ERROR: " + e.getMessage() + " => " + response);
                            hideDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                H.showToast(ESJActivity.this, "ERROR: " + error.getMessage());
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map params = new HashMap<String, String>();
                params.put("id_sales", getIntent().getStringExtra("idsales"));
                params.put("desc", desc_ba);
                params.put("lat", lat);
                params.put("lon", lng);
                // Empty when no "UserID" is stored in the "iscsender" preferences.
                params.put("sender", localdata.getString("UserID",""));
                return params;
            }
        };
        requestQueue.add(sendreq);
    }

    /**
     * Posts to HOST plus "infrax/act_uploadba.php" rather than a getWs address. Any successful
     * HTTP reply leads on to hajarBA without looking at the body. hideDialog comes first, and
     * hajarBA shows the dialog again.
     */
    private void upload_image(final String desc_ba) {
        showDialog();
        StringRequest sendreq = new StringRequest(Request.Method.POST, H.HOST + "infrax/" + "act_uploadba.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideDialog();
                        hajarBA(desc_ba);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                H.showToast(ESJActivity.this, "ERROR: " + error.getMessage());
                hideDialog();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The file is decoded and encoded inside getParams, so the work happens when
                // Volley builds the body, not when upload_image is called.
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                Bitmap bm = BitmapFactory.decodeFile(imgBAPath);
                // A second JPEG pass at quality 50, on top of the quality-50 file that compressImg
                // already wrote.
                bm.compress(Bitmap.CompressFormat.JPEG, 50, bao);
                byte[] ba = bao.toByteArray();
                // Base64.DEFAULT inserts a newline every 76 characters.
                String ba1 = Base64.encodeToString(ba, Base64.DEFAULT);

                Map<String, String> params = new HashMap<>();
                params.put("image", ba1);
                // The name is built from the sales id, e.g. idsales "123" gives "BA_123.jpg".
                params.put("filename", "BA_"+getIntent().getStringExtra("idsales")+".jpg");
                return params;
            }
        };
        requestQueue.add(sendreq);

    }

    /**
     * The camera URI and the photo path are saved next to the map state, so that onCreate can
     * restore them if the activity is recreated while the camera is open.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reuses a map bundle if the superclass already stored one under the key; otherwise a new
        // one is created and attached.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }

        mapView.onSaveInstanceState(mapViewBundle);
        outState.putParcelable("mImageURIBA", mImageURIBA);
        outState.putString("imgBAPath", imgBAPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    /**
     * The map is paused before super, the reverse of onResume's order.
     */
    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the shared queue's dispatchers before the map is torn down.
        requestQueue.stop();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * The minimum zoom of 12 stops the user from zooming out past that level. The camera moves to
     * fixed coordinates, not to the device's location or the delivery address.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setMinZoomPreference(12);
        LatLng ny = new LatLng(40.7143528, -74.0059731);
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(ny));
    }


    /**
     * The preview inside the most recent doBA dialog; null before doBA runs and after the activity
     * is recreated.
     */
    ImageView imageBA = null;
    /**
     * The FileProvider content URI the camera writes to; it is kept across recreation.
     */
    Uri mImageURIBA = null;
    /**
     * Empty means no usable photo yet, and submit refuses to send. It holds the recompressed
     * copy's path, not the camera's file.
     */
    String imgBAPath = "";


    /**
     * Builds the dialog from a layout without cancel support, so only Batal or a finished report
     * closes it.
     */
    public void doBA(View view) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Konfirmasi Bad Address")
                .setView(R.layout.dialogview_ba)
                .setCancelable(false)
                .create();

        dialog.show();

        // The views exist only after show() has inflated the layout, so these lookups must come
        // after dialog.show().
        imageBA = dialog.findViewById(R.id.imageBA);

        final EditText ba_input = dialog.findViewById(R.id.ba_input);
        Button ba_bsubmit = dialog.findViewById(R.id.ba_bsubmit);
        Button ba_bfoto = dialog.findViewById(R.id.ba_bfoto);
        Button ba_bbatal = dialog.findViewById(R.id.ba_bbatal);

        ba_bsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text must have at least 3 characters, e.g. " ab " is rejected. The
                // untrimmed text is what gets sent.
                if (ba_input.getText().toString().trim().length()<3) {
                    H.showToast(ESJActivity.this, "Alasan Minimal 3 Karakter");
                    return;
                }
                if (imgBAPath.trim().equals("")) {
                    H.showToast(ESJActivity.this, "Foto Harus Ada");
                    return;
                }

                // The dialog stays open during the upload; it goes away only when bad_address
                // finishes the activity.
                upload_image(ba_input.getText().toString());
            }
        });
        ba_bbatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the path means the next doBA needs a new photo.
                imgBAPath = "";
                dialog.cancel();
            }
        });
        ba_bfoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera writes BA_FOTO.jpg in the app's external Pictures folder, with each
                // capture replacing the last. The FileProvider authority must match the provider
                // declared for this app.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File imagesFolder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File image = new File(imagesFolder.getAbsolutePath() + "/" + "BA_FOTO.jpg");
                mImageURIBA = FileProvider.getUriForFile(ESJActivity.this, "id.co.selvetia.iscsender.fileprovider", image);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageURIBA);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The request code must match the check in onActivityResult.
                startActivityForResult(intent, 9152);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves imgBAPath and the preview as they were.
        if (requestCode == 9152 && resultCode == RESULT_OK) {
            // Orientation is read from the camera's file before compressImg re-encodes the
            // picture.
            int imageOrientation = Function.getOrientation(this, mImageURIBA);

            ContentResolver contentResolver = getContentResolver();
            try {
                // Any failure in loading or writing lands in the catch block, which only shows a
                // toast.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(contentResolver, mImageURIBA);

                // The copy goes in the external files root, a different folder from the camera's
                // Pictures folder, though the file name is the same.
                File baseDir = getExternalFilesDir(null);
                baseDir.mkdirs();
                File imgFile = new File(baseDir, "BA_FOTO.jpg");
                // imgBAPath points at the recompressed copy in the app's external files folder, not
                // at the camera file. upload_image reads this copy. It is cleared when the copy
                // cannot be written, so submit asks for a photo again.
                imgBAPath = imgFile.getPath();

                bitmap = new Function().compressImg(bitmap, imgFile, this, imageOrientation);
                if (bitmap == null)
                    imgBAPath = "";
                // A screen recreated while the camera was open has no dialog until doBA again.
                if (imageBA != null)
                    imageBA.setImageBitmap(bitmap);

            } catch (Exception e) {
                H.showToast(ESJActivity.this, "Failed to load");
            }
        }
    }

    /**
     * The isShowing guard makes repeated calls harmless.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
