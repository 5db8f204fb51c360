/*
 * Builds Android dialogs from an inflated layout. Builder fields decide which parts are filled and
 * which are hidden: title, message, note, list, custom view and up to three buttons. The static
 * create helpers fill a Builder and call showDialog, which runs createDialog (inflate, run the
 * setup methods, create the dialog and its ButtonHandler, turn listeners into Messages) and then
 * shows or queues the result. All instances share one static queue whose first entry is the
 * visible dialog; onStop removes the stopping dialog and shows the next. Button clicks send the
 * button's Message and then a dismiss Message to the same handler, so the listener runs before the
 * dismiss.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StyleRes;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Dialog with a custom layout. Dialogs are queued and shown one at a time.
 */
public class CustomDialog extends Dialog {
    /**
     * When true, onStart stretches the window to the full parent width with wrap-content height;
     * createDialog copies Builder.fullWidth into it.
     */
    public boolean fullWidth = false;
    /**
     * Shared by every dialog from every context; showDialog appends, onStop removes the stopping
     * dialog and shows whatever is at index 0, and cancelForContext prunes entries.
     */
    public static Vector<CustomDialog> queue = new Vector<CustomDialog>();
    /**
     * cancelForContext reads the context through this builder, so every queued dialog needs one;
     * showDialog sets it before adding the dialog to the queue.
     */
    public Builder mbuilder;

    public Builder getBuilder() {
        return mbuilder;
    }

    public void setBuilder(Builder b) {
        mbuilder = b;
    }

    /**
     * Returns the live shared vector itself, so changes made by a caller affect the real queue.
     */
    public static Vector getQueue() {
        return queue;
    }

    /**
     * Matches are gathered first and removed in one call, because removing inside the for-each
     * would break the vector's iterator. Contexts are compared by reference. Dialogs are only
     * dropped from the queue and not dismissed, so one already on screen stays up; its onStop then
     * finds nothing to remove and shows the new head.
     */
    public static void cancelForContext(Context context) {
        Vector remque = new Vector();
        for (CustomDialog cd : queue) {
            if (cd.getBuilder().getContext() == context) {
                remque.add(cd);
            }
        }
        queue.removeAll(remque);
    }

    /**
     * @param context         The context to use when creating the Dialog
     * @param title           The title to display
     * @param message         The contents to display
     * @param mgravity        GRAVITY for the message text, -1 to keep the layout's
     * @param note            Special text added to the dialog
     * @param noteGravity     GRAVITY for the note text, -1 to keep the layout's
     * @param negativeButton  The text for the Negative button
     * @param negativeHandler The dialogInterface of the Negative button
     * @param neutralButton   The text for the Neutral button
     * @param neutralHandler  The dialogInterface of the Neutral button
     * @param positiveButton  The text for the Positive button
     * @param positiveHandler The dialogInterface of the Positive button
     * @return CustomDialog
     */
    public static CustomDialog create(Context context, CharSequence title, CharSequence message, int mgravity,
                                      CharSequence note, int noteGravity,
                                      CharSequence negativeButton, OnClickListener negativeHandler,
                                      CharSequence neutralButton, OnClickListener neutralHandler,
                                      CharSequence positiveButton, OnClickListener positiveHandler) {
        // Each argument goes into a fresh Builder. A gravity of -1 keeps the layout's alignment,
        // and a null or empty button text hides that button in setupButtons.
        Builder builder = new Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setMessageGravity(mgravity);
        builder.setNote(note);
        builder.setNoteGravity(noteGravity);
        builder.setNegativeButton(negativeButton, negativeHandler);
        builder.setNeutralButton(neutralButton, neutralHandler);
        builder.setPositiveButton(positiveButton, positiveHandler);
        // The returned dialog is visible only if the queue was empty; otherwise it waits until the
        // dialogs ahead of it stop.
        CustomDialog cd = builder.showDialog();
        cd.setBuilder(builder);
        return cd;
    }

