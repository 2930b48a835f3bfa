// Stand-in for Play services' CredentialPickerConfig (play-services-auth): how the hint picker
// shows itself.
package com.google.android.gms.auth.api.credentials;

public final class CredentialPickerConfig {
    final int prompt;
    final boolean showAddAccountButton;
    final boolean showCancelButton;

    private CredentialPickerConfig(Builder builder) {
        prompt = builder.prompt;
        showAddAccountButton = builder.showAddAccountButton;
        showCancelButton = builder.showCancelButton;
    }

    public static final class Builder {
        private int prompt = 1;
        private boolean showAddAccountButton;
        private boolean showCancelButton = true;

        public Builder setPrompt(int prompt) {
            this.prompt = prompt;
            return this;
        }

        public Builder setShowAddAccountButton(boolean show) {
            showAddAccountButton = show;
            return this;
        }

        public Builder setShowCancelButton(boolean show) {
            showCancelButton = show;
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(this);
        }
    }
}
