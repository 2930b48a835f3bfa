// Stand-in for the RTMP/encoder library's MP4 "fast start" step (outside code, not served): moves the
// moov box in front of mdat (shifting the chunk offsets in stco/co64) so playback can start early.
package faststart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

public final class FastStartConverter {
    private FastStartConverter() {}

    /** Writes the converted file to out and returns true; returns false when in needs no change (or is no MP4). */
    public static boolean convert(File in, File out) throws IOException {
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(in.toPath()));
        int moovAt = -1, moovSize = 0, mdatAt = -1;
        for (int p = 0; p + 8 <= file.limit(); ) {
            long size = file.getInt(p) & 0xffffffffL;
            String type = new String(file.array(), p + 4, 4, "ISO-8859-1");
            if (size == 1 && p + 16 <= file.limit()) size = file.getLong(p + 8);
            else if (size == 0) size = file.limit() - p;
            if (size < 8 || p + size > file.limit()) return false;
            if (type.equals("moov")) { moovAt = p; moovSize = (int) size; }
            if (type.equals("mdat") && mdatAt < 0) mdatAt = p;
            p += (int) size;
        }
        if (moovAt < 0 || mdatAt < 0 || moovAt < mdatAt) return false;
        ByteBuffer moov = ByteBuffer.wrap(file.array(), moovAt, moovSize).slice();
        shiftOffsets(moov, moovSize);
        try (OutputStream os = new FileOutputStream(out)) {
            os.write(file.array(), 0, mdatAt);
            os.write(file.array(), moovAt, moovSize);
            os.write(file.array(), mdatAt, moovAt - mdatAt);
            os.write(file.array(), moovAt + moovSize, file.limit() - moovAt - moovSize);
        }
        return true;
    }

    /** Walks the container boxes under box and adds delta to every stco/co64 entry. */
    private static void shiftOffsets(ByteBuffer box, int delta) throws IOException {
        for (int p = 8; p + 8 <= box.limit(); ) {
            int size = box.getInt(p);
            String type = new String(new byte[]{box.get(p + 4), box.get(p + 5), box.get(p + 6), box.get(p + 7)}, "ISO-8859-1");
            if (size < 8 || p + size > box.limit()) return;
            if ("trak mdia minf stbl".contains(type)) {
                shiftOffsets(((ByteBuffer) box.duplicate().position(p).limit(p + size)).slice(), delta);
            } else if (type.equals("stco") || type.equals("co64")) {
                int count = box.getInt(p + 12);
                for (int k = 0; k < count; k++) {
                    if (type.equals("stco")) box.putInt(p + 16 + 4 * k, box.getInt(p + 16 + 4 * k) + delta);
                    else box.putLong(p + 16 + 8 * k, box.getLong(p + 16 + 8 * k) + delta);
                }
            }
            p += size;
        }
    }
}
