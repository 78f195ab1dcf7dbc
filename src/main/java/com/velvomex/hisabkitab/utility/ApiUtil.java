/*
 * Fetches the latest published version code and release notes as JSON while a progress dialog is
 * shown, and hands them to the caller's Handler as an UpdateDetails in Message.obj. The request
 * runs asynchronously on a lazily created static Volley queue, so checkForUpdate returns at once
 * and the Handler hears back only after a successful, well-formed response.
 */
package com.velvomex.hisabkitab.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.velvomex.hisabkitab.entitiy.UpdateDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtil {
    private static RequestQueue requestQueue;

    public static final void checkForUpdate(Context context, Handler handler) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setTitle("Checking for Updates");
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://updates.example/apps/hisabkitab/appversion.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response missing versionCode or notes throws JSONException after the
                        // dialog is already dismissed, so the handler gets no message, just as on
                        // a network error.
                        try {
                            pd.dismiss();
                            int versionCode = response.getInt("versionCode");
                            UpdateDetails updateDetails = new UpdateDetails();
                            updateDetails.setVersionCode(versionCode);
                            updateDetails.setReleaseNotes(response.getString("notes"));
                            // Only obj is set and what stays 0, so the receiving Handler must
                            // recognise this message by its payload.
                            Message msg = new Message();
                            msg.obj = updateDetails;
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any network or HTTP failure the dialog is closed and the handler is never
                // notified.
                pd.dismiss();
            }
        });
        // One request queue, on the application context, serves every call.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(jsonObjectRequest);
    }
}