    /**
     * @param context         The context to use when creating the Dialog
     * @param title           The title to display
     * @param message         The contents to display
     * @param mgravity        GRAVITY  for the message text
     * @param buttonText      The text for the button
     * @param buttonOnClickListener The button onclick handler
     */
    public static CustomDialog createWithButton(Context context,
                                                CharSequence title, CharSequence message, int mgravity,
                                                CharSequence buttonText, OnClickListener buttonOnClickListener) {
        // The single button goes into the neutral slot, so setupButtons gives it the full row
        // width and setupButtonDividers hides both dividers.
        return create(context, title, message, mgravity,
                null, -1, null, null, buttonText, buttonOnClickListener, null, null);
    }

    /**
     * @param context         The context to use when creating the Dialog
     * @param title           The title to display
     * @param message         The contents to display
     * @param mgravity        GRAVITY for the message text
     * @param note            Special text added to the dialog
     * @param buttonText      The text for the button
     * @param buttonOnClickListener The button onclick handler
     */
    public static CustomDialog createWithNoteAndButton(Context context,
                                                       CharSequence title, CharSequence message, int mgravity,
                                                       CharSequence note, CharSequence buttonText, OnClickListener buttonOnClickListener) {
        // The note keeps the layout's gravity (-1), and the single button again takes the
        // full-width neutral slot.
        return create(context, title, message, mgravity,
                note, -1, null, null, buttonText, buttonOnClickListener,
                null, null);
    }

    /**
     * @param context            The context to use when creating the Dialog
     * @param title              The title to display
     * @param message            The contents to display
     * @param note               Special text added to the dialog
     * @param positiveButtonText The text for the single (Neutral) button
     * @param buttonOnClickListener    The dialogInterface of the button
     */
    public static CustomDialog createWithNoteAndPrimaryButton(Context context,
                                                              CharSequence title, CharSequence message, CharSequence note,
                                                              CharSequence positiveButtonText,
                                                              OnClickListener buttonOnClickListener) {
        // Only the middle (neutral) pair is filled. For example, text "OK" yields whichButtons 4
        // in setupButtons, a full-width button and no dividers.
        return createWithNoteAndThreeButtons(context, title, message, note,
                null, null,
                positiveButtonText, buttonOnClickListener, null, null);
    }

    /**
     * @param context            The context to use when creating the Dialog
     * @param title              The title to display
     * @param message            The contents to display
     * @param note               Special text added to the dialog
     * @param negativeButtonText The text for the Negative button
     * @param negativeListener   The dialogInterface of the Negative button
     * @param positiveButtonText The text for the Positive button
     * @param positiveListener   The dialogInterface of the Positive button
     */
    public static CustomDialog createWithNoteAndTwoButtons(Context context,
                                                           CharSequence title, CharSequence message, CharSequence note,
                                                           CharSequence negativeButtonText, OnClickListener negativeListener,
                                                           CharSequence positiveButtonText, OnClickListener positiveListener) {
        // Negative plus positive gives whichButtons 3: no centering case applies, so both buttons
        // keep their layout params, and setupButtonDividers hides divider2 only.
        return createWithNoteAndThreeButtons(context, title, message, note,
                negativeButtonText, negativeListener,
                null, null, positiveButtonText, positiveListener);
    }

    /**
     * @param context             The context to use when creating the Dialog
     * @param title               The title to display
     * @param message             The contents to display
     * @param note                Special text added to the dialog
     * @param negativeButtonText  The text for the Negative button
     * @param negativeListener    The dialogInterface of the Negative button
     * @param neutralButtonText   The text for the neutral button
     * @param neutralListener     The dialogInterface of the Neutral button
     * @param positiveButtonText  The text for the Positive button
     * @param positivebuttonClickListener The dialogInterface of the Positive button
     */
    public static CustomDialog createWithNoteAndThreeButtons(Context context,
                                                             CharSequence title, CharSequence message, CharSequence note,
                                                             CharSequence negativeButtonText, OnClickListener negativeListener,
                                                             CharSequence neutralButtonText, OnClickListener neutralListener,
                                                             CharSequence positiveButtonText, OnClickListener positivebuttonClickListener) {
        // The message and the note both keep the layout's gravity. With all three texts set,
        // whichButtons is 7, which matches no centering or divider case, so the layout's own
        // arrangement stays.
        return create(context, title, message, -1,
                note, -1,
                negativeButtonText, negativeListener, neutralButtonText,
                neutralListener, positiveButtonText, positivebuttonClickListener);
    }

