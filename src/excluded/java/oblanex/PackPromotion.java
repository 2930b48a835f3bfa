/*
 * Promotion request carrying source and target locations and a pack version on top of the priority
 * and name passed to the superclass.
 */
package oblanex;

import app.games.e4_2;

public final class PackPromotion extends e4_2 {
	public final int sourceLocation;
	public final int targetLocation;
	public final long packVersion;
	
	public PackPromotion(int priority, String packName, int sourceLocation, int targetLocation, long packVersion) {
		super(priority, packName);
		this.sourceLocation = sourceLocation;
		this.targetLocation = targetLocation;
		this.packVersion = packVersion;
	}
}
