/*
 * Runs as an h1_2 job that looks up a named pack's state, deletes the stored file for the given
 * version and size if present, and sets the state code to 4. A missing pack or a state code of 4,
 * 5 or 6 is only logged, so the deletion and update still run.
 */
package oblanex;

import oblanex.e0_2;
import oblanex.f1_2;
import oblanex.h1_2;
import oblanex.i1_2;

import java.util.Arrays;
import java.util.Map;

public final class PackCompletionTask implements h1_2 {
	public final i1_2 packManager;
	public final String packName;
	public final int packVersion;
	public final long packSize;
	
	public PackCompletionTask(i1_2 packManager, String packName, int packVersion, long packSize) {
		this.packManager = packManager;
		this.packName = packName;
		this.packVersion = packVersion;
		this.packSize = packSize;
	}
	
	@Override
	public final Object a() {
		i1_2 packManager  = this.packManager;
		String packName   = this.packName;
		int packVersion   = this.packVersion;
		long packSize     = this.packSize;
		
		// The lookup returns a map keyed by pack name; only this pack's entry is read.
		f1_2 packState = (f1_2)((Map)packManager.b(new h2.a_2(packManager, Arrays.asList(new String[]{packName})))).get(packName);
		
		if (packState == null
		 || packState.c.d == 5
		 || packState.c.d == 6
		 || packState.c.d == 4) {
			i1_2.g.b(String.format("Could not find pack %s while trying to complete it", packName));
		}
		
		e0_2 storage = packManager.a;
		// Checks existence first, so e0_2.h is called only on a path that exists.
		if (storage.d(packVersion, packSize, packName).exists()) {
			e0_2.h(storage.d(packVersion, packSize, packName));
		}
		// Needed because the logging branch above does not return, so packState can still be null
		// here.
		if (packState != null) {
			packState.c.d = 4;
		}
		return null;
	}
}
