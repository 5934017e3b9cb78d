/*
 * Sends one form-encoded POST per instance and reports the result to the activity that created it.
 * The constructor stores its arguments and queues the request at once on the shared request queue.
 * Every callback carries requestId, so one activity can tell several of its requests apart.
 */
package app.request;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import app.callback.ResponseListener;
import app.scan.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ServerRequest {
    HashMap<String, String> bodyParams;
    HashMap<String, String> headers;
    Activity activity;
    int requestId;
    String url;
    private ResponseListener resultListener;

    /**
     * The activity is cast to ResponseListener, so an activity that does not implement it throws
     * ClassCastException before anything is sent.
     */
    public ServerRequest(Activity activity, int requestId, HashMap<String, String> headers, HashMap<String, String> params, String url) {
        this.requestId = requestId;
        this.activity = activity;
        this.bodyParams = params;
        this.headers = headers;
        this.url = url;
        this.resultListener = (ResponseListener) activity;
        send();
    }

    private void send() {
        RequestQueue requestQueue = CommonUtils.getRequestQueue(activity);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                resultListener.onSuccess(requestId, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;

                // An error body of exactly "false" is delivered as success, and having no
                // response at all reports "Unknown error".
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String data = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers,
                                "utf-8"));
                        if (data.equals("false")) {
                            resultListener.onSuccess(requestId, data);
                        } else {
                            resultListener.onError(requestId, data);
                        }
                    } catch (UnsupportedEncodingException error1) {
                        resultListener.onError(requestId, error1.getMessage());
                        error1.printStackTrace();
                    }
                } else if (networkResponse != null) {
                    try {
                        String data = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers,
                                "utf-8"));
                        if (data.equals("false"))
                            resultListener.onSuccess(requestId, data);
                        else
                            resultListener.onError(requestId, data);
                    } catch (UnsupportedEncodingException error1) {
                        resultListener.onError(requestId, error1.getMessage());
                        error1.printStackTrace();
                    }
                } else {
                    resultListener.onError(requestId, "Unknown error");
                }

            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                // Adds the form Content-Type to the caller's own header map in place; with no
                // headers, a map holding only that entry is sent.
                if (headers == null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("Content-Type", "application/x-www-form-urlencoded");
                    return map;
                }
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            // StringRequest does not override getBody here, so Volley encodes these params into
            // the URL-encoded request body.
            @Override
            public Map<String, String> getParams() {
                return bodyParams;
            }
        };
        // 8 second timeout with no retries, so one failure goes straight to onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                8000,
                0,
                1.0F));
        requestQueue.add(stringRequest);
    }


}
