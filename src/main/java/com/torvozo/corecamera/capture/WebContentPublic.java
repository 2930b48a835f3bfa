package com.torvozo.corecamera.capture;

import aa.b_2;

import bf.Charsets;

import com.torvozo.util.Unity;
import com.torvozo.util.UnityApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import oa.d0_2;

public final class WebContentPublic {
  public static final WebContentPublic INSTANCE = new WebContentPublic();
  @Unity
  public static String loadReplaysSecretToken = "";
  @Unity
  public static boolean unityIsReading = false;
  /**
   * Read by WebAudioCapture.isCapturingContent.
   */
  private static boolean hasActiveVideo = false;

  private WebContentPublic() {}

  public final boolean getHasActiveVideo$golive_release() {
    return hasActiveVideo;
  }

  public final void setHasActiveVideo$golive_release(boolean hasActiveVideo) {
    this.hasActiveVideo = hasActiveVideo;
  }

  /**
   * Reads the whole bundled asset into one string. Each call opens the asset again.
   */
  @Unity
  public static String readVideoEventsScript() throws IOException {
    final InputStream stream =
        UnityApplication.getUnityActivity().getAssets().open("android_video_player_events.js");
    final InputStreamReader reader = new InputStreamReader(stream, Charsets.b);
    final BufferedReader bufferedReader;
    if ((Reader) reader instanceof BufferedReader) {
      bufferedReader = (BufferedReader) (Reader) reader;
    } else {
      bufferedReader = new BufferedReader((Reader) reader, 8192);
    }
    String script;
    // On failure, d0_2.b receives the reader with the throwable before it is rethrown. On success
    // it receives the reader with null.
    try {
      script = b_2.P(bufferedReader);
    } catch (Throwable throwable) {
      try {
        throw throwable;
      } finally {
        d0_2.b(bufferedReader, throwable);
      }
    }
    d0_2.b(bufferedReader, null);
    return script;
  }
}
