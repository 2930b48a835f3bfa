package com.torvozo.shortcuts;

import static org.junit.Assert.assertEquals;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.torvozo.BestFullscreenActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
    private BestFullscreenActivity activity;
    private String image;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(BestFullscreenActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        File file = new File(activity.getCacheDir(), "shortcut.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        image = file.getPath();
    }

    @Test
    public void createPinsAShortcutToThePlayerAndUpdateKeepsItsId() {
        String id = Shortcuts.create(image);

        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(id, pinned.get(0).getId());
        assertEquals(activity.getComponentName(), pinned.get(0).getActivity());
        assertEquals(id, Shortcuts.update(id, image));
    }
}
