/*
 * Callback with no arguments that reports a failure to the implementer.
 */
package app.callback;

public interface FailureListener {
    void onFailure();

}
