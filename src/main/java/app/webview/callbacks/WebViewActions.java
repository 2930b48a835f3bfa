/*
 * Operations a host web view offers: back-navigation check, URL loading and close handling.
 */
package app.webview.callbacks;

public interface WebViewActions {
    boolean canGoBack();

    void loadUrl(String url);

    void onClose();
}
