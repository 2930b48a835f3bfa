/*
 * Checks that ImagePicker, prepared on a ComponentActivity, opens a GET_CONTENT picker for images
 * and passes the picked image's pixels to Unity's callback, or a zero pointer and 0x0 when the
 * picker is cancelled. pickWith calls prepare while the activity is only created, then starts and
 * resumes it before showImagePicker.
 */
package com.torvozo.camera;

import static com.torvozo.corecamera.CameraTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.ComponentActivity;

import com.torvozo.corecamera.CameraTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    private ShadowActivity pickWith(ActivityController<ComponentActivity> player) {
        ImagePicker.prepare(player.get());
        player.start().resume();
        ImagePicker.showImagePicker((ptr, w, h) -> calls.add((ptr != 0) + " " + w + "x" + h));
        ShadowActivity shadow = shadowOf(player.get());
        // Peeking leaves the intent queued, so each test can take it later to answer it.
        Intent picker = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        return shadow;
    }

    @Test
    public void pickedImageReachesUnity() {
        CameraTestSupport.startUnity();
        ActivityController<ComponentActivity> player = Robolectric.buildActivity(ComponentActivity.class).create();
        ShadowActivity shadow = pickWith(player);
        // The picked URI is read through Gallery; its last segment, 1, gives the 60x40 photo.
        Robolectric.setupContentProvider(ImageFinderTest.Gallery.class, "media");
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // The result answers the picker intent that was started, with the picked URI as its data.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        await(() -> !calls.isEmpty());
        // A non-zero pointer and the photo's 60x40 size.
        assertEquals("true 60x40", calls.get(0));
    }

    @Test
    public void cancelledPickerTellsUnity() {
        CameraTestSupport.startUnity();
        ActivityController<ComponentActivity> player = Robolectric.buildActivity(ComponentActivity.class).create();
        ShadowActivity shadow = pickWith(player);
        // A cancelled picker returns no data intent at all.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        await(() -> !calls.isEmpty());
        // Cancelling gives a zero pointer and a 0x0 size.
        assertEquals("false 0x0", calls.get(0));
    }
}
