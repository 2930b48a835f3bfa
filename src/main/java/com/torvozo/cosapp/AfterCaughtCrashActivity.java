/*
 * Shows a full-screen "saving" popup after a crash, then relaunches the player. onCreate waits for
 * the decor view to be measured and builds the view tree in createLayoutWithSize from that size.
 * It then schedules openMainActivity, which starts ExtendedPlayerActivity with the crash text and
 * finishes this activity. The pending launch lives in openActivityHandler and
 * openMainActivityDelay: onPause drops it and onResume posts it again. If building the view
 * throws, the launch comes after a short wait instead, and the debug_popup extra keeps the popup
 * on screen with no launch at all.
 */
package com.torvozo.cosapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import coil.Coil;
import coil.request.ImageRequest;

import com.torvozo.BestFullscreenActivity;
import com.torvozo.util.Pog;
import com.torvozo.util.ResourcesKt;
import com.torvozo.util.ViewKt;

import com.torvozo.cosapp.startup.GuidelinesKt;

import splitties.views.dsl.core.ViewFactoryKt;

public final class AfterCaughtCrashActivity extends com.torvozo.BestFullscreenActivity {
    public static final String TAG = "SavingPopup";
    /**
     * Normal wait before the player is launched: 2400 ms.
     */
    private static final long popupDuration = 1200 * 2;
    /**
     * Wait used instead when the popup view could not be built: 100 ms.
     */
    private static final long tinyDelay = 100;
    public static final Companion Companion = new Companion();

    /**
     * Main-looper handler whose only posts are launches, so onPause can cancel the launch without
     * touching the views' own posts.
     */
    private Handler openActivityHandler;
    /**
     * Delay of the launch now pending, or null when none is pending; onResume reads it to
     * reschedule.
     */
    private Long openMainActivityDelay;

    /**
     * Gives the text paint a vertical gradient from the start to the end title color across one
     * text height; CLAMP keeps the end color beyond that height. The shader takes the place of the
     * paint's color for fill, so the white set before this call no longer shows.
     */
    private void applyTitleGradient(Paint paint) {
        int[] colors = {ResourcesKt.color(this, R.color.saving_title_start),
                ResourcesKt.color(this, R.color.saving_title_end)};
        paint.setShader(new LinearGradient(0f, 0f, 0f, paint.getTextSize(), colors, new float[]{0f, 1f},
                Shader.TileMode.CLAMP));
    }

