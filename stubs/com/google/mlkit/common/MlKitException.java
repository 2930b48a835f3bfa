// Stand-in for ML Kit (com.google.mlkit.common.MlKitException), not served on Maven Central.
package com.google.mlkit.common;

public class MlKitException extends Exception {
    public MlKitException(String message) {
        super(message);
    }
}
