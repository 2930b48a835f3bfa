/*
 * Contract for querying asset pack state and locations, fetching states and deleting packs
 * asynchronously as Tasks, and registering or unregistering e_2 listeners.
 */
package oblanex;

import com.google.android.gms.tasks.Task;

import oblanex.e_2;
import oblanex.f_2;
import oblanex.h0_2;
import oblanex.j0_2;

import java.util.HashMap;
import java.util.List;

public interface AssetPackManager {
    HashMap getPackMap();

    j0_2 getPackLocations(List packNames);

    h0_2 getPackState(String packName);

    Task<f_2> fetchPackStates(List<String> packNames);

    Task<Void> deletePack(String name);

    void registerListener(e_2 listener);

    void unregisterListener(e_2 listener);
}
