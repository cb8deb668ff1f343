/* Stand-in for material-dialogs' MaterialDialog (com.afollestad.materialdialogs, 0.9 API): a plain
 * stand-in. The registry serves 0.9.6.0, but it is built on the old android.support libraries, so this
 * Builder makes a real android.app.AlertDialog instead: title, message, positive/negative buttons with
 * their callbacks, a list of items, an indeterminate progress bar, cancelable. */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * Extends AlertDialog in this stub, whereas material-dialogs builds its MaterialDialog on its own
 * Dialog subclass, not on AlertDialog.
 */
public class MaterialDialog extends AlertDialog {

    private MaterialDialog(Context context) {
        super(context);
    }

    public abstract static class ButtonCallback {
        public void onAny(MaterialDialog dialog) {
        }

        public void onPositive(MaterialDialog dialog) {
        }
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence[] items;
        private ButtonCallback buttonCallback;
        private SingleButtonCallback onPositive;
        private ListCallback listCallback;
        private boolean cancelable = true;
        private boolean indeterminateProgress;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int textRes) {
            this.positiveText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            this.negativeText = context.getText(textRes);
            return this;
        }

        public Builder items(int itemsRes) {
            return items(context.getResources().getTextArray(itemsRes));
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.buttonCallback = callback;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Only the indeterminate form (indeterminate = true) shows a spinner; max is ignored. */
        public Builder progress(boolean indeterminate, int max) {
            // Only the flag is kept, so progress(false, max) adds no view at all, whereas
            // material-dialogs shows a horizontal bar counting up to max in that case.
            this.indeterminateProgress = indeterminate;
            return this;
        }

        public MaterialDialog build() {
            MaterialDialog dialog = new MaterialDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (content != null) {
                dialog.setMessage(content);
            }
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, (d, which) -> {
                    if (buttonCallback != null) {
                        buttonCallback.onPositive(dialog);
                        buttonCallback.onAny(dialog);
                    }
                    if (onPositive != null) {
                        onPositive.onClick(dialog, DialogAction.POSITIVE);
                    }
                });
            }
            if (negativeText != null) {
                // A press on the negative button calls only onAny; material-dialogs'
                // ButtonCallback also has onNegative, which the library calls for that button, and
                // this stub's callback has no such method.
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, (d, which) -> {
                    if (buttonCallback != null) {
                        buttonCallback.onAny(dialog);
                    }
                });
            }
            if (items != null) {
                ListView list = new ListView(context);
                list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
                list.setOnItemClickListener((parent, itemView, position, id) -> {
                    dialog.dismiss();
                    if (listCallback != null) {
                        listCallback.onSelection(dialog, itemView, position, items[position]);
                    }
                });
                dialog.setView(list);
            } else if (indeterminateProgress) {
                LinearLayout frame = new LinearLayout(context);
                int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
                frame.setPadding(padding, padding, padding, padding);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminate(true);
                frame.addView(progressBar);
                dialog.setView(frame);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
