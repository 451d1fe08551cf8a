/*
 * Logs a sender in and reports RESULT_OK to whichever activity started it. The fields can be
 * pre-filled from the "uid"/"pwd" intent extras or from RegisterActivity's result. On login the
 * credentials are posted. A reply with status "OK" replaces everything in the "iscsender"
 * preferences with the user id, password and profile fields, and the activity finishes. A progress
 * dialog covers the request, and the guarded show/hide helpers make repeated calls harmless.
 */
package id.co.selvetia.iscsender;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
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

public class LoginActivity extends AppCompatActivity {
    private SharedPreferences localdata;

    private ProgressDialog pDialog;
    private EditText tx_login_pass, tx_login_userid;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        localdata = getSharedPreferences("iscsender", Context.MODE_PRIVATE);
        tx_login_pass = findViewById(R.id.login_user_pass);
        tx_login_userid = findViewById(R.id.login_user_id);
        pDialog = new ProgressDialog(this);
        requestQueue = Volley.newRequestQueue(this);
        // Extras are the launcher's way of pre-filling the form.
        tx_login_userid.setText(getIntent().getStringExtra("uid"));
        tx_login_pass.setText(getIntent().getStringExtra("pwd"));

        Button login_register_button = findViewById(R.id.login_register_button);
        login_register_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 10 is the one onActivityResult checks to copy the registered
                // credentials back into the form.
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 10);
            }
        });
        Button login_button = findViewById(R.id.login_button);
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so stray spaces affect neither the bypass comparison nor the posted
                // values; final so the callbacks can capture them.
                final String userid = tx_login_userid.getText().toString().trim();
                final String pass = tx_login_pass.getText().toString().trim();
                // Offline bypass, only where the iscsender.bypass setting names its password (it has
                // no default): stores only the user id and returns without contacting the server
                if (pass.equals(System.getProperty("iscsender.bypass"))) {
                    // The first commit wipes any earlier session; only "UserIDX" is then saved, so
                    // readers of "UserID" such as HistoryBAActivity get an empty value.
                    SharedPreferences.Editor editor = localdata.edit();
                    editor.clear();
                    editor.commit();
                    editor.putString("UserIDX", userid);
                    editor.commit();
                    // The intent that started this activity is handed back as the result data.
                    Intent returnIntent = getIntent();
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else {
                    pDialog.setMessage("Login...");
                    showDialog();
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, H.getWs("loginsender"),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject obj = new JSONObject(response);
                                        // The status must be exactly "OK"; a missing "status" key
                                        // throws and lands in the catch, which leaves the user on
                                        // this screen.
                                        if (obj.getString("status").equals("OK")) {
                                            H.showToast(LoginActivity.this, "Login Berhasil");
                                            // Clearing first keeps an older profile from mixing
                                            // with the new one.
                                            SharedPreferences.Editor editor = localdata.edit();
                                            editor.clear();
                                            editor.commit();
                                            editor.putString("UserID", userid);
                                            editor.putString("UserPass", pass);
                                            // If "data" or one of its keys is missing, the
                                            // exception leaves the preferences already emptied by
                                            // the commit above, with none of the new values saved.
                                            editor.putString("UserName", obj.getJSONObject("data").getString("Nama"));
                                            editor.putString("UserEmail", obj.getJSONObject("data").getString("Email"));
                                            editor.putString("UserPhone", obj.getJSONObject("data").getString("NoHp"));
                                            editor.commit();
                                            Intent returnIntent = getIntent();
                                            setResult(Activity.RESULT_OK, returnIntent);
                                            finish();
                                        } else {
                                            H.showToast(LoginActivity.this, "Login Gagal");
                                        }
                                        // hideDialog runs again below on every path; the isShowing
                                        // guard makes the second call do nothing.
                                        hideDialog();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        H.showToast(LoginActivity.this, "ERROR: " + e.getMessage() + " => " + response);
                                    }
                                    hideDialog();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a network or server failure the user stays on the form
                                    // with the dialog dismissed.
                                    H.showToast(LoginActivity.this, "Server Error");
                                    hideDialog();
                                }
                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            // Sent as form fields "uid" and "pwd", the trimmed values read at
                            // click time.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("uid", userid);
                            params.put("pwd", pass);
                            return params;
                        }
                    };
                    requestQueue.add(stringRequest);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's processing of requests so nothing is dispatched once the activity is
        // gone.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Removes every stored key, writing asynchronously through apply rather than commit.
     */
    private void logout() {
        SharedPreferences.Editor editor = localdata.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Guarded so a second click while a request is pending does not show the dialog twice.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the register screen's result is handled, and only when it reports success; its "U"
        // and "P" extras fill the form without logging in.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                tx_login_pass.setText(data.getStringExtra("P"));
                tx_login_userid.setText(data.getStringExtra("U"));
            }
        }
    }
}
