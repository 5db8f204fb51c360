/*
 * Shows a group-creation dialog whose OK button dismisses it and starts
 * MessageComposeGroupActivity for a result with request code 7001, passing the group type as the
 * group_type extra. When the host activity was started with both an action and a MIME type,
 * createGroupIntent copies them and, for single or multiple sends, the shared stream extras onto
 * the new intent. Group types 9 and 7 swap the three labels to their SMS texts.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.resources.AppResources;

import me.elrania.app.im.activity.MessageComposeGroupActivity;

public class GroupTypeDialog extends BaseDialog implements View.OnClickListener {
	public int groupType;
	public Context context;

	public GroupTypeDialog(Context context, int g_type) {
		super(context, AppResources.StyleRes.TranslucentFloatDialog);
		this.groupType = g_type;
		this.context = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(AppResources.LayoutRes2.dialog_create_group);
		bindViews();
	}
	
	public final void bindViews() {
		Button ok = (Button) findViewById(AppResources.IdRes.btn_ok);
		ok.setOnClickListener(this);
		
		final TextView tv_group = (TextView) findViewById(AppResources.IdRes.tv_group);
		final TextView tv_bro = (TextView) findViewById(AppResources.IdRes.tv_broadcast);
		final TextView tv_broadcast_desc = (TextView) findViewById(AppResources.IdRes.tv_broadcast_tip);
		
		if (groupType == 9 || groupType == 7) {
            tv_group.setText(AppResources.StringIds.dialog_group_sms);
            tv_bro.setText(AppResources.StringIds.dialog_broadcast_sms);
            tv_broadcast_desc.setText(AppResources.StringIds.dialog_broadcast_sms_tip);
        }	
	}
	
	@Override
	public void onClick(View v) {
		dismiss();
		
		// The constructor's context must be an Activity; the cast fails otherwise, and
		// startActivityForResult needs one.
		final Activity activity = ((Activity)context);
		
		Intent intent = createGroupIntent(activity);
		intent.putExtra("group_type", groupType);
		activity.startActivityForResult(intent, 7001);
	}
	
	public final Intent createGroupIntent(Activity activity) {
		Intent i = new Intent(activity, MessageComposeGroupActivity.class);
		
		final Intent intent = activity.getIntent();
        final String action = intent.getAction();
        final String type = intent.getType();
        
        // If either the action or the type is missing the bare intent is returned, so nothing
        // shared is forwarded.
        if (action == null || type == null) {
        	return i;
        }
        
        i.setAction(action);
        i.setType(type);
        
        // ACTION_SEND carries one stream, copied as a single parcelable; ACTION_SEND_MULTIPLE
        // carries a list; any other action keeps only the action and type.
        if (action.equals(Intent.ACTION_SEND)) {
            Bundle extras = new Bundle();
            extras.putParcelable(Intent.EXTRA_STREAM, intent.getParcelableExtra(Intent.EXTRA_STREAM));
            i.putExtras(extras);
        } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
        	i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        }
        
        return i;
	}
}
