// Stand-in for ML Kit face detection (com.google.mlkit.vision.face.FaceDetector), not served on
// Maven Central. Its model is plain: the face is the bounding box of the bright pixels (luminance
// 128 and up), kept when at least minFaceSize of the image wide; its contour is the box's corners.
package com.google.mlkit.vision.face;

import android.graphics.PointF;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FaceDetector implements Closeable {
    private final FaceDetectorOptions options;
    private boolean closed;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        return Tasks.call(options.executor, () -> {
            if (closed) throw new MlKitException("This detector is already closed!");
            return detect(image);
        });
    }

    private List<Face> detect(InputImage image) {
        int w = image.getWidth(), h = image.getHeight();
        byte[] luma = image.getLuma();
        Rect box = null;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if ((luma[y * w + x] & 0xff) < 128) continue;
                if (box == null) box = new Rect(x, y, x + 1, y + 1);
                else box.union(x, y, x + 1, y + 1);
            }
        }
        if (box == null || box.width() < options.minFaceSize * w) return Collections.emptyList();
        List<FaceContour> contours = new ArrayList<>();
        if (options.contourMode == FaceDetectorOptions.CONTOUR_MODE_ALL) {
            contours.add(new FaceContour(FaceContour.FACE, Arrays.asList(new PointF(box.left, box.top),
                new PointF(box.right, box.top), new PointF(box.right, box.bottom), new PointF(box.left, box.bottom))));
        }
        return Collections.singletonList(new Face(box, contours));
    }

    @Override
    public void close() {
        closed = true;
    }
}