    /**
     * The theme is a style resource applied to the dialog window; createDialog passes
     * StyleRes.CustomDialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Copying the current attributes first means only width and height change; the other
        // window settings from the theme stay. This runs on every start, including a start from
        // the queue.
        if (fullWidth) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    /**
     * Drops the stopping dialog from the queue, if it is still there, then shows the next one.
     */
    @Override
    public void onStop() {
        super.onStop();
        // remove returns false if cancelForContext already took this dialog out, so a missing
        // entry is harmless.
        if (queue.size() != 0)
            queue.remove(this);

        // The new head was queued behind this dialog; when it is dismissed in turn, its own onStop
        // advances the queue again.
        if (queue.size() > 0) {
            CustomDialog d = queue.get(0);
            try {
                d.show();
            } catch (Exception e) {
                // If the next dialog cannot be shown (for example its window owner is gone), the
                // whole queue is emptied. Later showDialog calls then see an empty queue and show
                // at once instead of waiting on a head that will never stop.
                queue.clear();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Helper class for building a custom dialog container and layout.
     */
    public static class Builder {

        /**
         * Used for inflating, resolving string resources and as the key cancelForContext compares
         * against.
         */
        public Context context;
        /**
         * Receives the clicked list position as its which argument.
         */
        public DialogInterface.OnClickListener itemListener;
        /**
         * No setter is shown; createDialog attaches it only when it is non-null.
         */
        public DialogInterface.OnCancelListener cancelListener;
        /**
         * setupButtonListeners wraps each non-null listener in a Message addressed to handler.
         */
        public DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;

        public CharSequence title, message, note;
        public CharSequence positiveText, negativeText, neutralText;
        public CharSequence[] items;
        /**
         * Zero selects the default layout. A replacement layout must contain every id the setup
         * methods look up, because they use findViewById results without null checks.
         */
        public int layoutResId = 0;
        /**
         * When set, it takes priority over items in setupAdapter.
         */
        public ListAdapter adapter;
        public View customView;
        /**
         * Applied through setItemChecked, which only has an effect in single-choice mode.
         */
        public int checkedItem = 0;
        public boolean singleChoice = false, showCloseButton = false;
        public View.OnClickListener closeListener;
        /**
         * Only a positive value replaces the close button's image; otherwise the layout's icon
         * stays.
         */
        public int closeIconRes;
        /**
         * -1 keeps the layout's gravity. The field default is 0, not -1, so a builder that never
         * calls the setters still applies gravity 0 to any message or note it shows.
         */
        public int messageGravity, noteGravity;

        /**
         * These serve as templates: buttonListener sends Message.obtain copies, so the stored
         * Message can be sent again on every later click.
         */
        public Message positiveMessage, negativeMessage, neutralMessage;
        /**
         * Looked up in setupButtons and null until createDialog has run.
         */
        public Button positiveButton, negativeButton, neutralButton;

        /**
         * A ButtonHandler created in createDialog; it must exist before setupButtonListeners,
         * because setButton calls obtainMessage on it.
         */
        public Handler handler;
        public View contentView;
        public ListView listView;
        /**
         * The most recent dialog built by this builder; the list click and close button listeners
         * act on it.
         */
        public CustomDialog dialog;
        public boolean cancelable = true;
        public boolean fullWidth = false;

        /**
         * One listener serves all three buttons and tells them apart by reference. Any click
         * dismisses the dialog, even on a button without a listener.
         */
        public View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message m = null;
                if (v == positiveButton && positiveMessage != null) {
                    m = Message.obtain(positiveMessage);
                } else if (v == negativeButton && negativeMessage != null) {
                    m = Message.obtain(negativeMessage);
                } else if (v == neutralButton && neutralMessage != null) {
                    m = Message.obtain(neutralMessage);
                }

                // Both Messages go to the same handler, and the listener's Message is sent first,
                // so the listener sees the dialog before it is dismissed.
                if (m != null) {
                    m.sendToTarget();
                }

                // Post a message so we dismiss after the above handlers are
                // executed by the message target
                handler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, dialog).sendToTarget();
            }
        };

        /**
         * Keeps the dialog only weakly; a button callback is skipped if the dialog has already
         * been collected.
         */
        public static final class ButtonHandler extends Handler {
            // Button clicks have Message.what as the BUTTON_POSITIVE/NEGATIVE/NEUTRAL constant
            private static final int MSG_DISMISS_DIALOG = 1;

            public WeakReference<DialogInterface> dialogRef;

            public ButtonHandler(DialogInterface dialog) {
                dialogRef = new WeakReference<DialogInterface>(dialog);
            }

            @Override
            public void handleMessage(Message msg) {
                // The platform button constants are negative (-1, -2, -3), so they cannot clash
                // with MSG_DISMISS_DIALOG (1).
                switch (msg.what) {
                    case DialogInterface.BUTTON_POSITIVE:
                    case DialogInterface.BUTTON_NEGATIVE:
                    case DialogInterface.BUTTON_NEUTRAL:
                        if (dialogRef.get() != null) {
                            ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                        }
                        break;

                    // Here obj is the dialog that buttonListener put into the dismiss message.
                    case MSG_DISMISS_DIALOG:
                        ((DialogInterface) msg.obj).dismiss();
                        break;

                    default:
                        // do nothing
                }
            }
        }

        /**
         * Only the context is stored; every other field keeps its default until a setter or a
         * direct assignment changes it.
         */
        public Builder(Context context) {
            this.context = context;
            float scale = context.getResources().getDisplayMetrics().density;
        }

        /**
         * Set the Dialog title from a resource ID
         */
        public Builder setTitle(int resId) {
            // The string is resolved right away with the builder's context, not when the dialog is
            // created.
            this.title = context.getString(resId);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message gravity
         */
        public Builder setMessageGravity(int mgravity) {
            this.messageGravity = mgravity;
            return this;
        }

        /**
         * Set the Dialog note from String
         *
         * @param note String the text included
         */
        public Builder setNote(CharSequence note) {
            this.note = note;
            return this;
        }

        /**
         * Set the Dialog noteGravity from int
         */
        public Builder setNoteGravity(int noteGravity) {
            this.noteGravity = noteGravity;
            return this;
        }

        /**
         * Passed to Dialog.setCancelable in createDialog; when false, the back key and outside
         * touches do not cancel the dialog.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Set a custom view to be the contents of the Dialog.
         */
        public Builder setCustomView(View view) {
            // setupCustomView adds it to fill the custom frame, and createDialog then empties and
            // hides the message panel.
            this.customView = view;
            return this;
        }

        /**
         * When true, createDialog shows the title bar's close button, which dismisses the dialog
         * and then calls closeListener.
         */
        public Builder setShowCloseButton(boolean set) {
            this.showCloseButton = set;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int textId, OnClickListener listener) {
            // Empty text hides the button. With text but a null listener, the button is shown and
            // a click only dismisses the dialog.
            this.negativeText = context.getString(textId);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the neutral button resource and it's listener
         */
        public Builder setNeutralButton(int textId, OnClickListener listener) {
            this.neutralText = context.getString(textId);
            this.neutralListener = listener;
            return this;
        }

        /**
         * Set the neutral button resource and it's listener
         */
        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int textId, OnClickListener listener) {
            this.positiveText = context.getString(textId);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set a list items to be sourced from an array and it's click listener
         */

        public Builder setItems(CharSequence[] items, OnClickListener listener) {
            // singleChoice is left as it is, so after an earlier setSingleChoiceItems call the
            // list stays single-choice.
            this.items = items;
            this.itemListener = listener;
            return this;
        }

        /**
         * Set a single choice list sourced from an array, the checked item and it's click listener
         */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, OnClickListener listener) {
            // In this mode the list stays open after a click, so the choice is usually confirmed
            // with a button.
            this.items = items;
            this.itemListener = listener;
            this.checkedItem = checkedItem;
            this.singleChoice = true;
            return this;
        }

        /**
         * Creates a {@link CustomDialog} with the arguments supplied to this builder and shows it
         * when no other dialog is queued; otherwise it is queued and shown when the earlier ones stop.
         */
        public CustomDialog showDialog() {
            // The dialog is always built first, even when it will only be queued.
            CustomDialog cd = this.createDialog();
            cd.setBuilder(this);
            // Shown now only when nothing is queued; otherwise onStop of the earlier dialogs shows
            // it later.
            if (queue.size() == 0) {
                if (context instanceof Activity) {
                    // For a finishing Activity the dialog is returned without being shown or
                    // queued, so it never blocks the queue.
                    if (((Activity) context).isFinishing()) {
                        return cd;
                    }
                    String TAG = "customdialog onshow context...." + cd.getBuilder().getContext().toString();
                    cd.show();
                } else
                    cd.show();
            }
            String TAG = String.valueOf(queue.size());

            // Added even when shown right away, which keeps the visible dialog at index 0. For
            // example, calls for A, B and C give [A, B, C] with only A on screen; dismissing A
            // makes onStop remove it and show B.
            queue.add(cd);
            return cd;
        }

        /**
         * Returns whether a title is shown; on false createDialog swaps in the rounded content
         * background.
         */
        public final boolean setupTitle() {
            if (!TextUtils.isEmpty(title)) {
                ((TextView) contentView.findViewById(IdRes.title_message)).setText(title);
                return true;
            } else {
                contentView.findViewById(IdRes.title_panel).setVisibility(View.GONE);
                return false;
            }
        }

        /**
         * An empty message hides the whole content panel; createDialog ignores the returned flag.
         */
        public final boolean setupMessage() {
            if (!TextUtils.isEmpty(message)) {
                TextView msgView = (TextView) contentView.findViewById(IdRes.message);
                msgView.setText(message);
                if (messageGravity != -1) {
                    msgView.setGravity(messageGravity);
                }
                return true;

            } else {
                contentView.findViewById(IdRes.contentPanel).setVisibility(View.GONE);
                return false;
            }
        }

        /**
         * The note view is made visible only when there is text; otherwise it keeps the layout's
         * visibility. LinkMovementMethod makes link spans in the note clickable, and the
         * transparent highlight removes the tint when a link is tapped.
         */
        public final boolean setupNote() {
            if (!TextUtils.isEmpty(note)) {
                TextView noteView = (TextView) contentView.findViewById(IdRes.note);
                noteView.setText(note);
                noteView.setVisibility(View.VISIBLE);
                if (noteGravity != -1) {
                    noteView.setGravity(noteGravity);
                }
                noteView.setHighlightColor(Color.TRANSPARENT);
                noteView.setMovementMethod(LinkMovementMethod.getInstance());
                return true;

            } else {
                return false;
            }
        }

        /**
         * Priority: an explicit adapter, then items, then no list (returns false).
         */
        public final boolean setupAdapter() {
            ListAdapter adapter = this.adapter;
            if (adapter == null) {
                if (items == null)
                    return false;
                int id;
                id = singleChoice
                        ? LayoutRes.custom_dialog_singlechoice
                        : LayoutRes.custom_dialog_item;

                // Each row is inflated from the chosen layout, with its text in
                // android.R.id.text1.
                adapter = new ArrayAdapter<CharSequence>(context, id, android.R.id.text1, items) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        // Single-choice rows replace the text with Html.fromHtml of the item. The
                        // item is cast to String, so single-choice items must be String instances
                        // or a ClassCastException is thrown.
                        if (singleChoice) {
                            CheckedTextView tv = (CheckedTextView) view.findViewById(android.R.id.text1);
                            tv.setText(Html.fromHtml((String) items[position]));
                        }
                        return view;
                    }
                };
            }

            setupListView(adapter);

            return true;
        }


