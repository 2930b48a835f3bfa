/*
 * Writes to the Android log which MediaCodec encoders the device has for four video MIME types.
 * For each type it asks CodecLists for hardware encoders first. It turns to the software list only
 * when the hardware list is empty, and joins the codec names with commas.
 */
package com.torvozo.corecamera.recorder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import codec.CodecLists;

import kotlin.collections.CollectionsKt;

import com.torvozo.util.DebugKt;

import java.util.ArrayList;

public final class UtilsForLaterKt {
    // logs the hardware encoders of each codec, or the software ones when there is no hardware encoder
    public static final void printDeviceEncoders() {
        // The order of this array sets the order of the log lines, and a MIME type added here is
        // checked with no other change.
        String[] codecsToCheck = {MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_HEVC, MediaFormat.MIMETYPE_VIDEO_VP8, MediaFormat.MIMETYPE_VIDEO_VP9};
        int length = codecsToCheck.length;
        int i = 0;
        while (i < length) {
            String codecType = codecsToCheck[i];
            i++;
            ArrayList<MediaCodecInfo> codecList = CodecLists.getHardwareEncoders(codecType);
            // A missing hardware encoder is logged as a warning and a found one as info. When both
            // lists are empty the line ends after "SOFTWARE: " with no names.
            if (codecList.isEmpty()) {
                // A limit of -1 turns off truncation in joinToString, so the "..." marker is never
                // appended however many encoders there are.
                String msg = "encoders " + codecType + " SOFTWARE: " + CollectionsKt.joinToString(CodecLists.getSoftwareEncoders(codecType), ", ", "", "", -1, "...", (MediaCodecInfo info) -> info.getName());
                Log.w(DebugKt.getDebugTag(), msg);
            } else {
                Log.i(DebugKt.getDebugTag(), "encoders " + codecType + " hardware: " + CollectionsKt.joinToString(codecList, ", ", "", "", -1, "...", (MediaCodecInfo info) -> info.getName()));
            }
        }
    }
}
