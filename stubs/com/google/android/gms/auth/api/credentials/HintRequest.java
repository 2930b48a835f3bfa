// Stand-in for Play services' HintRequest (play-services-auth): what the hint picker offers
// (phone numbers and/or e-mail addresses).
package com.google.android.gms.auth.api.credentials;

public final class HintRequest {
    final CredentialPickerConfig config;
    final boolean emailAddressIdentifierSupported;
    final boolean phoneNumberIdentifierSupported;
    final String[] accountTypes;

    private HintRequest(Builder builder) {
        config = builder.config;
        emailAddressIdentifierSupported = builder.email;
        phoneNumberIdentifierSupported = builder.phone;
        accountTypes = builder.accountTypes;
    }

    public static final class Builder {
        private CredentialPickerConfig config = new CredentialPickerConfig.Builder().build();
        private boolean email;
        private boolean phone;
        private String[] accountTypes = new String[0];

        public Builder setHintPickerConfig(CredentialPickerConfig config) {
            this.config = config;
            return this;
        }

        public Builder setEmailAddressIdentifierSupported(boolean supported) {
            email = supported;
            return this;
        }

        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            phone = supported;
            return this;
        }

        public Builder setAccountTypes(String... accountTypes) {
            this.accountTypes = accountTypes;
            return this;
        }

        /**
         * Nothing is checked here; Play services' build() throws IllegalStateException when no
         * e-mail, phone or account type is asked for.
         */
        public HintRequest build() {
            return new HintRequest(this);
        }
    }
}
