/*
 * Path handler for WebViewAssetLoader that serves files found below one directory. handle resolves
 * the requested path through AssetHelper and opens the file with a MIME type guessed from the
 * path. Paths that fall outside the directory, and IO errors, are logged and answered with an
 * empty response.
 */
package com.torvozo.corecamera.capture;

import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import androidx.webkit.WebViewAssetLoader;

/* Serves files from a directory, refusing paths outside of it. */
final class StoragePathHandler implements WebViewAssetLoader.PathHandler {
  private static final String TAG = "StoragePathHandler";
  public static final Companion Companion = new Companion();
  private final File directory;

  public StoragePathHandler(File directory) {
    super();
    this.directory = directory;
  }

  @Override
  public WebResourceResponse handle(String path) {
    try {
      AssetHelper helper = AssetHelper.INSTANCE;
      // Returns null when the canonical path is not inside directory, which is the case the else
      // branch logs.
      File file = helper.getCanonicalFileIfChild(this.directory, path);
      InputStream stream;
      if (file != null) {
        stream = helper.openFile(file);
        String mimeType = helper.guessMimeType(path);
        // Passes no encoding; the WebView reads the stream using only the MIME type.
        return new WebResourceResponse(mimeType, null, stream);
      } else {
        String format = "The requested file: %s is outside the mounted directory: %s";
        String message = String.format(format, path, this.directory);
        Log.e("StoragePathHandler", message);
      }
    } catch (IOException e) {
      Log.e("StoragePathHandler", "Error opening the requested path: " + path, e);
    }

    // Reached for both outside paths and IO failures; the null stream leaves the WebView with no
    // content.
    return new WebResourceResponse(null, null, null);
  }

  /**
   * Has no members beyond its private constructor, so the Companion field carries no state.
   */
  public static final class Companion {
    private Companion() {}
  }
}
