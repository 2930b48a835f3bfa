// Stand-in for Play asset delivery's AssetPackStatus (see AssetPackManager.java).
package com.google.android.play.core.assetpacks.model;

public interface AssetPackStatus {
    int COMPLETED = 4;
    int FAILED = 5;
    int WAITING_FOR_WIFI = 7;
}
