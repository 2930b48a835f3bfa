package oblanex;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

public final class FileHasher {
	public static final e3.a_2 sharedInstance = new e3.a_2();

	/**
	 * Computes a SHA-256 digest over the contents of all given files.
	 * @return the digest as URL-safe Base64 without padding or line breaks.
	 */
	public static String computeDigest(List list) throws NoSuchAlgorithmException, IOException {
		// The algorithm name is passed as written; a provider lacking this alias throws
		// NoSuchAlgorithmException.
		MessageDigest digest = MessageDigest.getInstance("SHA256");
		byte[] buffer = new byte[8192];
		Iterator iterator = list.iterator();

		// Files feed one digest back to back with no separator, so list order changes the result;
		// an empty list hashes no data.
		while (iterator.hasNext()) {
			// Each stream closes even on failure; one unreadable file aborts the whole digest with
			// IOException.
			try (InputStream in = new FileInputStream((File)iterator.next())) {
				int size;
				do {
					size = in.read(buffer);
					// read may return 0; only positive counts are fed to the digest.
					if (size > 0) {
						digest.update(buffer, 0, size);
					}
				} while (size != -1);
			}
		}
		// Flags 11 = NO_PADDING 1 + NO_WRAP 2 + URL_SAFE 8.
		return Base64.encodeToString(digest.digest(), 11);
	}
}