        /**
         * The layout's scroll view is swapped for a freshly inflated ListView. The panel's height
         * of 0 with weight 1 makes it take the space left over in the vertical layout.
         */
        public final void setupListView(ListAdapter _adapter) {
            LinearLayout listContentPanel = (LinearLayout) contentView.findViewById(IdRes.listContentPanel);
            listContentPanel.removeView(contentView.findViewById(IdRes.listScrollView));
            listView = (ListView) LayoutInflater.from(context).inflate(LayoutRes.custom_dialog_listview, null);
            listView.setChoiceMode(singleChoice ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
            listView.setCacheColorHint(Color.TRANSPARENT);

            listContentPanel.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            listContentPanel.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0, 1.0f));
            listView.setAdapter(_adapter);
            listView.setItemChecked(checkedItem, true);
            if (itemListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The listener gets the dialog and the row position. Plain lists then
                        // dismiss, which advances the queue through onStop; single-choice lists
                        // stay open.
                        itemListener.onClick(dialog, position);
                        if (!singleChoice) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        }

        /**
         * Returns whether a custom view was added; -1 in both dimensions is MATCH_PARENT.
         */
        public final boolean setupCustomView() {
            if (customView == null) {
                return false;
            }
            ((FrameLayout) contentView.findViewById(IdRes.custom)).addView(customView,
                    new FrameLayout.LayoutParams(-1, -1));
            return true;
        }

