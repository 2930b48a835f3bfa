// Stand-in for youtubeExtractor (outside code, not served). Extraction needs the video site's service,
// which is not reachable here: every extraction completes with no streams.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.util.SparseArray;

public abstract class YouTubeExtractor {
    public YouTubeExtractor(Context context) {}

    public void extract(String videoId, boolean parseDashManifest, boolean includeWebM) {
        onExtractionComplete(null, null);
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    protected void onCancelled() {}
}
