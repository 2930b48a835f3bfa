// Stand-in for Play asset delivery's AssetPackStates (see AssetPackManager.java).
package com.google.android.play.core.assetpacks;

import java.util.Map;

public final class AssetPackStates {
    private final Map<String, AssetPackState> packStates;

    AssetPackStates(Map<String, AssetPackState> packStates) { this.packStates = packStates; }

    public Map<String, AssetPackState> packStates() { return packStates; }
}
