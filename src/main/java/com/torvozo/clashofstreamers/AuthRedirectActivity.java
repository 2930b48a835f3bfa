package com.torvozo.clashofstreamers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Receives the sign-in redirect deep link from the custom tab and hands its URL to AuthActivity
 * through a local broadcast; it stays until AuthActivity answers with DESTROY_ACTION.
 */
public class AuthRedirectActivity extends Activity {
	public static final String CUSTOM_TAB_REDIRECT_ACTION = "AuthRedirectActivity.action_customTabRedirect";
	public static final String DESTROY_ACTION = "AuthRedirectActivity.action_destroy";

	private final BroadcastReceiver destroyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(destroyReceiver, new IntentFilter(DESTROY_ACTION));
		Intent redirect = new Intent(CUSTOM_TAB_REDIRECT_ACTION);
		redirect.putExtra(AuthActivity.EXTRA_URL, getIntent().getDataString());
		// No AuthActivity is waiting: nothing will answer, so this one closes itself.
		if (!broadcastManager.sendBroadcast(redirect))
			finish();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(destroyReceiver);
		super.onDestroy();
	}
}
