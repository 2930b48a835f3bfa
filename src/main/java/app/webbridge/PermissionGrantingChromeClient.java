/*
 * Chrome client for the WebView that swallows console messages. It logs each page permission
 * request and answers it by comparing the requesting origin with MainActivity.portalUrl.
 */
package app.webbridge;

import android.net.Uri;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import com.pribelia.webview.MainActivity;

public final class PermissionGrantingChromeClient extends WebChromeClient {
    public final String tag = "AssistantWebView";

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks each console message as handled, so the default handling does not
        // log it.
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(request, "request");
        StringBuilder sb = new StringBuilder("Requested resources: ");
        String[] resources = request.getResources();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(resources, "getResources(...)");
        sb.append(kotlin.collections.ArraysKt.joinToString(resources, ", ", "", "", -1, "...", null));
        sb.append(" isProcessed: ");
        sb.append(request.getResources());
        Log.d(this.tag, sb.toString());
        String[] resources2 = request.getResources();
        kotlin.jvm.internal.Intrinsics.checkNotNull(resources2);
        for (String resource : resources2) {
            Log.d(this.tag, "requested resource: " + resource);
        }
        // Only the portal's own pages get the camera and microphone; any other page is refused.
        Uri portal = Uri.parse(MainActivity.portalUrl);
        // Only scheme and authority are compared. The path does not matter, but the same host on
        // another port or under another scheme is refused.
        if (portal.getScheme().equals(request.getOrigin().getScheme()) && portal.getAuthority().equals(request.getOrigin().getAuthority())) {
            // Every resource the page asked for is granted together, with no filtering one by one.
            request.grant(request.getResources());
        } else {
            request.deny();
        }
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        Log.d(this.tag, "onPermissionRequestCanceled");
        Log.d(this.tag, String.valueOf(request));
    }
}
