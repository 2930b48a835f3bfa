package com.torvozo.deviceinfo;

import android.os.Bundle;

import com.torvozo.BestFullscreenActivity;
import com.unity3d.player.UnityPlayer;

/**
 * The Unity player activity of the tests: UnityApplication finds its player in the field
 * mUnityPlayer.
 */
public class PlayerTestActivity extends BestFullscreenActivity {
    public UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
