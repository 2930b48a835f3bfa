package com.torvozo.entrypoint

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.torvozo.sharedprefs.SharedPreferencesManagerKt.getSharedPreferencesManager

// relaunches the last recorded activity and closes itself
class UnityEntryPointActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lastActivity = getSharedPreferencesManager(this).getLastActivity()
        Log.d("Entrypoint", "start: $lastActivity")
        // REORDER_TO_FRONT brings an existing instance of that activity forward instead of
        // stacking a new one; an unloadable class name throws here.
        startActivity(Intent(this, Class.forName(lastActivity))
            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        )
        finish()
    }
}
