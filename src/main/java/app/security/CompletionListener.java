/*
 * Callback taking no arguments that signals a batch of work has finished.
 */
package app.security;

public interface CompletionListener {
    void onComplete();
}
