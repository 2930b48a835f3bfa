// Stand-in for Play asset delivery's AssetPackErrorCode (see AssetPackManager.java); the codes
// are those of oblanex.AssetPackException.
package com.google.android.play.core.assetpacks.model;

public interface AssetPackErrorCode {
    int NO_ERROR = 0;
    int API_NOT_AVAILABLE = -5;
    int NETWORK_ERROR = -6;
    int ACCESS_DENIED = -7;
    int INSUFFICIENT_STORAGE = -10;
}
