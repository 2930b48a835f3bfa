package com.eltetor.ingame.webview;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The static API stops at its static initializer: the native library is not on this machine. */
@RunWith(RobolectricTestRunner.class)
public class IGWebViewTest {
    @Test
    public void staticApiStopsAtTheNativeLibrary() {
        // The first use fails with UnsatisfiedLinkError, later ones with NoClassDefFoundError.
        assertThrows(LinkageError.class, () -> IGWebView.patchHTML("<html><head></head></html>"));
        assertThrows(LinkageError.class, () -> IGWebView.globalInit(null, 100, 1000));
    }
}
