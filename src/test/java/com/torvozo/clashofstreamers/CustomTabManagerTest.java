/*
 * Follows one custom-tab sign-in under Robolectric. Warmup binds the browser's tabs service, and
 * launch starts AuthActivity, which opens the URL as a VIEW intent. The redirect deep link then
 * reaches Unity as a message whose argument is the link. Two cancel paths follow: the tab is
 * closed, or no browser can show it. Each ends with an empty message. Each step reads
 * UnityPlayer.sentMessages, which records every message sent to Unity, and checks that
 * AuthActivity finishes.
 */
package com.torvozo.clashofstreamers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsService;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomTabManagerTest {
    @Test
    public void signInPageRedirectReachesUnityAndClosingTheTabCancels() {
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        // CustomTabManager reaches the host through UnityPlayer.currentActivity. Clearing the
        // recorded messages makes index 0 the first message of this test.
        UnityPlayer.currentActivity = unity;
        UnityPlayer.sentMessages.clear();
        CustomTabManager.init("Auth", "OnSignIn");
        // the browser's custom tabs service
        Intent service = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("com.android.chrome");
        // Without a binder registered for this exact intent, bindService finds nothing and the
        // bound-connection count stays at 0.
        shadowOf(unity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                service, new ComponentName("com.android.chrome", "Tabs"), new Binder());
        CustomTabManager.warmup();
        // The service connection callback is queued on the main looper, so it has to run before
        // the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(unity.getApplication()).getBoundServiceConnections().size());

        CustomTabManager.launch("https://example.com/login");
        Intent start = shadowOf(unity).getNextStartedActivity();
        // Robolectric only records started activities, so the recorded intent is used to build
        // AuthActivity by hand.
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, start).setup();
        Intent tab = shadowOf(auth.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.com/login", tab.getDataString());

        // the browser opens the redirect deep link
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("com.torvozo.clashofstreamers://auth?code=42"));
        ActivityController<AuthRedirectActivity> redirect = Robolectric.buildActivity(AuthRedirectActivity.class, deepLink).setup();
        // The intent AuthRedirectActivity started is given to the running AuthActivity through
        // onNewIntent, which is where the redirect is read.
        auth.newIntent(shadowOf(auth.get()).getNextStartedActivity());
        // The expected string is the object name and method from init, with the full deep link as
        // the argument.
        assertEquals("Auth.OnSignIn(com.torvozo.clashofstreamers://auth?code=42)", UnityPlayer.sentMessages.get(0).toString());
        assertTrue(auth.get().isFinishing());
        // The redirect activity is only finishing once queued main-thread work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(redirect.get().isFinishing());

        // the user closes the tab: AuthActivity resumes without a redirect
        auth = Robolectric.buildActivity(AuthActivity.class, start).setup();
        // Pausing and resuming with no new intent is how a closed tab looks. The empty argument in
        // the message means the sign-in was cancelled.
        auth.pause().resume();
        assertEquals("Auth.OnSignIn()", UnityPlayer.sentMessages.get(1).toString());
        assertTrue(auth.get().isFinishing());

        // no browser can show the tab: the sign-in is cancelled at once
        shadowOf(unity.getApplication()).checkActivities(true);
        UnityPlayer.sentMessages.clear();
        // Only create() runs, so the cancel must happen during onCreate itself.
        auth = Robolectric.buildActivity(AuthActivity.class, start).create();
        // The last message is read because earlier steps may have queued more than one.
        assertEquals("Auth.OnSignIn()", UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1).toString());
        assertTrue(auth.get().isFinishing());
    }
}
