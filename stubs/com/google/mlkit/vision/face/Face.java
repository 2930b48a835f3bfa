// Stand-in for ML Kit face detection (com.google.mlkit.vision.face.Face), not served on Maven
// Central.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import java.util.List;

public class Face {
    private final Rect boundingBox;
    private final List<FaceContour> contours;

    Face(Rect boundingBox, List<FaceContour> contours) {
        this.boundingBox = boundingBox;
        this.contours = contours;
    }

    public Rect getBoundingBox() { return boundingBox; }
    public List<FaceContour> getAllContours() { return contours; }
}
