// Stand-in for the Fenriro effects SDK (a renderer, not served): the effect player. Its
// recognizer is plain: a face is the bounding box of the bright pixels (luminance 128 and up),
// its landmarks the box's four corners (x/y pairs). An effect is a folder (in the assets or on
// disk) that must hold files; the plain renderer draws the image as it is.
package com.fenriro.sdk.effect_player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.fenriro.sdk.types.FaceData;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FrxRecognitionResult;
import com.fenriro.sdk.types.FullImageData;
import com.fenriro.sdk.types.PixelRect;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EffectPlayer {
    private static final String ASSETS = "/android_asset/";
    private final Context context;
    private final List<EffectActivationCompletionListener> activationListeners = new CopyOnWriteArrayList<>();
    private final List<FrameDataListener> frameDataListeners = new CopyOnWriteArrayList<>();
    private volatile boolean recognizerOffline;

    public EffectPlayer(Context context) {
        this.context = context;
    }

    public void addEffectActivationCompletionListener(EffectActivationCompletionListener listener) {
        activationListeners.add(listener);
    }

    public void addFrameDataListener(FrameDataListener listener) {
        frameDataListeners.add(listener);
    }

    public void setRecognizerOfflineMode(boolean offline) {
        recognizerOffline = offline;
    }

    public void pushFrame(FullImageData image) {
        Bitmap bitmap = image.getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] luma = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            luma[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
        }
        recognize(luma, w, h);
    }

    /** Finds the face in a luminance plane and tells the frame data listeners. */
    public FrameData recognize(byte[] luma, int w, int h) {
        List<FaceData> faces = new ArrayList<>();
        Rect box = null;
        for (int y = 0; y < h && !recognizerOffline; y++) {
            for (int x = 0; x < w; x++) {
                if ((luma[y * w + x] & 0xff) < 128) continue;
                if (box == null) box = new Rect(x, y, x + 1, y + 1);
                else box.union(x, y, x + 1, y + 1);
            }
        }
        // a frame without a face gives one entry whose hasFace() is false
        faces.add(box == null ? new FaceData(null, new float[0])
                : new FaceData(new PixelRect(box.left, box.top, box.width(), box.height()), new float[] {
                    box.left, box.top, box.right, box.top, box.right, box.bottom, box.left, box.bottom}));
        FrameData frameData = new FrameData(new FrxRecognitionResult(faces));
        for (FrameDataListener l : frameDataListeners) l.onFrameDataProcessed(frameData);
        return frameData;
    }

    /** Opens the effect folder; once it holds files the effect is active. */
    public void activate(String path) {
        String[] files;
        try {
            files = path.startsWith(ASSETS) ? context.getAssets().list(path.substring(ASSETS.length())) : new File(path).list();
        } catch (IOException e) {
            files = null;
        }
        if (files == null || files.length == 0) {
            Log.e("EffectPlayer", "no effect in " + path);
            return;
        }
        for (EffectActivationCompletionListener l : activationListeners) l.onEffectActivationCompleted(path);
    }

    /** Draws the image with the active effect. */
    public Bitmap render(Bitmap image) {
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }
}
