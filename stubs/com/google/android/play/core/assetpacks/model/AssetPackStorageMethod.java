// Stand-in for Play asset delivery's AssetPackStorageMethod (see AssetPackManager.java).
package com.google.android.play.core.assetpacks.model;

public interface AssetPackStorageMethod {
    int STORAGE_FILES = 0;
}
