package app.resources;

/**
 * Style and theme resources, one field per style the code names. Each field is the generated
 * R.style value of the same name, so it is a compile-time constant.
 */
public class StyleRes {
    public static final int CustomDialog = R.style.CustomDialog;
    public static final int DialogScaleInAnimation = R.style.DialogScaleInAnimation;
    public static final int KeyPadWarningDialog = R.style.KeyPadWarningDialog;
    public static final int MMTheme_DataSheet = R.style.MMTheme_DataSheet;
    public static final int PermissionGuideDialog = R.style.PermissionGuideDialog;
    public static final int TranslucentFloatDialog = R.style.TranslucentFloatDialog;
    public static final int alert_dialog = R.style.alert_dialog;
    public static final int dialog = R.style.dialog;
    public static final int dialog_new = R.style.dialog_new;
    public static final int mydialog = R.style.mydialog;
}
