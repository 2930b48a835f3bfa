/*
 * Asks the user to confirm a download of a URL and, through a broadcast receiver, reports finished
 * downloads to the message sender as FileDownloadFinished results. Downloads still awaited sit in
 * pendingDownloads. The receiver looks up each completed id there, queries DownloadManager for its
 * status, sends a result when enabled and then drops the entry. registerReceiver must be called
 * before completion broadcasts can reach the receiver.
 */
package app.webview.callbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;

import app.telemetry.ResultPayload;
import compat.ReceiverCompat;
import kotlin.Pair;

public final class DownloadHandler {
    public final Activity activity;

    public final String tabName;

    public final AuthDialogHost webClient;

    public final MessageSender messageSender;
    /**
     * When false, completed downloads are still looked up and removed, but no result is sent.
     */
    public boolean enabled;

    /**
     * DownloadManager id mapped to (request identifier, file name). Broadcasts for ids not in this
     * map are ignored.
     */
    public HashMap<Long, Pair<String, String>> pendingDownloads;

    public final BroadcastReceiver downloadReceiver;

    public DownloadHandler(Activity activity, String name, MessageSender messageSender, AuthDialogHost webClient) {
        this.activity = activity;
        this.tabName = name;
        this.messageSender = messageSender;
        this.webClient = webClient;
        this.enabled = true;
        this.pendingDownloads = new HashMap<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // "extra_download_id" is DownloadManager.EXTRA_DOWNLOAD_ID, and a missing extra
                // gives -1.
                long downloadId = intent.getLongExtra("extra_download_id", -1L);
                Pair<String, String> pending = pendingDownloads.get(downloadId);
                if (pending != null) {
                    String identifier = pending.getFirst();
                    String fileName = pending.getSecond();
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(new long[]{downloadId});
                    Object service = context.getSystemService("download");
                    // These stay as they are, code "-1" with an empty path, if the download
                    // service is unavailable or the query returns no row.
                    String resultCode = "-1";
                    String filePath = "";
                    if (service instanceof DownloadManager) {
                        Cursor cursor = ((DownloadManager) service).query(query);
                        if (cursor.moveToFirst()) {
                            int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            // Success reports code "0". The path is rebuilt from the app's
                            // external Downloads directory plus the stored file name; it is not
                            // read from the download row.
                            if (cursor.getInt(statusIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                                Toast.makeText(activity, context.getResources().getString(R.string.message_download_completed), Toast.LENGTH_SHORT).show();
                                resultCode = 0 + "";
                                File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
                                filePath = file.getAbsolutePath();
                            }
                            else {
                                // On any other status, the COLUMN_REASON integer becomes the code
                                // as a decimal string, and the path stays empty.
                                resultCode = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)) + "";
                            }
                        }
                        cursor.close();
                    }

                    if (enabled) {
                        ResultPayload payload = new ResultPayload(identifier, resultCode, filePath);
                        messageSender.sendResult(tabName, AnimationEvent.FileDownloadFinished, payload);
                    }

                    // The entry is removed whether or not a result was sent, so each id is
                    // reported at most once.
                    pendingDownloads.remove(downloadId);
                }
            }
        };
        this.downloadReceiver = receiver;
    }

    public final void confirmAndDownload(String url, String contentDisposition, String mimeType) {
        // An invalid URL only shows a toast, and no dialog opens.
        if (!URLUtil.isValidUrl(url)) {
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.message_invalid_download_url), Toast.LENGTH_LONG).show();
            return;
        }

        // The guessed name prefills a single-line editable field. The OK listener gets that field,
        // this handler and the URL.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        Objects.requireNonNull(fileName);
        EditText textBox = new EditText(this.activity);
        textBox.setSingleLine();
        textBox.setText(fileName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setTitle(url).setMessage(this.activity.getResources().getString(R.string.message_download_confirm)).setIcon(android.R.drawable.ic_dialog_info);
        builder.setCancelable(true);
        DialogViews.attachInputViews(builder, new EditText[]{textBox});
        builder.setPositiveButton(android.R.string.ok, new DownloadConfirmListener(textBox, this, url)).setNegativeButton(android.R.string.cancel, new DownloadCancelListener()).create().show();
    }

    public final void registerReceiver() {
        IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        // From API 33 on, registration goes through ReceiverCompat. Older versions call
        // Activity.registerReceiver directly.
        if (Build.VERSION.SDK_INT >= 33) {
            ReceiverCompat.registerReceiver(this.activity, this.downloadReceiver, filter);
        }
        else {
            this.activity.registerReceiver(this.downloadReceiver, filter);
        }
    }
}
