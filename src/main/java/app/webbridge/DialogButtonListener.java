/*
 * Click listener for dialog buttons, with two behaviors chosen by kind. Kind 0 holds an Activity
 * and a list of permission names, and asks the user for all of them under request code 100. Any
 * other kind holds an EditText and a JsPromptResult; it dismisses the dialog and answers the
 * page's prompt with the typed text.
 */
package app.webbridge;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import java.util.Collection;
import java.util.List;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    // Selects what the captured objects are and which action runs
    public final int kind;
    public final Object shellJS;
    public final KeyEvent.Callback textBox;

    /**
     * Arguments come view or activity first, the second object next and kind last. When kind is 0,
     * the fields textBox and shellJS hold the Activity and the List.
     */
    public DialogButtonListener(KeyEvent.Callback textBox, Object shellJS, int kind) {
        this.kind = kind;
        this.textBox = textBox;
        this.shellJS = shellJS;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                Activity activity = (Activity) this.textBox;
                Collection collection = (List) this.shellJS;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "$activity");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(collection, "$ungrantedPermissions");
                androidx.core.app.ActivityCompat.requestPermissions(activity, (String[]) collection.toArray(new String[0]), 100);
                return;
            default:
                EditText editText = (EditText) this.textBox;
                JsPromptResult jsPromptResult = (JsPromptResult) this.shellJS;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(editText, "$input");
                String text = editText.getText().toString();
                dialogInterface.dismiss();
                // A null prompt result is allowed: the dialog still closes, but nothing answers
                // the page.
                if (jsPromptResult != null) {
                    jsPromptResult.confirm(text);
                    return;
                }
                return;
        }
    }
}
