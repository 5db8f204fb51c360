/*
 * Shows a guide to the permissions about to be requested and hands the user's choice to a
 * Callback2. onCreate sets the layout and then calls initViews. initViews binds the two rows and
 * buttons, blocks cancelling, and reveals the storage and phone-state rows only when those
 * permissions are in the list. Either button dismisses the dialog before calling onAllow or
 * onSkip.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.resources.AppResources;

import java.util.List;

public class PermissionGuideDialog extends BaseDialog implements View.OnClickListener {

    public RelativeLayout storageRow;
    public RelativeLayout phoneRow;
    public List<String> permissions;
    public Callback2 callback;

    /**
     * The list and callback are stored as given; the callback must be non-null, since either
     * button calls it.
     */
    public PermissionGuideDialog(Context context, List<String> permissions, Callback2 callback) {
        super(context, AppResources.StyleRes.PermissionGuideDialog);
        this.permissions = permissions;
        this.callback = callback;
    }

    public final void initViews() {
        storageRow = (RelativeLayout) findViewById(AppResources.IdRes.rl_permission_storage);
        phoneRow = (RelativeLayout) findViewById(AppResources.IdRes.rl_permission_phone);
        findViewById(AppResources.IdRes.btn_allow_access).setOnClickListener(this);
        findViewById(AppResources.IdRes.btn_skip).setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        showRequiredPermissions();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != AppResources.IdRes.btn_allow_access) {
            if (id == AppResources.IdRes.btn_skip) {
                dismiss();
                callback.onSkip();
            }
        } else {
            dismiss();
            callback.onAllow();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes2.dialog_permission_guide);
        initViews();
    }

    public final void showRequiredPermissions() {
        // A null or empty list leaves both rows as the layout defines them; other permission
        // strings are ignored.
        if (permissions == null || permissions.size() <= 0) {
            return;
        }
        for (int i = 0; i < permissions.size(); i++) {
            String perm = permissions.get(i);
            if (perm.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                storageRow.setVisibility(View.VISIBLE);
            } else if (perm.equals("android.permission.READ_PHONE_STATE")) {
                phoneRow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called after the dialog has been dismissed: onAllow for the allow button, onSkip for skip.
     */
    public interface Callback2 {
        void onAllow();

        void onSkip();
    }
}
