/*
 * Sends one Volley string request as soon as the object is built, with the caller's headers and
 * form params. The outcome goes to a ResponseListener, tagged with the caller's request id. Normal
 * responses go to onSuccess. A ServerError body reads as success only when it is exactly "false";
 * any other body goes to onError. Each request gets one attempt with an 8-second timeout.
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

public class TrackerRequest {

    private ResponseListener listener;
    Activity activity;
    HashMap<String, String> headers;
    HashMap<String, String> params;
    int requestId;

    /**
     * All fields are assigned before sendRequest runs. This matters because the anonymous request
     * reads headers and params from these fields when Volley asks for them.
     */
    public TrackerRequest(Activity activity, ResponseListener listener, HashMap<String, String> headers,int requestId, String url, int method, HashMap<String, String> params) {

        this.requestId = requestId;
        this.listener = listener;
        this.headers = headers;
        this.activity = activity;
        this.params = params;

        sendRequest(url, method);
    }

    private void sendRequest(String url, int method) {

        RequestQueue requestQueue = CommonUtils.getRequestQueue(activity);

        Request<String> stringRequest = new StringRequest(method, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                listener.onSuccess(requestId,response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;
                // Only a ServerError with a NetworkResponse has a body to decode. Other failures,
                // such as timeouts, fall to the else branch.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        // The charset comes from the response's Content-Type header and defaults
                        // to utf-8 when none is given. For example, "text/plain;
                        // charset=ISO-8859-1" decodes the body as Latin-1.
                        String jsonError = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        // The exact body "false" is passed to onSuccess rather than onError, so
                        // the caller sees it as a normal reply.
                        if(jsonError.equals("false")){
                            listener.onSuccess(requestId,jsonError);
                        } else {
                            listener.onError(requestId,jsonError);
                        }
                    } catch (UnsupportedEncodingException e) {
                        listener.onError(requestId,e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // If the error is not a ServerError or carries no response, onError receives
                    // this fixed message.
                    listener.onError(requestId,"Unknown error from server side");
                }
            }

        }) {

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                return params;
            }
        };

        // 8000 ms timeout, zero retries and a backoff multiplier of 1.0, so the request is sent
        // only once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 0, 1.0f));
        requestQueue.add(stringRequest);
    }
}