        /**
         * Each visible button sets one bit: positive 1, negative 2, neutral 4. The resulting mask
         * drives centering and dividers. For example, positive plus neutral gives 5.
         */
        public final boolean setupButtons() {
            boolean buttonsexits = true;
            final int BIT_BUTTON_POSITIVE = 1;
            final int BIT_BUTTON_NEGATIVE = 2;
            final int BIT_BUTTON_NEUTRAL = 4;
            int whichButtons = 0;

            // Display density converts dp to pixels; at density 2.0 the paddings below become 16
            // or 30 pixels.
            float scale = context.getResources().getDisplayMetrics().density;

            positiveButton = (Button) contentView.findViewById(IdRes.button1);
            positiveButton.setOnClickListener(buttonListener);
            // The padding is set in a posted runnable, because the line count is known only after
            // layout. A two-line label gets 8dp of vertical padding and any other label 15dp.
            positiveButton.post(new Runnable() {
                @Override
                public void run() {
                    if (positiveButton.getLineCount() == 2) {
                        positiveButton.setPadding(0, (int) (8f * scale), 0, (int) (8f * scale));
                    } else {
                        positiveButton.setPadding(0, (int) (15f * scale), 0, (int) (15f * scale));
                    }
                }
            });

            // Empty or null text hides the button, and its bit stays clear.
            if (TextUtils.isEmpty(positiveText)) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setText(positiveText);
                positiveButton.setVisibility(View.VISIBLE);
                whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
            }

