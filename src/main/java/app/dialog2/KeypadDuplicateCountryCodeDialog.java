package app.dialog2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks which of two numbers was meant when the typed number seems to repeat the country code:
 * option 1 (usually without the repeated code) and option 2 (as typed). Each option is a row with
 * a call icon, the number and a button, with a tip under it; the screen sets the click actions on
 * the views it gets from the getters. The views exist from construction on, so they can be set up
 * before or after show(). Several getters name the same view for the different screens: the first
 * option is getLayout1 / getFirstOptionView, its number getWithoutCodeText and its button
 * getWithoutCodeButton; the second option likewise.
 */
public class KeypadDuplicateCountryCodeDialog extends BaseDialog {
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#FF7F00");
    private static final int NORMAL_COLOR = Color.parseColor("#333333");

    private final TextView titleView;
    private final TextView closeButton;
    private final TextView descriptionView;
    private final TextView tryCallView;
    private final LinearLayout layout1;
    private final LinearLayout layout2;
    private final ImageView callIcon1;
    private final ImageView callIcon2;
    private final TextView numberText1;
    private final TextView numberText2;
    private final Button button1;
    private final Button button2;
    private final TextView tipView1;
    private final TextView tipView2;
    private final View dividerView;
    private final Button cancelButton;

    public KeypadDuplicateCountryCodeDialog(Context context, int theme) {
        super(context, theme);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        closeButton = new TextView(context);
        closeButton.setText("\u00D7");
        closeButton.setTextSize(22);
        closeButton.setPadding(pad / 2, 0, 0, 0);
        closeButton.setOnClickListener(dismissOnClick());
        header.addView(closeButton);
        root.addView(header);

        descriptionView = new TextView(context);
        descriptionView.setPadding(0, pad / 2, 0, pad / 2);
        descriptionView.setVisibility(View.GONE);
        root.addView(descriptionView);

        tryCallView = new TextView(context);
        tryCallView.setVisibility(View.GONE);
        root.addView(tryCallView);

        callIcon1 = newCallIcon(context, density);
        numberText1 = new TextView(context);
        button1 = new Button(context);
        button1.setText(android.R.string.ok);
        layout1 = newOptionRow(context, callIcon1, numberText1, button1);
        root.addView(layout1);
        tipView1 = newTip(context);
        root.addView(tipView1);

        dividerView = new View(context);
        dividerView.setBackgroundColor(Color.LTGRAY);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density));
        dividerParams.topMargin = pad / 2;
        dividerParams.bottomMargin = pad / 2;
        root.addView(dividerView, dividerParams);

        callIcon2 = newCallIcon(context, density);
        numberText2 = new TextView(context);
        button2 = new Button(context);
        button2.setText(android.R.string.ok);
        layout2 = newOptionRow(context, callIcon2, numberText2, button2);
        root.addView(layout2);
        tipView2 = newTip(context);
        root.addView(tipView2);

        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(dismissOnClick());
        root.addView(cancelButton);

        setContentView(root);
        setHighlights(false, false);
    }

    private View.OnClickListener dismissOnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }

    private static ImageView newCallIcon(Context context, float density) {
        ImageView icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.sym_action_call);
        int size = (int) (24 * density);
        icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        return icon;
    }

    private static LinearLayout newOptionRow(Context context, ImageView icon, TextView text, Button button) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setClickable(true);
        row.addView(icon);
        text.setTextSize(16);
        text.setPadding((int) (8 * context.getResources().getDisplayMetrics().density), 0, 0, 0);
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(button);
        return row;
    }

    private static TextView newTip(Context context) {
        TextView tip = new TextView(context);
        tip.setTextSize(12);
        tip.setVisibility(View.GONE);
        return tip;
    }

    private static String numberLine(String countryCode, String countryName, String number) {
        StringBuilder sb = new StringBuilder();
        sb.append('+').append(countryCode == null ? "" : countryCode).append(' ').append(number == null ? "" : number);
        if (!TextUtils.isEmpty(countryName)) {
            sb.append(" (").append(countryName).append(')');
        }
        return sb.toString();
    }

    // ------------------------------------------------------------ setup

    /** Whether back cancels the dialog and whether a touch outside does. */
    public void initCancel(boolean cancelable, boolean cancelOnTouchOutside) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    public void setDialogFlags(boolean cancelable, boolean cancelOnTouchOutside) {
        initCancel(cancelable, cancelOnTouchOutside);
    }

    public void setWarningTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
        descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
    }

    public void setMessageText(String message) {
        setDescription(message);
    }

    public void setNumber1(String countryCode, String countryName, String number) {
        numberText1.setText(numberLine(countryCode, countryName, number));
    }

    public void setNumber2(String countryCode, String countryName, String number) {
        numberText2.setText(numberLine(countryCode, countryName, number));
    }

    public void setNumberWithoutCode(String countryCode, String countryName, String number) {
        setNumber1(countryCode, countryName, number);
    }

    public void setNumberWithCode(String countryCode, String countryName, String number) {
        setNumber2(countryCode, countryName, number);
    }

    public void setFirstOption(String countryCode, String countryName, String number) {
        setNumber1(countryCode, countryName, number);
    }

    public void setSecondOption(String countryCode, String countryName, String number) {
        setNumber2(countryCode, countryName, number);
    }

    /** Marks the option the app thinks more likely. */
    public void setHighlights(boolean first, boolean second) {
        numberText1.setTextColor(first ? HIGHLIGHT_COLOR : NORMAL_COLOR);
        numberText1.setTypeface(first ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        numberText2.setTextColor(second ? HIGHLIGHT_COLOR : NORMAL_COLOR);
        numberText2.setTypeface(second ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    // ------------------------------------------------------------ views

    public TextView getCloseButton() {
        return closeButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public View getDividerView() {
        return dividerView;
    }

    public TextView getTryCallView() {
        return tryCallView;
    }

    public LinearLayout getLayout1() {
        return layout1;
    }

    public LinearLayout getLayout2() {
        return layout2;
    }

    public LinearLayout getFirstOptionView() {
        return layout1;
    }

    public LinearLayout getSecondOptionView() {
        return layout2;
    }

    public ImageView getCallIcon1() {
        return callIcon1;
    }

    public ImageView getCallIcon2() {
        return callIcon2;
    }

    public TextView getWithoutCodeText() {
        return numberText1;
    }

    public Button getWithoutCodeButton() {
        return button1;
    }

    public TextView getWithCodeText() {
        return numberText2;
    }

    public Button getWithCodeButton() {
        return button2;
    }

    public TextView getTipView1() {
        return tipView1;
    }

    public TextView getTipView2() {
        return tipView2;
    }
}
