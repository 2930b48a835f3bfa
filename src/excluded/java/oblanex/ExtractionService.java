/*
 * Holds the collaborators an extraction service works with: the context, storage, downloader and
 * extractor passed in, plus a NotificationManager looked up from the context when constructed.
 */
package oblanex;

import android.app.NotificationManager;
import android.content.Context;

import oblanex.e0_2;
import oblanex.l2_2;
import oblanex.v0_2;

public final class ExtractionService extends ia.w_2 {
	public final ia.a0_2 logger = new ia.a0_2("AssetPackExtractionService");
	public final Context context;
	public final e0_2 storage;
	public final l2_2 downloader;
	public final v0_2 extractor;
	public final NotificationManager notificationManager;
	
	public ExtractionService(Context context, e0_2 storage, l2_2 downloader, v0_2 extractor) {
		this.context = context;
		this.storage = storage;
		this.downloader = downloader;
		this.extractor = extractor;
		// Resolved once per instance; the field keeps whatever getSystemService returns for the
		// context given.
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
