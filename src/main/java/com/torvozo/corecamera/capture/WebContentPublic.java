/*
 * Static state shared with the engine side: flags it reads or sets, and the hasActiveVideo flag
 * that WebAudioCapture.isCapturingContent reports. readVideoEventsScript loads a JavaScript asset
 * as UTF-8 text, closing the reader whether reading succeeds or throws.
 */
package com.torvozo.corecamera.capture;

import kotlin.io.TextStreamsKt;

import kotlin.text.Charsets;

import com.torvozo.util.Unity;
import com.torvozo.util.UnityApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import kotlin.io.CloseableKt;

public final class WebContentPublic {
  public static final WebContentPublic INSTANCE = new WebContentPublic();
  @Unity
  public static String loadReplaysSecretToken = "";
  @Unity
  public static boolean unityIsReading = false;
  /**
   * Changed only through setHasActiveVideo and read by WebAudioCapture.isCapturingContent.
   */
  private static boolean hasActiveVideo = false;

  private WebContentPublic() {}

  public final boolean getHasActiveVideo() {
    return hasActiveVideo;
  }

  public final void setHasActiveVideo(boolean hasActiveVideo) {
    this.hasActiveVideo = hasActiveVideo;
  }

  @Unity
  public static String readVideoEventsScript() throws IOException {
    // AssetManager.open throws IOException if the asset is absent; nothing is opened then, so
    // nothing needs closing.
    final InputStream stream =
        UnityApplication.getUnityActivity().getAssets().open("android_video_player_events.js");
    final InputStreamReader reader = new InputStreamReader(stream, Charsets.UTF_8);
    final BufferedReader bufferedReader = new BufferedReader(reader, 8192);
    String script;
    // On failure, CloseableKt.closeFinally receives the reader with the throwable before it is rethrown. On success
    // it receives the reader with null.
    try {
      // Reads the whole asset into one string, through to end of stream.
      script = TextStreamsKt.readText(bufferedReader);
    } catch (Throwable throwable) {
      try {
        throw throwable;
      } finally {
        CloseableKt.closeFinally(bufferedReader, throwable);
      }
    }
    // Closes the reader after a successful read; the failure path closes it in its own finally
    // block.
    CloseableKt.closeFinally(bufferedReader, null);
    return script;
  }
}
