// Stand-in for youtubeExtractor's video details (outside code, not served).
package at.huber.youtubeExtractor;

public class VideoMeta {
}
