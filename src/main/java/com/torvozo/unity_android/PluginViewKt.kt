package com.torvozo.unity_android

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import androidx.fragment.app.commitNow

/**
 * Adds this [PluginView] to the given activity, replacing anything in the container.
 */
fun PluginView.addToActivity(activity: FragmentActivity, containerId: Int = android.R.id.content) {
    // commit is asynchronous, so the fragment may not be attached yet when this returns.
    activity.supportFragmentManager.commit { replace(containerId, this@addToActivity) }
}

/**
 * Removes this [PluginView] from its activity. Does nothing if it isn't attached to an activity.
 */
fun PluginView.removeFromActivity() {
    // commitNow removes the fragment at once. When detached, activity is null and nothing runs.
    activity?.supportFragmentManager?.commitNow { remove(this@removeFromActivity) }
}
