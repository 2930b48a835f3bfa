/*
 * Runs a sign-in page in a Chrome custom tab and reports how it ended. CustomTabManager.launch
 * starts this activity with the page address in EXTRA_URL. onCreate registers a local receiver for
 * the redirect broadcast and opens the tab. A redirect returns as a REFRESH_ACTION intent to
 * onNewIntent, which reports RESULT_OK with the redirect address, while a resume without one
 * reports RESULT_CANCELED. Both paths end in sendResult, which forwards the address, or null, to
 * CustomTabManager.sendResult and finishes.
 */
package com.torvozo.clashofstreamers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvozo.util.ResourcesKt;
import com.torvozo.util.UnityApplication;
import com.unity3d.player.UnityPlayer;

public class AuthActivity extends Activity {
	private static final String TAG = "AuthActivity";
	/**
	 * Set once a bind succeeds, so later warmup calls do nothing; a service disconnect clears only
	 * the session, not this flag.
	 */
	private static boolean hasCustomTabBinding;
	private static CustomTabsSession session;
	/**
	 * Shared by every instance: on connect it opens the session later given to the tab builder and
	 * asks the browser to warm up, ignoring any failure.
	 */
	private static CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
		@Override
		public final void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
			session = client.newSession(new CustomTabsCallback() {
				@Override
				public final void onNavigationEvent(int navigationEvent, Bundle extras) {
					Log.v(TAG, "onNavigationEvent: " + navigationEvent);
				}
			});
			try {
				client.warmup(0L);
			} catch (Exception e) {
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			session = null;
		}
	};
	public static final String REFRESH_ACTION = "AuthActivity.action_refresh";
	public static final String EXTRA_URL = "AuthActivity.extra_url";
	private BroadcastReceiver redirectReceiver;

	/**
	 * launchUrl clears it so the onResume that directly follows onCreate does not cancel; onResume
	 * sets it back, so the next resume does.
	 */
	private boolean shouldCloseCustomTab = true;

	/**
	 * The receiver is unregistered first so no later broadcast restarts this activity; a null
	 * intent sends null, which CustomTabManager turns into an empty string.
	 */
	private void sendResult(int result, Intent intent) {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(redirectReceiver);
		if (intent != null) {
			setResult(result, intent);
			CustomTabManager.sendResult(intent.getStringExtra(EXTRA_URL));
		} else {
			setResult(result);
			CustomTabManager.sendResult(null);
		}
		finish();
	}

	public static synchronized void warmup() {
		if (hasCustomTabBinding) {
			Log.d(TAG, "will ignore warmup call, CustomTabManager already has custom tab binding");
			return;
		}
		// Binds through the current Unity activity to the Chrome package only; on failure the flag
		// stays false, so a later call tries again.
		hasCustomTabBinding = CustomTabsClient.bindCustomTabsService(UnityPlayer.currentActivity, "com.android.chrome", connection);
		if (!hasCustomTabBinding)
			Log.e(TAG, "Could not bind to custom tab service");
	}

	private void showAppIconInToolbar(CustomTabsIntent.Builder builder) {
		int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);

		try {
			String appName;
			// The action button shows the app icon with the app label, or the fixed name when the
			// label is null; a missing package only logs, leaving the button off.
			CharSequence applicationLabel = getPackageManager().getApplicationLabel(getApplicationInfo());
			if (applicationLabel != null)
				appName = applicationLabel.toString();
			else
				appName = "Mobile Minigames";
			Drawable appIcon = ResourcesKt.getApplicationIcon(this);
			builder.setActionButton(ResourcesKt.getBitmapFromDrawable(appIcon), appName, pendingIntent);
		} catch (PackageManager.NameNotFoundException e) {
			Log.wtf(TAG, e);
		}
	}

	public final void launchUrl() {
		// The session is null until the service connects or after it disconnects, and the tab then
		// opens without it.
		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(session);
		showAppIconInToolbar(builder);
		CustomTabsIntent customTabsIntent = builder.build();

		Uri uri = Uri.parse(getIntent().getStringExtra(EXTRA_URL));
		try {
			customTabsIntent.intent.setData(uri);
			ContextCompat.startActivity(this, customTabsIntent.intent, null);
		} catch (ActivityNotFoundException ex) {
			// If no activity can show the tab, the error is reported and a cancel is sent at once.
			UnityApplication.reportPluginError(ex);
			sendResult(RESULT_CANCELED, null);
			return;
		}
		shouldCloseCustomTab = false;
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// a redirect intent delivered to a new instance cancels it
		if (AuthRedirectActivity.CUSTOM_TAB_REDIRECT_ACTION.equals(getIntent().getAction())) {
			setResult(RESULT_CANCELED);

			finish();
			return;
		}

		// A null bundle means a fresh start; after recreation neither the receiver nor the tab is
		// set up again.
		if (savedInstanceState == null) {
			redirectReceiver = new BroadcastReceiver() {
				@Override
				public final void onReceive(Context context, Intent intent) {
					Intent refreshIntent = new Intent(AuthActivity.this, AuthActivity.class);
					refreshIntent.setAction(REFRESH_ACTION);
					refreshIntent.putExtra(EXTRA_URL, intent.getStringExtra(EXTRA_URL));
					// CLEAR_TOP with SINGLE_TOP delivers the refresh to this running instance's
					// onNewIntent instead of creating a new one.
					refreshIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(refreshIntent);
				}
			};
			LocalBroadcastManager.getInstance(this).registerReceiver(redirectReceiver, new IntentFilter(AuthRedirectActivity.CUSTOM_TAB_REDIRECT_ACTION));
			launchUrl();
		}
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A refresh comes from this activity's own receiver, so it also broadcasts DESTROY_ACTION
		// before reporting; a direct redirect intent reports without that broadcast.
		if (REFRESH_ACTION.equals(intent.getAction())) {
			Intent destroyIntent = new Intent(AuthRedirectActivity.DESTROY_ACTION);
			LocalBroadcastManager.getInstance(this).sendBroadcast(destroyIntent);
			sendResult(RESULT_OK, intent);
		} else if (AuthRedirectActivity.CUSTOM_TAB_REDIRECT_ACTION.equals(intent.getAction())) {
			sendResult(RESULT_OK, intent);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// resuming after the custom tab was shown means it was closed without a redirect
		if (shouldCloseCustomTab) {
			sendResult(RESULT_CANCELED, null);
		}
		shouldCloseCustomTab = true;
	}
}
