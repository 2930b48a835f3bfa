/*
 * Resolves a file name inside a directory, returning null when its canonical path leaves that
 * directory, and offers MIME-type guessing from a name and stream opening. getCanonicalFileIfChild
 * relies on getCanonicalDirPath for its prefix; the other methods stand alone.
 */
package com.torvozo.corecamera.capture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import kotlin.text.StringsKt;

/**
 * Resolves and opens a file from any particular directory.
 */
public final class AssetHelper {

    public static final AssetHelper INSTANCE = new AssetHelper();

    private static final String DEFAULT_MIME_TYPE = "text/plain";

    private AssetHelper() {}

    /**
     * @return the canonical path of the directory, with a trailing "/" character
     */
    public String getCanonicalDirPath(File file) throws IOException {
        String canonicalPath = file.getCanonicalPath();
        // The trailing slash makes the prefix test match whole directory names: "/root/A/" is not
        // a prefix of "/root/AB/x".
        if (!StringsKt.endsWith(canonicalPath, "/", false)) {
            canonicalPath = canonicalPath + "/";
        }
        return canonicalPath;
    }

    public File getCanonicalFileIfChild(File directory, String fileName) throws IOException {
        File file;
        String parentCanonicalPath = getCanonicalDirPath(directory); // eg. /root/A/
        String childCanonicalPath = new File(directory, fileName).getCanonicalPath(); // eg. /root/A/B.file or /root/C.file
        // Canonical paths have ".." resolved, so "../C.file" under /root/A becomes /root/C.file,
        // fails this test and yields null.
        if (StringsKt.startsWith(childCanonicalPath, parentCanonicalPath, false)) {
            file = new File(childCanonicalPath);
        } else {
            file = null;
        }
        return file;
    }

    public String guessMimeType(String filePath) {
        // Unknown or missing extensions give null here, hence the text/plain fallback.
        String mimeType = URLConnection.guessContentTypeFromName(filePath);
        if (mimeType != null) {
            return mimeType;
        }
        return DEFAULT_MIME_TYPE;
    }

    public InputStream openFile(File file) throws FileNotFoundException, IOException {
        return new FileInputStream(file);
    }

}
