/*
 * Checks that ImageFinder scans the media gallery through a content provider under the "media"
 * authority, decodes each photo, and tells its receiver only about photos with a face, then
 * signals the end of the search. Gallery answers queries with two 60x40 photos and writes a PNG
 * for each id on demand; ImagePickerTest uses it too.
 */
package com.torvozo.camera;

import static com.torvozo.corecamera.CameraTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.torvozo.corecamera.CameraTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageFinderTest {
    /** The gallery: in the Camera bucket, photo 1 shows a face (a white box), photo 2 none. */
    public static final class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection, so row values are read by position and
            // must follow the order of the columns ImageFinder asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only a query filtered by bucket_display_name gets rows; any other query gets an
            // empty cursor.
            if (selection.startsWith("bucket_display_name=")) {
                cursor.addRow(new Object[] {1L, 60, 40, 0, "Camera"});
                cursor.addRow(new Object[] {2L, 60, 40, 0, "Camera"});
            }
            return cursor;
        }
        public String getType(Uri uri) { return "image/png"; }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file name comes from the last path segment, so .../media/1 becomes 1.png in the
            // cache folder, rewritten on each open.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), uri.getLastPathSegment() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(png(uri.getLastPathSegment().equals("1")));
            } catch (IOException e) {
                // openFile may only throw FileNotFoundException, so an I/O failure is turned into
                // one.
                throw new FileNotFoundException(e.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static byte[] png(boolean face) {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        // A 20x20 white box spanning x 20 to 39 and y 10 to 29 on the 60x40 black image.
        if (face) for (int y = 10; y < 30; y++) for (int x = 20; x < 40; x++) bitmap.setPixel(x, y, Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the decoded pixels are exactly these, and the quality of 100 has no
        // effect on it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void findsGalleryPhotosWithFaces() throws Exception {
        CameraTestSupport.startUnity();
        Robolectric.setupContentProvider(Gallery.class, "media");
        List<String> calls = new CopyOnWriteArrayList<>();
        ImageFinder finder = new ImageFinder(5, new IImageReceiver() {
            public void onFaceFound(long ptr, int w, int h, long landmarks, int x, int y, int fw, int fh, boolean flip, boolean magenta) {
                calls.add("face " + w + "x" + h + " at " + x + "," + y + " " + fw + "x" + fh);
            }
            public void onSearchFinished() { calls.add("finished"); }
        });
        // Unity calls it from its own thread
        Thread unityThread = new Thread(finder::findImages);
        unityThread.start();
        // The search ends by calling onSearchFinished, so waiting for "finished" means all photos
        // were handled.
        await(() -> calls.contains("finished"));
        // Only photo 1 is reported: 60x40, with the face at 20,10 and 20x20 as drawn by png; photo
        // 2 gives no call.
        assertEquals("[face 60x40 at 20,10 20x20, finished]", calls.toString());
    }
}
