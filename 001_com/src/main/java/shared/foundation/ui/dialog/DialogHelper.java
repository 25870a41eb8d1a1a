/*
 * Callers chain setters on DialogBuilder, and create() gives them a new DialogHelper each time it
 * is called. The builder keeps its fields, so one builder can produce several dialogs with the
 * same settings. Neither the builder nor create() shows anything; the caller calls show() on the
 * result, as PermissionDialogs does.
 */
package shared.foundation.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Alert dialog of the older screens. DialogBuilder collects the title, message, custom view,
 * buttons and key handling, and create() builds the dialog from them.
 */
public class DialogHelper extends AlertDialog {

    /**
     * The context also gives the dialog its default alert dialog theme.
     */
    public DialogHelper(Context context) {
        super(context);
    }

    public static class DialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * If the listener returns true for a key, for example back, the dialog does not handle
         * that key itself.
         */
        private DialogInterface.OnKeyListener keyListener;
        /**
         * This starts as true, so back cancels the dialog unless setCancelable(false) is called,
         * as the permission dialog does to force a button choice.
         */
        private boolean cancelable = true;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(int titleId) {
            // getText keeps any styling in the string resource, and the text is read now, so it
            // does not follow a later change of locale.
            return setTitle(context.getText(titleId));
        }

        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public DialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // The resource is read at once here, as the other int overloads do.
            return setPositiveButton(context.getText(textId), listener);
        }

        public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public DialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            keyListener = listener;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * A null field counts as not set. Passing null text to setPositiveButton therefore gives
         * no positive button, and its listener is never used.
         */
        public DialogHelper create() {
            DialogHelper dialog = new DialogHelper(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (view != null) {
                dialog.setView(view);
            }
            // A button without a listener still closes the dialog when pressed.
            if (positiveText != null) {
                // BUTTON_POSITIVE comes from DialogInterface through AlertDialog.
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }
            // This is always applied, even with the default value of true.
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
