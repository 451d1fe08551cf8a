/*
 * Collects five registration fields and POSTs them to the "registersender" web service, showing a
 * progress dialog while the request is pending. A JSON reply whose "status" is exactly "OK" sets
 * an OK result and closes the screen. Any other status, an unparseable body or a network error
 * dismisses the dialog and shows a failure toast while the form stays open. Both response
 * listeners dismiss the dialog, so it never stays up after the reply.
 */
package id.co.selvetia.iscsender;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Registers a sender; on success LoginActivity gets the user id and password as extras U and P. */
public class RegisterActivity extends AppCompatActivity {
    private ProgressDialog pDialog;
    private EditText reg_user_id, reg_user_pass, reg_nama, reg_email, reg_nohp;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        reg_user_id = findViewById(R.id.reg_user_id);
        reg_user_pass = findViewById(R.id.reg_user_pass);
        reg_nama = findViewById(R.id.reg_nama);
        reg_email = findViewById(R.id.reg_email);
        reg_nohp = findViewById(R.id.reg_nohp);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Register...");
        requestQueue = Volley.newRequestQueue(this);
    }

    public void doRegister(View view) {
        // The user id and password are trimmed and fixed when the button is tapped. The request
        // body and the result extras use these same two values, so what the caller receives
        // matches what was registered.
        final String userid = reg_user_id.getText().toString().trim();
        final String pass = reg_user_pass.getText().toString().trim();
        pDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, H.getWs("registersender"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        try {
                            // Only the exact string "OK" counts as success. A reply without a
                            // "status" key throws and falls into the same failure toast.
                            if (new JSONObject(response).getString("status").equals("OK")) {
                                H.showToast(RegisterActivity.this, "Register Berhasil");
                                Intent data = new Intent();
                                data.putExtra("U", userid);
                                data.putExtra("P", pass);
                                // The result must be set before finish() so the calling activity
                                // receives it.
                                setResult(Activity.RESULT_OK, data);
                                finish();
                            } else {
                                H.showToast(RegisterActivity.this, "Register Gagal");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            H.showToast(RegisterActivity.this, "Register Gagal");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        H.showToast(RegisterActivity.this, "Server Error");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", userid);
                params.put("pwd", pass);
                // Unlike uid and pwd, these three fields are read when Volley builds the body, so
                // edits made after the tap can still be sent.
                params.put("nama", reg_nama.getText().toString().trim());
                params.put("email", reg_email.getText().toString().trim());
                params.put("nohp", reg_nohp.getText().toString().trim());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so a registration still in flight does not call back into
        // a destroyed activity.
        requestQueue.stop();
        super.onDestroy();
    }
}
