// Stand-in for Play services' SmsRetrieverClient (play-services-auth-api-phone). The retriever runs
// in the Google Play services app, which is not here: starting it succeeds at once, and the
// SMS_RETRIEVED broadcast (status and message) is sent by whoever plays that app's part.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    SmsRetrieverClient(Context context) {
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
