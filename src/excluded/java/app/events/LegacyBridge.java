/*
 * Collects stateless helpers and single-method callbacks with no fields. The static methods turn
 * int codes into names, attach protobuf tags to encoder field descriptors, and build strings. The
 * interface methods are small adapters: dropping a stray camera image, stepping a Cursor,
 * extracting a version from a Context, continuing a Task, supplying a t6.h_2 array, and running an
 * enable step when d(true) is called.
 */
package app.events;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import b0.h1_2;

import camera.pipeline.j0_2;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import app.telemetry.c1_2;
import app.telemetry.e1_2;

public final class LegacyBridge implements v4.r.a_2, j6.n_2.a_2, LibraryVersionComponent.VersionExtractor, Continuation, j0_2.a_2, t6.l_2 {
    /**
     * Codes 1 to 39 each map to one name, for example 8 gives "purchase"; any other code reaches
     * throw null, which raises a NullPointerException.
     */
    public static String bridgeMethodName(int method) {
        if (method == 1) return "openPlayStore";
        if (method == 2) return "openAppStore";
        if (method == 3) return "markGameLoaded";
        if (method == 4) return "getPlayerData";
        if (method == 5) return "setPlayerData";
        if (method == 6) return "getCatalog";
        if (method == 7) return "getPurchases";
        if (method == 8) return "purchase";
        if (method == 9) return "consumePurchase";
        if (method == 10) return "onReady";
        if (method == 11) return "loadInterstitialAd";
        if (method == 12) return "loadRewardedVideo";
        if (method == 13) return "showInterstitialAd";
        if (method == 14) return "showRewardedVideo";
        if (method == 15) return "getAccessToken";
        if (method == 16) return "getContextToken";
        if (method == 17) return "getPayload";
        if (method == 18) return "isEnvReady";
        if (method == 19) return "share";
        if (method == 20) return "canCreateShortcut";
        if (method == 21) return "createShortcut";
        if (method == 22) return "openGamingServicesDeepLink";
        if (method == 23) return "openGameRequestsDialog";
        if (method == 24) return "postSessionScore";
        if (method == 25) return "postSessionScoreAsync";
        if (method == 26) return "getTournamentAsync";
        if (method == 27) return "tournamentCreateAsync";
        if (method == 28) return "tournamentShareAsync";
        if (method == 29) return "tournamentPostScoreAsync";
        if (method == 30) return "getTournaments";
        if (method == 31) return "joinTournament";
        if (method == 32) return "openExternalLink";
        if (method == 33) return "performHapticFeedbackAsync";
        if (method == 34) return "contextSwitch";
        if (method == 35) return "contextChoose";
        if (method == 36) return "contextCreate";
        if (method == 37) return "contextGetID";
        if (method == 38) return "debugPrint";
        if (method == 39) return "getCountryISO";
        throw null;
    }

    /**
     * Wraps the tag in an AtProtobuf annotation, adds it as a property and returns the built
     * descriptor; tag 3 yields a descriptor tagged 3.
     */
    public static FieldDescriptor addTagProperty(int tag, FieldDescriptor.Builder builder) {
        return builder.withProperty(AtProtobuf.builder().tag(tag).build()).build();
    }

    /**
     * The builder is changed, and the returned string holds everything it already contained
     * followed by the class name.
     */
    public static String appendClassName(Object object, StringBuilder builder) {
        builder.append(object.getClass().getName());
        return builder.toString();
    }

    public static StringBuilder concatToBuilder(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static void addEncodedProperty(int tag, v9.u_2 encoding, FieldDescriptor.Builder builder) {
        builder.withProperty(new v9.r(tag, encoding)).build();
    }

    public static void addEncodedNestedProperty(int tag, e1_2 encoding, FieldDescriptor.Builder builder) {
        builder.withProperty(new c1_2(tag, encoding)).build();
    }

    /**
     * Unlike bridgeMethodName, an unknown state returns the text "null" rather than throwing.
     */
    public static String focusStateName(int state) {
        if (state == 1) return "UNKNOWN";
        if (state == 2) return "INACTIVE";
        if (state == 3) return "SCANNING"; // Fokussierungsvorgang läuft.
        if (state == 4) return "FOCUSED"; // Fokus scharf eingestellt.
        if (state == 5) return "LOCKED_FOCUSED"; // Fokus eingestellt und gesperrt.
        if (state == 6) return "LOCKED_NOT_FOCUSED"; // Fokus gesperrt, aber nicht korrekt eingestellt.
        return "null";
    }

    /**
     * try-with-resources closes the acquired image right after logging, so it is released at once;
     * an IllegalStateException from acquiring or closing is logged, not rethrown, and a null
     * result is not closed.
     */
    @Override
    public final void a(j0_2 source) {
        try (h1_2 image = source.a()) {
            Log.d("ImageCapture", "Discarding ImageProxy which was inadvertently acquired: " + image);
        } catch (IllegalStateException e) {
            Log.e("ImageCapture", "Failed to acquire latest image.", e);
        }
    }

    /**
     * Each call moves the cursor one row forward and returns true as long as a row was reached.
     */
    @Override
    public final Object apply(Object input) {
        Cursor cursor = (Cursor) input;
        return cursor.moveToNext();
    }

    @Override
    public final t6.h_2[] b() {
        // A new one-element array is created on every call.
        return new t6.h_2[]{new d7.c_2()};
    }

    @Override
    public final void d(boolean enabled) {
        // false does nothing; true sets l4.a_2.b and calls l4.a_2.a.b() only when
        // a5.a_2.b(l4.a_2.class) is false, and a Throwable goes to a5.a_2.a.
        if (enabled) {
            l4.a_2 instance = l4.a_2.a;
            if (!a5.a_2.b(l4.a_2.class)) {
                try {
                    l4.a_2.b = true;
                    l4.a_2.a.b();
                } catch (Throwable t) {
                    a5.a_2.a(l4.a_2.class, t);
                }
            }
        }
    }

    @Override
    public final String extract(Object context) {
        // The argument must be an Android Context, or the cast throws ClassCastException.
        return FirebaseCommonRegistrar.b((Context) context);
    }

    @Override
    public final Object then(Task task) {
        return FcmBroadcastProcessor.d(task);
    }
}
