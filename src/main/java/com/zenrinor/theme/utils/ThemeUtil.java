/*
 * Sends JSON requests to the theme service through one lazily created Volley queue.
 */
package com.zenrinor.theme.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class ThemeUtil {
    private static RequestQueue sRequestQueue;

    /**
     * Sends the JSON body to the theme service on the app's one request queue.
     */
    public static void getOnlineThemesByUrl(int method, Context context, String tag, String url,
            JSONObject params, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        // Built from the application context, so the static queue does not hold on to the calling
        // activity.
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        JsonObjectRequest request = new JsonObjectRequest(method, url, params, listener,
                errorListener);
        // Volley uses the tag to cancel a group of requests together through the queue.
        request.setTag(tag);
        sRequestQueue.add(request);
    }
}
