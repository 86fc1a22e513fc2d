// Stand-in for android.support.v7.app.AlertDialog (appcompat-v7), which no Maven registry serves.
// The dialog is the framework android.app.AlertDialog; the Builder collects what the app sets
// (title, message, multi-choice items, positive/negative buttons) and applies it to a new dialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Builds on the framework android.app.AlertDialog, so it takes the framework dialog theme. The
 * appcompat class extends AppCompatDialog instead.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence[] multiChoiceItems;
        private boolean[] checkedItems;
        private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /** The checked array is updated as items are ticked, as the framework builder does. */
        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                DialogInterface.OnMultiChoiceClickListener listener) {
            this.multiChoiceItems = items;
            this.checkedItems = checkedItems;
            this.multiChoiceListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (multiChoiceItems != null) {
                // The items go in as a custom view, so a message and the list both show. The
                // appcompat builder shows no list once a message is set.
                dialog.setView(makeMultiChoiceList(dialog));
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            return dialog;
        }

        private ListView makeMultiChoiceList(final AlertDialog dialog) {
            final ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<CharSequence>(context,
                    android.R.layout.simple_list_item_multiple_choice, multiChoiceItems));
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            if (checkedItems != null) {
                for (int i = 0; i < checkedItems.length && i < multiChoiceItems.length; i++) {
                    list.setItemChecked(i, checkedItems[i]);
                }
            }
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    boolean checked = list.isItemChecked(position);
                    if (checkedItems != null && position < checkedItems.length) {
                        checkedItems[position] = checked;
                    }
                    if (multiChoiceListener != null) {
                        multiChoiceListener.onClick(dialog, position, checked);
                    }
                }
            });
            return list;
        }
    }
}