            negativeButton = (Button) contentView.findViewById(IdRes.button2);
            negativeButton.setOnClickListener(buttonListener);
            negativeButton.post(new Runnable() {
                @Override
                public void run() {
                    if (negativeButton.getLineCount() == 2) {
                        negativeButton.setPadding(0, (int) (8f * scale), 0, (int) (8f * scale));
                    } else {
                        negativeButton.setPadding(0, (int) (15f * scale), 0, (int) (15f * scale));
                    }
                }
            });
            if (TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setText(negativeText);
                negativeButton.setVisibility(View.VISIBLE);
                whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
            }

            neutralButton = (Button) contentView.findViewById(IdRes.button3);
            neutralButton.setOnClickListener(buttonListener);
            neutralButton.post(new Runnable() {
                @Override
                public void run() {
                    if (neutralButton.getLineCount() == 2) {
                        neutralButton.setPadding(0, (int) (8f * scale), 0, (int) (8f * scale));
                    } else {
                        neutralButton.setPadding(0, (int) (15f * scale), 0, (int) (15f * scale));
                    }
                }
            });
            if (TextUtils.isEmpty(neutralText)) {
                neutralButton.setVisibility(View.GONE);
            } else {
                neutralButton.setText(neutralText);
                neutralButton.setVisibility(View.VISIBLE);
                whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;
            }