    /**
     * Builds the view tree from the measured screen size: a black root with a dimmed background
     * image, and a centered popup holding two title layers, the countdown text and the loading
     * bar. Positions and sizes inside the popup are fractions of its height and width, so the
     * layout scales with the screen.
     */
    private ViewGroup createLayoutWithSize(Size screen) {
        final var resources = getResources();
        final var loadingBarColor = ResourcesKt.color(resources, R.color.saving_loading_bar);
        final var ellipsoidTypeface = Typeface.createFromAsset(getAssets(), "fonts/Ellipsoideogram.ttf");
        final var poetsenTypeface = Typeface.createFromAsset(getAssets(), "fonts/PoetsenOne-Regular.ttf");

        // screen sized root
        var rootLayout = new FrameLayout(this);
        rootLayout.setId(View.NO_ID);
        rootLayout.setBackgroundColor(0xff000000);

        {
            var rootContext = rootLayout.getContext();
            var backgroundImageView = (ImageView) ViewFactoryKt.getViewFactory(rootContext).invoke(rootContext, ImageView.class);
            backgroundImageView.setId(View.NO_ID);

            backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Dimmed to 28% so the popup stands out against it.
            backgroundImageView.setAlpha(0.28f);
            // Coil loads the image asynchronously, so the view can be blank for a moment after the
            // layout is shown.
            Coil.imageLoader(backgroundImageView.getContext())
                    .enqueue(
                            new ImageRequest.Builder(backgroundImageView.getContext())
                                    .data(R.drawable.saving_popup_background)
                                    .target(backgroundImageView)
                                    .build());

            var params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = -1;
            rootLayout.addView(backgroundImageView, params);
        }

        // the popup is at most 400dp high, and at most 67% of the screen height
        final var popupHeightDp = 400;
        final var popupHeightMax = screen.getHeight() * 0.67f;
        // Worked example: at density 2 on a screen 1080 px tall, 400 dp is 800 px and 67% of the
        // height is 723.6, so popupHeight is 723.
        int screenHeightDp = (int) (popupHeightDp * rootLayout.getContext().getResources().getDisplayMetrics().density);
        int popupHeight = Math.min(screenHeightDp, (int) popupHeightMax);
        // keeps the aspect ratio of the popup background image
        final var popupWidthM = 1.8121693f * popupHeight;
        // With popupHeight 723 this gives (int) 1310.2, so 1310 px.
        int popupWidth = (int) popupWidthM;

        Pog.INSTANCE.i(TAG, "screen=" + screen + " popupWidth=" + popupWidth, "popupHeight=" + popupHeight);

        var popupLayout = new ConstraintLayout(rootLayout.getContext());
        popupLayout.setId(View.NO_ID);
        var popupContext = popupLayout.getContext();

        {
            var popupImageView = (ImageView) ViewFactoryKt.getViewFactory(popupContext).invoke(popupContext, ImageView.class);
            popupImageView.setId(View.NO_ID);
            // FIT_XY stretches the popup art to exactly the popup size computed above.
            popupImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Coil.imageLoader(popupImageView.getContext())
                    .enqueue(
                            new ImageRequest.Builder(popupImageView.getContext())
                                    .data(R.drawable.saving_popup)
                                    .target(popupImageView)
                                    .build());

            var params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = -1;
            popupLayout.addView(popupImageView, params);
        }

        var popupLayoutParams = new FrameLayout.LayoutParams(popupWidth, popupHeight);
        // The popup is centered on the screen.
        popupLayoutParams.gravity = Gravity.CENTER;

        // top of the title area, as a proportion of the popup height
        final var titleSpaceHeight = 0.106f;
        // For popupHeight 723, titleTop is 76.6 and crheight is 105.6, so the two guidelines land
        // at 76 px and 182 px.
        final var titleTop = titleSpaceHeight * popupHeight;
        final var savingTextXPct = 0.025f;
        // height of the title area
        final var crheight = 0.146f * popupHeight;
        // Two horizontal guidelines bound the title band, and both title layers are pinned between
        // them. The constraints below refer to the guidelines by id, which setRandomId gives them.
        var cr2 = GuidelinesKt.createGuideline(popupLayout, (int) titleTop, -1, -1f, false);
        ViewKt.setRandomId(cr2);
        var cr3 = GuidelinesKt.createGuideline(popupLayout, (int) (titleTop + crheight), -1, -1f, false);
        ViewKt.setRandomId(cr3);

        // black shadow layer of the title
        var savingTextView = (TextView) ViewFactoryKt.getViewFactory(popupContext).invoke(popupContext, TextView.class);
        savingTextView.setId(View.NO_ID);
        // Shifted down a little and given a larger text size, the black copy shows around the
        // gradient copy as a shadow.
        savingTextView.setY(0.045f * crheight);
        savingTextView.setX(popupWidth * savingTextXPct);
        savingTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        savingTextView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        savingTextView.setTextSize(0.39f * crheight);
        savingTextView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        savingTextView.setTypeface(ellipsoidTypeface);
        savingTextView.setTextColor(Color.BLACK);
        savingTextView.setText(getString(R.string.saving));
        savingTextView.setAllCaps(true);

        var savingTextViewParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) crheight);
        savingTextViewParams.topToTop = cr2.getId();
        savingTextViewParams.bottomToBottom = cr3.getId();
        popupLayout.addView(savingTextView, savingTextViewParams);

        final var titleXPct = 0.025f;

        // gradient layer of the title, drawn over the shadow
        var neoTextView = (TextView) ViewFactoryKt.getViewFactory(popupContext).invoke(popupContext, TextView.class);
        neoTextView.setId(View.NO_ID);
        neoTextView.setX(popupWidth * titleXPct);
        neoTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        neoTextView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        neoTextView.setTextSize(crheight * 0.29f);
        neoTextView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        neoTextView.setTypeface(ellipsoidTypeface);
        neoTextView.setTextColor(Color.WHITE);
        applyTitleGradient(neoTextView.getPaint());
        neoTextView.setText(getString(R.string.saving));
        neoTextView.setAllCaps(true);

        var neoTextView2Params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) crheight);
        neoTextView2Params.topToTop = cr2.getId();
        neoTextView2Params.bottomToBottom = cr3.getId();
        popupLayout.addView(neoTextView, neoTextView2Params);

        var progressNumberView = (TextView) ViewFactoryKt.getViewFactory(popupContext).invoke(popupContext, TextView.class);
        progressNumberView.setId(View.NO_ID);
        final var progressHeight = 0.5f * crheight;
        var small4 = (int) (4 * progressNumberView.getContext().getResources().getDisplayMetrics().density);
        // Puts the countdown just above the bar: 94% of the way down the popup, less its own
        // height and 4 dp.
        progressNumberView.setY(0.94f * popupHeight - progressHeight - small4);
        progressNumberView.setTextSize(0.25f * progressHeight);
        progressNumberView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        progressNumberView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        progressNumberView.setTextColor(loadingBarColor);
        progressNumberView.setTypeface(poetsenTypeface);
        // Shows 2, then after 1200 ms switches to 1 through the view's own queue; onPause does not
        // cancel this change.
        progressNumberView.setText(getString(R.string.saving_progress, 2));
        final var delay = 1200;
        progressNumberView.postDelayed(() -> {
            progressNumberView.setText(getString(R.string.saving_progress, 1));
        }, delay);

        var progressNumberViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) progressHeight);
        progressNumberViewParams.gravity = -1;
        popupLayout.addView(progressNumberView, progressNumberViewParams);

        // loading bar that grows from left to right
        var barView = new View(popupLayout.getContext());
        barView.setBackgroundColor(ResourcesKt.color(barView.getContext(), R.color.saving_loading_bar));
        // Stays hidden until the posted block below has given the bar its width and a scale of 0.
        ViewKt.setVisible(barView, false);
        var barTargetWidth = 0.948f * popupWidth;
        var barTargetX = (popupWidth - barTargetWidth) / 2f;
        var barTargetY = 0.961f * popupHeight;
        // Runs once the bar is attached. With pivot 0 and scaleX 0, the bar grows from its left
        // edge to full width over 2000 ms, starting after 400 ms (1200 / 3). For popupWidth 1310
        // the bar is 1241 px wide at x 34.1.
        barView.post(() -> {
            var params = barView.getLayoutParams();
            params.width = (int) barTargetWidth;
            barView.setLayoutParams(params);
            barView.setX(barTargetX);
            var barMargin = (int) (4 * barView.getContext().getResources().getDisplayMetrics().density);
            barView.setY(barTargetY - barMargin);
            barView.setPivotX(0f);
            barView.setScaleX(0f);
            ViewKt.setVisible(barView, true);
            barView.animate()
                    .setStartDelay(delay / 3)
                    .scaleX(1)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(2000)
                    .start();
        });
        // Width 0 here; the real width is set in the posted block above.
        var barViewParams = new ViewGroup.LayoutParams(0,
                (int) (4 * popupLayout.getContext().getResources().getDisplayMetrics().density));
        popupLayout.addView(barView, barViewParams);

        // Starts transparent; the posted fade runs once the popup is attached.
        popupLayout.setAlpha(0f);
        popupLayout.post(() -> fadeInLayout(popupLayout));
        rootLayout.addView(popupLayout, popupLayoutParams);

        return rootLayout;
    }

    /**
     * Fades the given layout from its current alpha to full opacity over 400 ms.
     */
    public static void fadeInLayout(ConstraintLayout popupLayout) {
        popupLayout.animate().setDuration(400).alpha(1f).start();
    }

    /**
     * Posts the launch on openActivityHandler and records the delay so that onResume can post it
     * again. The runnable clears the record first, so a resume after the launch does not launch a
     * second time. The crash extra is passed on as crashInfo, and NO_ANIMATION together with
     * overridePendingTransition(0, 0) after finish turns off both transition animations.
     */
    private void openMainActivity(long delayMillis) {
        openMainActivityDelay = delayMillis;
        openActivityHandler.postDelayed(() -> {
            openMainActivityDelay = null;
            Pog.INSTANCE.i(TAG, "opening unity activity now");
            String crashInfo = getIntent().getStringExtra("crash");
            Intent intent = new Intent(getApplicationContext(), ExtendedPlayerActivity.class);
            intent.putExtra("crashInfo", crashInfo);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }, delayMillis);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openActivityHandler = new Handler(Looper.getMainLooper());
        Pog.INSTANCE.setupLoggingToServer(getApplication());
        var root = getWindow().getDecorView();
        // the popup is sized from the decor view, so wait until it has a size
        root.post(() -> {
            var screen = new Size(root.getWidth(), root.getHeight());
            // When debug_popup is true, the popup stays up and no launch is posted, even after a
            // failure.
            boolean debugPopup = getIntent().getBooleanExtra("debug_popup", false);
            Pog.INSTANCE.i(TAG, "recovering from a crash");
            try {
                // If building the view fails, the launch falls back to tinyDelay, so the player
                // still reopens.
                setContentView(createLayoutWithSize(screen));
            } catch (Exception e) {
                Pog.INSTANCE.wtf(TAG, e, new Object[]{"failed to make post-crash 'Saving' view"});
                if (!debugPopup) {
                    openMainActivity(tinyDelay);
                }
                return;
            }
            if (!debugPopup) {
                openMainActivity(popupDuration);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears every message on this handler, which in this activity can only be the pending
        // launch; openMainActivityDelay stays set for onResume.
        openActivityHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // the pending start was cancelled in onPause, so start again
        if (openMainActivityDelay != null) {
            // Posts again at half the recorded delay, which also becomes the new record. For
            // example, 2400 ms becomes 1200 ms, and a second pause and resume gives 600 ms.
            openMainActivity(openMainActivityDelay / 2);
        }
    }

    public static final class Companion {
        private Companion() {}
    }
}
