/*
 * Shows a markdown dialog through NativeDialog and checks that the link is rendered as plain text,
 * and that a link tap and a button tap each reach their callback, in that order.
 */
package com.torvozo.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeDialogTest {
    @Test
    public void markdownDialogCallsBackForLinkAndButton() throws Exception {
        UnityHost.start();
        UnityHost.init();
        List<String> heard = new ArrayList<>();
        NativeDialog.showDialog("News", "See [rules](https://rules.example/)", "OK",
                () -> heard.add("button"), heard::add);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = (TextView) shadowOf(dialog).getView();
        assertEquals("See rules", text.getText().toString());
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty task is run through onUnityMain before the list is read, the same step
        // NetworkMonitorTest takes.
        UnityHost.onUnityMain(() -> {});
        assertEquals("[https://rules.example/, button]", heard.toString());
    }
}
