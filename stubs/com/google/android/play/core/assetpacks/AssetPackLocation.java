// Stand-in for Play asset delivery's AssetPackLocation (see AssetPackManager.java).
package com.google.android.play.core.assetpacks;

public final class AssetPackLocation {
    private final int packStorageMethod;
    private final String path;

    AssetPackLocation(int packStorageMethod, String path) {
        this.packStorageMethod = packStorageMethod;
        this.path = path;
    }

    public int packStorageMethod() { return packStorageMethod; }

    public String path() { return path; }
}
