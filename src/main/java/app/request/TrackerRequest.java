package app.request;

import android.app.Activity;

import c.a.a.e_2;
import c.a.a.k;
import c.a.a.n;
import c.a.a.o;
import c.a.a.r;
import c.a.a.t;
import c.a.a.v.g;
import c.a.a.v.l;
import c.a.a.v.m;

import app.callback.ResponseListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the request as soon as it is constructed. Results reach the listener tagged with
 * requestId.
 */
public class TrackerRequest {

    private ResponseListener listener;
    Activity activity;
    HashMap<String, String> headers;
    HashMap<String, String> params;
    int requestId;

    public TrackerRequest(Activity activity, ResponseListener listener, HashMap<String, String> headers,int requestId, String url, int method, HashMap<String, String> params) {

        this.requestId = requestId;
        this.listener = listener;
        this.headers = headers;
        this.activity = activity;
        this.params = params;

        // All fields must be assigned before this call, because the callbacks read them.
        sendRequest(url, method);
    }

    private void sendRequest(String url, int method) {

        n requestQueue = m.a(activity);

        c.a.a.m<String> stringRequest = new l(method, url, new o.b_2<String>() {

            @Override
            public void a(String response) {
                listener.onSuccess(requestId,response);
            }
        }, new o.a_2() {

            @Override
            public void a(t error) {

                k networkResponse = error.b;
                if (error instanceof r && networkResponse != null) {
                    try {
                        // An unsupported charset reaches the catch below and is reported through
                        // onError.
                        String jsonError = new String(networkResponse.a,
                                g.a(networkResponse.b, "utf-8"));
                        // A body of exactly "false" goes to onSuccess rather than onError.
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
                    // If the error is not an r or carries no response, onSuccess receives this
                    // fixed message.
                    listener.onSuccess(requestId,"Unknown error from server side");
                }
            }

        }) {

            @Override
            public Map<String, String> j() {
                // Returns the constructor's headers map unchanged, including null.
                return headers;
            }

            @Override
            public Map<String, String> l() {
                // Returns the constructor's params map unchanged, including null.
                return params;
            }
        };

        stringRequest.a(new e_2(8000, 0, 1.0f));
        requestQueue.a(stringRequest);
    }
}
