package com.torvozo.deviceinfo;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;

import com.torvozo.BestFullscreenActivity;
import com.unity3d.player.UnityPlayer;

/**
 * The Unity player activity of the tests: UnityApplication finds its player in the field
 * mUnityPlayer. Robolectric gives an activity a base context without a display (a real one has
 * it), so the activity gets a display context, as BestFullscreenActivity asks for its display.
 */
public class PlayerTestActivity extends BestFullscreenActivity {
    public UnityPlayer mUnityPlayer;

    @Override
    protected void attachBaseContext(Context base) {
        Display display = base.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        super.attachBaseContext(base.createDisplayContext(display));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
