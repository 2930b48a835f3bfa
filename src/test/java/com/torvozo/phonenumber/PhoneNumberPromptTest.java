/*
 * Runs the phone-number hint picker end to end on a ComponentActivity. prepare registers the
 * activity before it starts, promptToChoosePhoneNumber launches the picker, and the test answers
 * with a chosen result and reads the string passed to the callback. A returned credential yields
 * its number; a cancel, or OK without a credential, yields an empty string.
 */
package com.torvozo.phonenumber;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.torvozo.util.UnityApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberPromptTest {
    /**
     * Collects callback values; promptAndAnswer removes the newest one, so each answer is checked
     * exactly once.
     */
    private final List<String> answers = new ArrayList<>();

    /** Prompts once and answers the hint picker with the given result; returns what Unity got. */
    private String promptAndAnswer(ShadowActivity activity, int resultCode, Intent data) {
        // The first idle lets the prompt start the picker; the second lets the result reach the
        // callback.
        PhoneNumberPrompt.promptToChoosePhoneNumber(answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = activity.getNextStartedActivityForResult();
        assertEquals(CredentialsClient.ACTION_HINT_PICKER, picker.intent.getAction());
        activity.receiveResult(picker.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return answers.remove(answers.size() - 1);
    }

    @Test
    public void picksThePhoneNumberFromTheHintAndGivesItToUnity() {
        // The Unity main handler is bound to the main looper, which the test drives with idle().
        UnityApplication.INSTANCE.setUnityMainHandler(new Handler(Looper.getMainLooper()));
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class).create();
        // prepare runs between create and start because androidx activity-result launchers must be
        // registered before the activity reaches STARTED.
        PhoneNumberPrompt.prepare(controller.get());
        controller.start().resume();
        ShadowActivity activity = shadowOf(controller.get());

        Intent picked = new Intent().putExtra(Credential.EXTRA_KEY, new Credential("+15550100"));
        assertEquals("+15550100", promptAndAnswer(activity, Activity.RESULT_OK, picked));
        // cancelled, or OK without a credential: Unity gets an empty string
        assertEquals("", promptAndAnswer(activity, Activity.RESULT_CANCELED, null));
        assertEquals("", promptAndAnswer(activity, Activity.RESULT_OK, new Intent()));
    }
}
