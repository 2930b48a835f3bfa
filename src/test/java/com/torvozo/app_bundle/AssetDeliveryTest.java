package com.torvozo.app_bundle;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvozo.util.UnityHost;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AssetDeliveryTest {
    private static String localFiles() {
        ByteBuffer buffer = AssetDelivery.getAvailableLocalFiles();
        // The whole buffer up to its capacity is read, whatever its position; rewind makes get
        // start at index 0.
        byte[] bytes = new byte[buffer.capacity()];
        buffer.rewind();
        buffer.get(bytes);
        return new String(bytes, UTF_8);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of idling and a 10 ms sleep, about ten seconds; on timeout it returns
        // quietly and the next assert fails instead.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Each file holds its own name, which is enough for it to exist with content.
        Files.write(file.toPath(), file.getName().getBytes(UTF_8));
        return file;
    }

    @Test
    public void changesToTheLatestPackAndFetchesAgainAfterAFailure() throws Exception {
        UnityHost.start();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // A version such as 1.2.2 is found in a folder named from_1_2_2, nested twice, as the
        // 1.2.3 steps below show as well.
        File old = write(new File(files, "assetpacks/from_1_2_2/from_1_2_2/old.bundle"));
        assertEquals("file://" + old.getAbsolutePath(), localFiles());

        // The store folder holds no from_1_2_3 yet: the first fetch fails and is tried again.
        new File(files, "assetpack_store").mkdirs();
        AssetDelivery.changeToLatestPack("1.2.3");
        waitFor(() -> ShadowLog.getLogsForTag("AssetDelivery_Plugin").stream().anyMatch(l -> l.msg.startsWith("Fetching from_1_2_3 failed")));
        // The old pack is deleted even though fetching the new one failed, so no local file is
        // listed until the retry succeeds.
        assertFalse(new File(files, "assetpacks/from_1_2_2").exists());
        assertEquals("", localFiles());

        // Once the pack is in the store, the ongoing retries copy it under assetpacks with the
        // same nested layout.
        write(new File(files, "assetpack_store/from_1_2_3/from_1_2_3/new.bundle"));
        String fetched = "file://" + new File(files, "assetpacks/from_1_2_3/from_1_2_3/new.bundle").getAbsolutePath();
        waitFor(() -> localFiles().equals(fetched));
        assertEquals(fetched, localFiles());
    }
}
