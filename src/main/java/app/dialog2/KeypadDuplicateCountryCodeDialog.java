package app.dialog2;



public class KeypadDuplicateCountryCodeDialog extends BaseDialog {
}
