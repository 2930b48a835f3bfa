/*
 * Bridges Unity and the sign-in activity: init stores the Unity game object and method once,
 * launch opens AuthActivity with a URL, and sendResult passes the outcome back to Unity as a
 * string.
 */
package com.torvozo.clashofstreamers;

import android.content.Intent;
import android.util.Log;

import com.torvozo.util.UnityApplication;
import com.unity3d.player.UnityPlayer;

public final class CustomTabManager {
	private static final String TAG = "CustomTabManager";

	private static boolean isInitialized;
	private static String targetGameObject;
	private static String targetMethod;

	private CustomTabManager() {
	}

	/**
	 * A second init call is ignored, so the first target stays in place.
	 */
	public static synchronized void init(String targetGameObject, String targetMethod) {
		if (isInitialized) {
			Log.d(TAG, "will ignore init call, CustomTabManager was already initialized");
			return;
		}

		CustomTabManager.targetGameObject = targetGameObject;
		CustomTabManager.targetMethod = targetMethod;
		isInitialized = true;
	}

	public static synchronized void launch(String url) {
		if (!isInitialized) {
			Log.e(TAG, "Cannot launch url. manager was not initialized");
			return;
		}
		Log.v(TAG, "launch: " + url);
		Intent intent = new Intent(UnityPlayer.currentActivity, AuthActivity.class);
		intent.putExtra(AuthActivity.EXTRA_URL, url);
		UnityPlayer.currentActivity.startActivity(intent);
	}

	public static synchronized void sendResult(String result) {
		// A cancel arrives as null and reaches Unity as an empty string; a failed send is
		// reported, not thrown.
		if (result == null) {
			result = "";
		}
		Log.v(TAG, "sendResult: " + result);
		try {
			UnityApplication.INSTANCE.sendMessage(targetGameObject, targetMethod, result);
		} catch (Exception e) {
			UnityApplication.reportPluginError(e);
		}
	}

	public static void warmup() {
		AuthActivity.warmup();
	}
}
