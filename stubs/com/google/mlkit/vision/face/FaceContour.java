// Stand-in for ML Kit face detection (com.google.mlkit.vision.face.FaceContour), not served on
// Maven Central.
package com.google.mlkit.vision.face;

import android.graphics.PointF;

import java.util.List;

public class FaceContour {
    public static final int FACE = 1;

    private final List<PointF> points;

    FaceContour(int faceContourType, List<PointF> points) {
        this.points = points;
    }

    public List<PointF> getPoints() { return points; }
}
