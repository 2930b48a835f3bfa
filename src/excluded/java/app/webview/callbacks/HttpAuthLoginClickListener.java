/*
 * Handles the login button of an HTTP authentication dialog. It reads the user name and password
 * typed into two text fields, stores them in the WebViewDatabase under the request's host and
 * realm, and then lets the pending request proceed with them.
 */
package app.webview.callbacks;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.EditText;

public final class HttpAuthLoginClickListener implements DialogInterface.OnClickListener {
    public final EditText userInput;
    public final EditText passwordInput;
    public final AuthDialogHost dialogHost;
    public final String host;
    public final String realm;
    public final HttpAuthHandler handler;

    public HttpAuthLoginClickListener(EditText userInput, EditText passwordInput, AuthDialogHost dialogHost, String host, String realm, WebView webView, HttpAuthHandler handler) {
        this.userInput = userInput;
        this.passwordInput = passwordInput;
        this.dialogHost = dialogHost;
        this.host = host;
        this.realm = realm;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        EditText editText = this.userInput;
        EditText editText2 = this.passwordInput;
        AuthDialogHost authDialogHost = this.dialogHost;
        String str = this.host;
        String str2 = this.realm;
        HttpAuthHandler httpAuthHandler = this.handler;
        String userText = editText.getText().toString();
        String passText = editText2.getText().toString();
        WebViewDatabase.getInstance(authDialogHost.context).setHttpAuthUsernamePassword(str, str2, userText, passText);
        httpAuthHandler.proceed(userText, passText);
    }
}
