/*
 * Runs a recorder whose only filter draws a still image, scaled to fit the encoder frame and
 * pinned to the top. startEverything must run first: it records the frame size, initialises and
 * registers the recorder with its bitrate, sizes the encoder, reapplies any image chosen earlier,
 * then starts with drawing paused. setImageFile can be called before or after that; before, it
 * only remembers the path and asset flag for startEverything to apply. pauseDrawing and
 * resumeDrawing lock and unlock the base recorder's turnstile.
 */
package com.torvozo.corecamera.recorder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SizeF;

import com.torvozo.util.GeomKt;
import com.torvozo.util.Pog;
import com.torvozo.util.UnityApplication;

import java.io.IOException;
import java.io.InputStream;

import kd.NoFilterRender;

import ld.ImageObjectFilterRender;

import od.TranslateTo;

import sd.BaseRecorder;
import sd.RecorderRegistry;

/**
 * Sample use-case implemented here: show a still image when the stream isn't visible in unity.
 */
public final class AlwaysRender extends BaseRecorder implements IAlwaysRender {
    public static final Companion Companion = new Companion();
    public static final String TAG = "GoLiveBackground";

    /**
     * -1 means startEverything has not run yet; setImageFile checks width for this.
     */
    private int width = -1;
    private int height = -1;

    /**
     * Last requested image, kept so startEverything can apply it once the frame size is known;
     * null means no image.
     */
    private String imageFilepath;
    private boolean imageIsAsset;

    public AlwaysRender() {
        super(
                UnityApplication.getUnityActivity().getApplicationContext()
        );
    }

    @Override
    public void pauseDrawing() {
        this.getTurnstile().lock();
    }

    @Override
    public void resumeDrawing() {
        this.getTurnstile().unlock();
    }

    @Override
    public void setImageFile(final String path, boolean isAsset) {
        imageIsAsset = isAsset;
        imageFilepath = path;
        if (width < 0)
            return; // not init'd yet

        // A null path puts a pass-through filter in slot 0, clearing any image shown there.
        if (path == null) {
            setFilter(0, new NoFilterRender());
            return;
        }

        Bitmap bitmap = null;
        if (isAsset) {
            // An asset that can't be opened leaves bitmap null and falls through to the error log
            // below.
            try {
                Bitmap decoded;
                try (InputStream stream = getContext().getAssets().open(path)) {
                    decoded = BitmapFactory.decodeStream(stream);
                }
                bitmap = decoded;
            } catch (IOException ignored) { }
        } else {
            bitmap = BitmapFactory.decodeFile(path);
        }

        if (bitmap == null) {
            Pog.e(TAG, "could not read " + (
                    isAsset
                            ? "the asset '" + path + "' from android assets"
                            : "the image file at path '" + path + "'"
            ));
            return;
        }

        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        ImageObjectFilterRender filter = new ImageObjectFilterRender();
        filter.setImage(bitmap);
        filter.setDefaultScale(imageWidth, imageHeight);

        // The scale is the fitted size as a fraction of the encoder size, in percent: a fit of
        // 640x720 in a 1280x720 frame gives 50 by 100.
        SizeF fitSize = GeomKt.calculateAspectRatioFit(imageWidth, imageHeight, width, height);
        SizeF scale = new SizeF(
                fitSize.getWidth() / width,
                fitSize.getHeight() / height
        );
        filter.setScale(scale.getWidth() * 100, scale.getHeight() * 100);
        filter.setPosition(TranslateTo.TOP);

        // Slot 0 is replaced, so each call swaps out the previous image.
        setFilter(0, filter);
    }

    @Override
    public void startEverything(
            final int width, final int height,
            final int bitrate) {
        this.width = width;
        this.height = height;

        this.init();

        RecorderRegistry.INSTANCE.register(this, bitrate);

        this.setEncoderSize(width, height);

        // reset drawing context if previously called
        if (imageFilepath != null) {
            setImageFile(imageFilepath, imageIsAsset);
        }

        // Drawing stays paused after start until resumeDrawing unlocks the turnstile.
        this.pauseDrawing();
        this.start();
    }

    public static final class Companion {
        private Companion() {}
    }
}
