// Stand-in for Play services' CredentialsClient (play-services-auth). The hint picker is an
// activity of the Google Play services app, which is not here: the pending intent names that
// activity (by its action and package) with the request's choices as extras; whoever handles it
// answers with a Credential under Credential.EXTRA_KEY.
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class CredentialsClient {
    public static final String ACTION_HINT_PICKER = "com.google.android.gms.auth.api.credentials.PICKER";

    private final Context context;

    CredentialsClient(Context context, CredentialsOptions options) {
        this.context = context;
    }

    public PendingIntent getHintPickerIntent(HintRequest request) {
        Intent intent = new Intent(ACTION_HINT_PICKER)
                .setPackage("com.google.android.gms")
                .putExtra("phoneNumberIdentifierSupported", request.phoneNumberIdentifierSupported)
                .putExtra("emailAddressIdentifierSupported", request.emailAddressIdentifierSupported)
                .putExtra("accountTypes", request.accountTypes)
                .putExtra("prompt", request.config.prompt)
                .putExtra("showAddAccountButton", request.config.showAddAccountButton)
                .putExtra("showCancelButton", request.config.showCancelButton);
        return PendingIntent.getActivity(context, 2000, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
