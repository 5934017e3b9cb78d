/*
 * Reports a request's outcome, tagged with the caller's request id.
 */
package app.callback;

public interface ResponseListener {
    void onSuccess(int id ,String response);
    void onError(int id ,String response);
}
