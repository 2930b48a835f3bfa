/*
 * Callbacks for errors, coded results with data, and URLs.
 */
package app.webview.callbacks;

public interface ActionListener {
    void onError(String message, int code);

    void onResult(int code, String message, String data);

    void onUrl(String url);
}
