// Stand-in for the RTMP/encoder library's snapshot callback (outside code, not served; also named
// glview.SnapshotCallback). Nothing in the tree takes a snapshot through it.
package render;

public interface SnapshotListener {
}
