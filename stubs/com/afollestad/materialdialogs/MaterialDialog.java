// Stand-in for the dialog library, which can't be had here: the builder hands on
// to Android's own AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;

public class MaterialDialog {
    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** Title. */
        public Builder a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** Content. */
        public Builder b(CharSequence content) {
            builder.setMessage(content);
            return this;
        }

        /** Positive button text; the button closes the dialog. */
        public Builder c(CharSequence positiveText) {
            builder.setPositiveButton(positiveText, null);
            return this;
        }

        /** Builds and shows the dialog. */
        public AlertDialog e() {
            return builder.show();
        }
    }
}