            // Only a lone button is centered. A lone positive or negative button takes half the
            // width between visible spacers; a lone neutral button fills the row with the spacers
            // hidden. Other combinations keep the layout's params.
            switch (whichButtons) {
                case BIT_BUTTON_POSITIVE:
                    centerButtonHalfWidth(positiveButton);
                    break;
                case BIT_BUTTON_NEGATIVE:
                    centerButtonHalfWidth(negativeButton);
                    break;
                case BIT_BUTTON_NEUTRAL:
                    centerButtonFullWidth(neutralButton);
                    break;
            }

            setupButtonDividers(whichButtons);

            // True when at least one button text was non-empty.
            if (whichButtons == 0)
                buttonsexits = false;
            else
                buttonsexits = true;

            return buttonsexits;
        }

        /**
         * The mask is the one built in setupButtons. Mask 0 or neutral alone hides both dividers,
         * 5 hides divider1, and 3 or 6 hide divider2. Lone positive (1), lone negative (2) and all
         * three (7) keep the layout's dividers.
         */
        public final void setupButtonDividers(int whichButtons) {
            final int BIT_BUTTON_POSITIVE = 1;
            final int BIT_BUTTON_NEGATIVE = 2;
            final int BIT_BUTTON_NEUTRAL = 4;
            View divider1 = contentView.findViewById(IdRes.button_divider1);
            View divider2 = contentView.findViewById(IdRes.button_divider2);
            switch (whichButtons) {
                case 0:
                case BIT_BUTTON_NEUTRAL:
                    divider1.setVisibility(View.GONE);
                    divider2.setVisibility(View.GONE);
                    break;
                case BIT_BUTTON_NEUTRAL | BIT_BUTTON_POSITIVE:
                    divider1.setVisibility(View.GONE);
                    break;
                case BIT_BUTTON_NEGATIVE | BIT_BUTTON_POSITIVE:
                    divider2.setVisibility(View.GONE);
                    break;
                case BIT_BUTTON_NEGATIVE | BIT_BUTTON_NEUTRAL:
                    divider2.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Needs handler, so it runs in createDialog only after the ButtonHandler exists.
         */
        public final void setupButtonListeners() {
            setButton(DialogInterface.BUTTON_POSITIVE, positiveListener, positiveMessage);
            setButton(DialogInterface.BUTTON_NEGATIVE, negativeListener, negativeMessage);
            setButton(DialogInterface.BUTTON_NEUTRAL, neutralListener, neutralMessage);
        }

        /**
         * A Message that was already stored wins over the listener. With neither, the stored
         * Message is null and a click only dismisses. Any value other than the three button
         * constants throws.
         */
        public void setButton(int whichButton, DialogInterface.OnClickListener listener, Message msg) {
            if (msg == null && listener != null) {
                msg = handler.obtainMessage(whichButton, listener);
            }

            switch (whichButton) {

                case DialogInterface.BUTTON_POSITIVE:
                    this.positiveMessage = msg;
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    this.negativeMessage = msg;
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    this.neutralMessage = msg;
                    break;

                default:
                    throw new IllegalArgumentException("Button does not exist");
            }
        }

        /**
         * The button's parent must be a LinearLayout for the cast to hold. Weight 0.5 with both
         * spacers visible leaves the button half the row, centered.
         */
        public final void centerButtonHalfWidth(Button button) {

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            params.weight = 0.5f;
            button.setLayoutParams(params);

            View leftSpacer = contentView.findViewById(IdRes.leftSpacer);
            leftSpacer.setVisibility(View.VISIBLE);

            View rightSpacer = contentView.findViewById(IdRes.rightSpacer);
            rightSpacer.setVisibility(View.VISIBLE);

        }

        /**
         * Weight 1 with both spacers gone lets the button fill the whole row.
         */
        public final void centerButtonFullWidth(Button button) {

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            params.weight = 1f;
            button.setLayoutParams(params);

            View leftSpacer = contentView.findViewById(IdRes.leftSpacer);
            leftSpacer.setVisibility(View.GONE);

            View rightSpacer = contentView.findViewById(IdRes.rightSpacer);
            rightSpacer.setVisibility(View.GONE);

        }

        /**
         * Order matters: contentView must be set before the setup methods run, and the dialog must
         * exist before the handler that holds it, which must exist before the listeners become
         * Messages.
         */
        public CustomDialog createDialog() {
            boolean hasTitleExists;
            boolean hasListExits;
            boolean hasButtonsExits;
            boolean hasCustomExits;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(layoutResId == 0 ? LayoutRes.custom_dialog_layout : layoutResId, null);

            // On null the builder stops early, and contentView keeps whatever it held before.
            if (view == null)
                return null;
            contentView = view;

            hasTitleExists = setupTitle();
            setupMessage();
            setupNote();
            hasListExits = setupAdapter();
            hasButtonsExits = setupButtons();
            hasCustomExits = setupCustomView();

            // Without a title bar, the content area gets the rounded background instead.
            if (!hasTitleExists) {
                contentView.findViewById(IdRes.content).setBackgroundResource(DrawableRes.ellipse_bg_custom_dialog_content_radius);
            }

            // A list hides the custom panel here. A custom view does not bring it back below, so
            // with both a list and a custom view, the custom view stays hidden.
            if (hasListExits) {
                ((LinearLayout) contentView.findViewById(IdRes.listContentPanel)).setVisibility(View.VISIBLE);
                contentView.findViewById(IdRes.customPanel).setVisibility(View.GONE);
            } else {
                contentView.findViewById(IdRes.listContentPanel).setVisibility(View.GONE);
                contentView.findViewById(IdRes.customPanel).setVisibility(View.VISIBLE);
            }

            // A custom view replaces the message: the content panel is emptied and hidden. Without
            // one, the custom panel is hidden.
            if (hasCustomExits) {
                ((LinearLayout) contentView.findViewById(IdRes.contentPanel)).removeAllViews();
                contentView.findViewById(IdRes.contentPanel).setVisibility(View.GONE);
            } else {
                contentView.findViewById(IdRes.customPanel).setVisibility(View.GONE);
            }

            // With no buttons, the panel is removed from the root view, which therefore must be a
            // ViewGroup.
            if (!hasButtonsExits) {
                View buttonPanel = contentView.findViewById(IdRes.buttonPanel);

                buttonPanel.setVisibility(View.GONE);
                ((ViewGroup) contentView).removeView(buttonPanel);

            }

            // create dialog
            dialog = new CustomDialog(context, StyleRes.CustomDialog);
            // setCancelable and setFullWidth are applied here from the builder's fields; fullWidth
            // takes effect in onStart.
            dialog.setContentView(contentView);
            dialog.setFullWidth(fullWidth);
            dialog.setCancelable(cancelable);
            // The handler refers to this dialog, so it is created after the dialog;
            // setupButtonListeners then addresses its Messages to it.
            handler = new ButtonHandler(dialog);
            setupButtonListeners();

            // dialog listeners
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }

            // close button
            if (showCloseButton) {
                ImageButton closeButton = (ImageButton) contentView.findViewById(IdRes.title_message_cancel);
                closeButton.setVisibility(View.VISIBLE);
                // Zero or negative values keep the layout's icon.
                if (closeIconRes > 0) {
                    closeButton.setImageResource(closeIconRes);
                }
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            // dismiss runs first, so the queue may already have moved on when
                            // closeListener is called.
                            dialog.dismiss();
                            if (closeListener != null) {
                                closeListener.onClick(v);
                            }
                        }
                    }
                });
            }
            return dialog;
        }

        public Context getContext() {
            return context;
        }

        /**
         * Like the other button getters, this returns null until createDialog has run.
         */
        public Button getNeutralButtonView() {
            return neutralButton;
        }

        public Button getPositiveButtonView() {
            return positiveButton;
        }

        public Button getNegativeButtonView() {
            return negativeButton;
        }
    }
}
