// Stand-in for Play services' CredentialsOptions (play-services-auth).
package com.google.android.gms.auth.api.credentials;

public final class CredentialsOptions {
    public static final CredentialsOptions DEFAULT = new CredentialsOptions();

    private CredentialsOptions() {
    }
}
