package oblanex;

import java.util.HashMap;

public final class ProgressMap {
	/** Maps asset pack name ({@link String}) to progress ({@link Double}) */
	public final HashMap progressByPack = new HashMap();
	
	/**
	 * Synchronized; sets the pack's progress to 0.0 and adds an entry if the name is new.
	 */
	public final synchronized void resetProgress(String packName) {
		progressByPack.put(packName, 0.0);
	}
}
