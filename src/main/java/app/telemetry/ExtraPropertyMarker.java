/*
 * Annotation type with no members, marked with the Firebase encoders ExtraProperty
 * meta-annotation.
 */
package app.telemetry;

import com.google.firebase.encoders.annotations.ExtraProperty;

@ExtraProperty
public @interface ExtraPropertyMarker {
}
