/*
 * Abstract pack description exposing status, name and location, plus a shared EMPTY h0_2.
 */
package oblanex;

import oblanex.h0_2;

public abstract class AssetPackDescriptor {
	public static final h0_2 EMPTY = new h0_2(1, null, null);
	
	public abstract int getStatus();
	public abstract String getPackName();
	public abstract String getLocation();
}
