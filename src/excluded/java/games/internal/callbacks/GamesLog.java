package games.internal.callbacks;

public final class GamesLog {
	public static final common.Logger LOGGER = new common.Logger("Games", null);

	/**
	 * formatTag("Sync") returns "PlayGamesServices[Sync]". A null tag gives
	 * "PlayGamesServices[null]".
	 */
	public static String formatTag(String tag) {
		return String.format("%s[%s]", "PlayGamesServices", tag);
	}
}
