/*
 * Shared "Games" logger plus a tag helper: formatTag("Net") returns "PlayGamesServices[Net]".
 */
package games.internal.callbacks;

public final class GamesLog {
	public static final com.google.android.gms.common.internal.GmsLogger LOGGER = new com.google.android.gms.common.internal.GmsLogger("Games", null);

	public static String formatTag(String tag) {
		return String.format("%s[%s]", "PlayGamesServices", tag);
	}
}
