// Stand-in for the Acp permission library (com.mylhyl.acp.AcpOptions): the permissions to request
// and the texts of the rationale and denied dialogs. Called members only.
package com.mylhyl.acp;

public class AcpOptions {

    final String[] permissions;
    final String deniedMessage;
    final String deniedCloseBtn;
    final String deniedSettingBtn;
    final String rationalMessage;
    final String rationalBtn;

    private AcpOptions(Builder b) {
        permissions = b.permissions;
        deniedMessage = b.deniedMessage;
        deniedCloseBtn = b.deniedCloseBtn;
        deniedSettingBtn = b.deniedSettingBtn;
        rationalMessage = b.rationalMessage;
        rationalBtn = b.rationalBtn;
    }

    public static class Builder {
        private String[] permissions = new String[0];
        /**
         * Texts left unset stay null in this stub, unlike the Acp builder, which starts each
         * dialog text and button label with its own default.
         */
        private String deniedMessage;
        private String deniedCloseBtn;
        private String deniedSettingBtn;
        private String rationalMessage;
        private String rationalBtn;

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * Message of the dialog shown when permissions stay denied
         */
        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setDeniedCloseBtn(String deniedCloseBtn) {
            this.deniedCloseBtn = deniedCloseBtn;
            return this;
        }

        /**
         * Button of the denied dialog that opens the app's system settings
         */
        public Builder setDeniedSettingBtn(String deniedSettingBtn) {
            this.deniedSettingBtn = deniedSettingBtn;
            return this;
        }

        /**
         * Message shown before asking again for permissions the user refused before
         */
        public Builder setRationalMessage(String rationalMessage) {
            this.rationalMessage = rationalMessage;
            return this;
        }

        public Builder setRationalBtn(String rationalBtn) {
            this.rationalBtn = rationalBtn;
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(this);
        }
    }
}
