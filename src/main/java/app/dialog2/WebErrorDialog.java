/*
 * Acts as a builder: one instance collects configuration in public fields and setters. buildDialog
 * inflates a layout, fills its title, message, note, list and custom-view panels, and wraps it in
 * a second instance, innerDialog, which is returned for showing. showDialog builds and shows that
 * inner dialog and keeps it as previewDialog. Close-button and list-item clicks are routed back to
 * the builder, which dismisses innerDialog. The inner dialog carries only the full-width flag, the
 * cancelable flag and the cancel listener, and applies full width in onStart.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StyleRes;

public class WebErrorDialog extends Dialog implements android.view.View.OnClickListener {

    public CharSequence title, message, note;
    public DialogInterface.OnCancelListener cancelListener;

    public CharSequence[] items;
    public DialogInterface.OnClickListener itemClickListener;
    public android.widget.ListAdapter adapter;
    /**
     * Position marked as checked after the list adapter is set; defaults to 0.
     */
    public int checkedItem;
    public Context context;
    public android.view.View contentView;
    public android.widget.ListView listView;
    public LinearLayout closeButton;
    /**
     * Copied to innerDialog and read in onStart to widen the window.
     */
    public boolean fullWidth;
    public boolean cancelable;
    public android.view.View customView;
    /**
     * Both gravities default to 0 as int fields, so they are applied unless set to -1, which keeps
     * the layout's own gravity.
     */
    public int messageGravity;
    public int noteGravity;
    /**
     * The latest dialog built by buildDialog. Each build replaces it, so onClick and item clicks
     * act on the newest one.
     */
    public WebErrorDialog innerDialog;
    public WebErrorDialog previewDialog;

    public WebErrorDialog(Context paramContext) {
        super(paramContext);
        checkedItem = 0;
        fullWidth = false;
        cancelable = true;

        // buildDialog, setupListView, setupList and setTitle(int) all read context, which only
        // this constructor stores.
        context = paramContext;
    }

    public WebErrorDialog(Context paramContext, int paramInt) {
        super(paramContext, paramInt);
        checkedItem = 0;
        fullWidth = false;
        cancelable = true;
    }

    /**
     * These static accessors read the fields at call time, so the item click listener below sees
     * the current innerDialog and listener rather than those present at setup.
     */
    public static WebErrorDialog getInnerDialog(WebErrorDialog dialog) {
        WebErrorDialog webErrorDialog = dialog.innerDialog;
        return webErrorDialog;
    }

    public static DialogInterface.OnClickListener getItemClickListener(WebErrorDialog dialog) {
        DialogInterface.OnClickListener onClickListener = dialog.itemClickListener;
        return onClickListener;
    }

    /**
     * Each call inflates a fresh layout and creates a new innerDialog. It returns null without
     * building when inflation yields nothing.
     */
    public WebErrorDialog buildDialog() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        View view = inflater.inflate(LayoutRes2.custom_dialog_weberror_layout, null);
        if (view == null) {
            return null;
        }
        contentView = view;
        closeButton = view.findViewById(IdRes.title_btn_close);

        // Close clicks go to onClick, which dismisses innerDialog, the dialog this call builds.
        closeButton.setOnClickListener(this);

        // Each setup step hides its panel when it has no content; setupList and setupCustomView
        // also report whether they added anything.
        setupTitle();
        setupMessage();
        setupNote();
        boolean hasList = setupList();
        boolean hasCustomView = setupCustomView();

        // With a list, the custom panel gets weight 0, so the list panel (given weight 1 in
        // setupListView) takes the spare height. Without a list, the list panel is gone and the
        // message panel gets weight 1 instead.
        if (hasList) {
            LinearLayout linearLayout = (LinearLayout) contentView.findViewById(IdRes.listContentPanel);
            linearLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView
                    .findViewById(IdRes.customPanel).getLayoutParams();
            layoutParams.weight = 0.0F;
        } else {
            contentView.findViewById(IdRes.listContentPanel).setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView
                    .findViewById(IdRes.contentPanel).getLayoutParams();
            layoutParams.weight = 1.0F;
        }
        // A custom view replaces the message panel entirely; without one, the custom panel is
        // hidden.
        if (hasCustomView) {
            LinearLayout linearLayout = (LinearLayout) this.contentView.findViewById(IdRes.contentPanel);
            linearLayout.removeAllViews();
            contentView.findViewById(IdRes.contentPanel).setVisibility(View.GONE);
        } else {
            contentView.findViewById(IdRes.customPanel).setVisibility(View.GONE);
        }
        // The returned dialog is this new instance, not the builder, and it receives only the
        // settings copied below.
        innerDialog = new WebErrorDialog(context, StyleRes.CustomDialog);
        innerDialog.setContentView(contentView);
        innerDialog.setFullWidth(fullWidth);

        WebErrorDialog webErrorDialog = innerDialog;
        webErrorDialog.setCancelable(cancelable);
        // A cancel listener is attached only when one was set.
        if (cancelListener != null) {
            webErrorDialog = innerDialog;
            DialogInterface.OnCancelListener locaListener = cancelListener;
            webErrorDialog.setOnCancelListener(locaListener);
        }

        webErrorDialog = innerDialog;
        return webErrorDialog;
    }

    public final void setupListView(android.widget.ListAdapter paramListAdapter) {
        LinearLayout localLinearLayout = (LinearLayout) this.contentView.findViewById(IdRes.listContentPanel);
        View localListView = this.contentView.findViewById(IdRes.listScrollView);

        // The scroll view from the layout is swapped for a freshly inflated ListView.
        localLinearLayout.removeView(localListView);
        this.listView = ((android.widget.ListView) LayoutInflater
                .from(this.context).inflate(LayoutRes2.custom_dialog_listview, null));

        // Choice mode 0 means no choice mode, and cache colour hint 0 is transparent.
        this.listView.setChoiceMode(0);
        this.listView.setCacheColorHint(0);

        // -1 is MATCH_PARENT, so the list fills the panel. The panel itself gets height 0 with
        // weight 1, so it takes the leftover height of its parent.
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, -1);

        localLinearLayout.addView(this.listView, localLayoutParams);
        LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-1, 0, 1.0F);
        localLinearLayout.setLayoutParams(localLayoutParams1);

        listView.setAdapter(paramListAdapter);
        listView.setItemChecked(checkedItem, true);

        // Without itemClickListener, no item click handler is set. Otherwise a click passes
        // innerDialog and the clicked position to the listener, then dismisses innerDialog.
        if (itemClickListener != null) {
            listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                public void onItemClick(android.widget.AdapterView<?> paramAdapterView, View paramView, int paramInt,
                                        long paramLong) {
                    DialogInterface.OnClickListener clickListener = WebErrorDialog.getItemClickListener
                            (WebErrorDialog.this);
                    WebErrorDialog dialog = WebErrorDialog.getInnerDialog(WebErrorDialog.this);
                    clickListener.onClick(dialog, paramInt);

                    dialog = WebErrorDialog.getInnerDialog(WebErrorDialog.this);
                    dialog.dismiss();
                }
            });
        }

    }

    public void setFullWidth(boolean paramBoolean) {
        fullWidth = paramBoolean;
    }

    public void setItems(CharSequence[] paramArrayOfCharSequence, DialogInterface.OnClickListener paramOnClickListener) {
        items = paramArrayOfCharSequence;
        itemClickListener = paramOnClickListener;
    }

    public void setMessage(CharSequence paramCharSequence) {
        message = paramCharSequence;
    }

    @Override
    public void setTitle(CharSequence title0) {
        this.title = title0;
    }

    @Override
    public void setTitle(int resourcesId) {
        this.title = this.context.getString(resourcesId);
    }

    public final boolean setupList() {
        // A default adapter built from the items is used only for this call and not stored
        android.widget.ListAdapter listAdapter = this.adapter;
        // A supplied adapter takes precedence over items; with neither, no list is built and false
        // is returned.
        if (listAdapter == null) {
            if (items == null) {
                return false;
            }

            int listLayoutId = LayoutRes2.webmessage_dialog_item;

            // Each item uses the webmessage item layout, with its text written into the view whose
            // id is android.R.id.text1.
            ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(this.context,
                    listLayoutId, android.R.id.text1, this.items) {
                public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
                    View localView = super.getView(paramInt, paramView, paramViewGroup);
                    return localView;
                }
            };
            listAdapter = arrayAdapter;

        }

        this.setupListView(listAdapter);
        return true;
    }

    public final boolean setupMessage() {
        // An empty or null message hides the whole content panel.
        if (!TextUtils.isEmpty(this.message)) {
            TextView localTextView = (TextView) this.contentView.findViewById(IdRes.message);
            localTextView.setText(this.message);

            if (this.messageGravity != -1) {
                localTextView.setGravity(this.messageGravity);
            }

            return true;
        }

        this.contentView.findViewById(IdRes.contentPanel).setVisibility(View.GONE);
        return false;
    }

    public final boolean setupNote() {
        boolean res = false;
        // An empty note leaves the note view's visibility as the layout sets it and returns false.
        if (!TextUtils.isEmpty(this.note)) {
            TextView noteView = (TextView) this.contentView.findViewById(IdRes.note);
            noteView.setText(this.note);
            noteView.setVisibility(View.VISIBLE);

            res = true;

            if (this.noteGravity != -1) {
                noteView.setGravity(this.noteGravity);
            }

            // A transparent highlight plus LinkMovementMethod makes link spans in the note
            // clickable without a coloured press highlight.
            noteView.setHighlightColor(0);
            noteView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        return res;
    }

    public final boolean setupTitle() {
        // An empty title hides the whole title panel.
        if (!TextUtils.isEmpty(this.title)) {
            TextView localTextView = (TextView) this.contentView.findViewById(IdRes.title_message);
            localTextView.setText(this.title);
            return true;
        }

        contentView.findViewById(IdRes.title_panel).setVisibility(View.GONE);
        return false;
    }

    public final boolean setupCustomView() {
        if (this.customView == null) {
            return false;
        }

        // The custom view fills the FrameLayout in both directions.
        View localFrameLayout = this.contentView.findViewById(IdRes.custom);
        FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(-1, -1);

        ((FrameLayout) localFrameLayout).addView(this.customView, localLayoutParams);
        return true;
    }

    public WebErrorDialog showDialog() {
        // Shows the built inner dialog rather than this builder, and keeps it as previewDialog.
        previewDialog = buildDialog();
        previewDialog.show();
        return previewDialog;
    }

    @Override
    public void onClick(View v) {
        innerDialog.dismiss();
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Copies the current window attributes first so that only width and height change: width
        // fills the screen and height wraps the content.
        if (fullWidth) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();

            Window window = getWindow();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

}
