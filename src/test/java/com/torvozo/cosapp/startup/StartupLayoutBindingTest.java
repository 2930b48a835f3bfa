/*
 * Builds the startup layout without video inside a plain AppCompatActivity and checks that the
 * loading bar's drawable level and percentage text follow progress.
 */
package com.torvozo.cosapp.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupLayoutBindingTest {
    /** The splash without the first-run video: screenshot, patch notes and the loading bar. */
    @Test
    public void loadingBarFollowsProgressBetweenItsMargins() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // With both flags false there is no video player, as the next assertion shows.
        StartupLayoutBinding binding = new StartupLayoutBinding(activity, false, false);
        activity.setContentView(binding.getRoot());
        assertNull(binding.getVideoPlayer());

        binding.prepareLoadingBarView();
        // Drawable levels run from 0 to 10000; the bar starts at 300, not at 0.
        assertEquals(300, binding.getLoadingImgView().getDrawable().getLevel());
        binding.setLoadingProgress(1f);
        // One second of looper time lets the bar finish moving to its new level.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Full progress stops at 9700, so the bar moves only between 300 and 9700.
        assertEquals(9700, binding.getLoadingImgView().getDrawable().getLevel());
        assertEquals("100%", binding.getLoadingText().getText().toString());
    }
}
