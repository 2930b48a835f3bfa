package com.torvozo.entrypoint

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.torvozo.sharedprefs.SharedPreferencesManagerKt.getSharedPreferencesManager
import universal.tools.notifications.IHandleTappedNotification

// relaunches the last recorded activity and closes itself
class UnityEntryPointActivity : AppCompatActivity(), IHandleTappedNotification {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lastActivity = getSharedPreferencesManager(this).getLastActivity()
        Log.d("Entrypoint", "start: $lastActivity")
        // REORDER_TO_FRONT brings an existing instance of that activity forward instead of
        // stacking a new one; an unloadable class name throws here.
        startActivity(Intent(this, Class.forName(lastActivity))
            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            .putExtras(intent) // a tapped notification's extras go on to the activity that handles them
        )
        finish()
    }
}
