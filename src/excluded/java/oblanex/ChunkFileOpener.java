/*
 * Opens one chunk of an asset pack slice as an input stream by asking the service client for a
 * file descriptor and blocking until that asynchronous task finishes. Every failure case (a null
 * descriptor, a failed task or an interrupted wait) surfaces as an ExtractionException carrying
 * the session id.
 */
package oblanex;

import android.os.ParcelFileDescriptor;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ExecutionException;

import internal.LazyProvider;

public final class ChunkFileOpener {
    public final LazyProvider serviceHolder;

    public ChunkFileOpener(LazyProvider serviceHolder) {
        this.serviceHolder = serviceHolder;
    }

    public final ParcelFileDescriptor.AutoCloseInputStream openChunkFile(String packName, String sliceId, int sessionId, int chunkNumber) {
        // The client is fetched from the lazy holder here, and the task it returns is awaited
        // below, so this method blocks the calling thread until the service answers.
        Task task = ((AssetPackServiceClient) this.serviceHolder.get()).getChunkFileDescriptor(packName, sliceId, sessionId, chunkNumber);

        try {
            ParcelFileDescriptor descriptor = (ParcelFileDescriptor) Tasks.await(task);
            // A descriptor object whose underlying FileDescriptor is null is treated as corrupted,
            // just like a null descriptor.
            if (descriptor != null && descriptor.getFileDescriptor() != null) {
                // The stream takes ownership of the descriptor and closes it when the stream
                // itself is closed.
                return new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
            } else {
                throw new ExtractionException(String.format("Corrupted ParcelFileDescriptor, session %s packName %s sliceId %s, chunkNumber %s",
                        sessionId, packName, sliceId, chunkNumber), sessionId);
            }
        } catch (ExecutionException e) {
            throw new ExtractionException(String.format("Error opening chunk file, session %s packName %s sliceId %s, chunkNumber %s",
                    sessionId, packName, sliceId, chunkNumber), sessionId, e);
        } catch (InterruptedException e) {
            throw new ExtractionException("Extractor was interrupted while waiting for chunk file.", sessionId, e);
        }
    }
}
