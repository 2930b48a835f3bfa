/*
 * Checks that SMSRetriever gives each listener exactly one outcome. A second
 * listenForMessageAndCallback call ends the first listener with a cancellation message and an
 * empty text, and a later SMS-retrieved broadcast reaches only the second listener. Each listener
 * records status|message, so every callback adds one string to its list.
 */
package com.torvozo.phonenumber;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;
import com.torvozo.BestFullscreenActivity;
import com.torvozo.util.UnityApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSRetrieverTest {
    @Test
    public void retrievedSmsReachesTheListenerAndANewCallCancelsTheOldOne() {
        // The Unity main handler is bound to the main looper, so callbacks run when the test idles
        // it.
        UnityApplication.INSTANCE.setUnityMainHandler(new Handler(Looper.getMainLooper()));
        UnityPlayer.currentActivity = Robolectric.buildActivity(BestFullscreenActivity.class).create().start().resume().get();
        List<String> first = new ArrayList<>(), second = new ArrayList<>();

        // Each idle lets a registration finish before the next call replaces it.
        SMSRetriever.listenForMessageAndCallback((status, message) -> first.add(status + "|" + message));
        shadowOf(Looper.getMainLooper()).idle();
        SMSRetriever.listenForMessageAndCallback((status, message) -> second.add(status + "|" + message));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Canceled because another call was made to listenForMessageAndCallback|]", first.toString());

        // only Play services (holding SEND_PERMISSION) can send it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your code is 123456"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[SUCCESS|<#> Your code is 123456]", second.toString());
        // The first listener still holds only its cancellation, so the broadcast never reached it.
        assertEquals(1, first.size());
    }
}
