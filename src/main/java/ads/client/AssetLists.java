/*
 * Holds two mutable, untyped lists, each created empty with every instance.
 */
package ads.client;

import java.util.ArrayList;

public final class AssetLists {
	
	public final ArrayList currentPlaying = new ArrayList();
	public final ArrayList loadedAds = new ArrayList();
    public AssetLists() {
    }

}
