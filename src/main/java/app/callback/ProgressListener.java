/*
 * Callback with no arguments that signals some work has completed.
 */
package app.callback;

public interface ProgressListener {
    void onComplete();
}
