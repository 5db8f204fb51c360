/*
 * Binds a list of contact rows, each showing an avatar, name, optional number, unread message and
 * call badges, and call and message buttons. getView reuses row views through a ViewHolder and
 * sets every view state on each bind, since a recycled row still shows the previous contact.
 * Clicks go to listener objects built with this adapter and the row's model; the adapter's public
 * actions serve them: placing a call, sending a message, showing details and requesting
 * permissions. onClickCall is routed by hand through PermissionAspect, using a join point for the
 * method annotated as needing RECORD_AUDIO. getPositionForSection finds the first row under a
 * given letter.
 */
package me.elrania.app.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import base.app.im.lib.adapter.CallIconClickListener;
import base.app.im.lib.adapter.CallLayoutClickListener;
import base.app.im.lib.adapter.CallPermissionListener;
import base.app.im.lib.adapter.ContactAdapterConfig;
import base.app.im.lib.adapter.ContactClickListener;
import base.app.im.lib.adapter.ContactMenuClickListener;
import base.app.im.lib.adapter.MessageIconClickListener;
import base.app.im.lib.adapter.MessageLayoutClickListener;
import base.app.im.lib.adapter.MessagePermissionListener;
import base.app.im.lib.adapter.OnClickCallClosure;
import base.app.im.lib.adapter.SectionLabelProvider;
import base.app.im.lib.adapter.SocialContactClickListener;
import base.app.im.lib.analytics.AnalyticsTracker;
import base.app.im.lib.call.CallManager;
import base.app.im.lib.calllog.CallCountManager;
import base.app.im.lib.contact.ContactListHelper;
import base.app.im.lib.dialog.DialogHelper;
import base.app.im.lib.manager.MessageManager;
import base.app.im.lib.manager.SocialContactManager;
import base.app.im.lib.manager.UnreadMessageManager;
import base.app.im.lib.permission.aspect.PermissionAspect;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.resources.IdRes;
import base.app.im.lib.util.PermissionHelper;

import java.util.ArrayList;

import me.elrania.app.im.activity.ContactInfoActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.FacebookDetailActivity;
import me.elrania.app.im.baselib.permission.annotation.CheckPermission;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.view.RecyclingImageView;
import me.syvovik.app.im.datatype.DTSocialContactElement;
import me.elrania.app.im.entity.HilightType;
import me.syvovik.app.im.log.TZLog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ContactElraniaAdapter extends BaseAdapter implements SectionLabelProvider, SectionIndexer {

    public Activity activity;
    public ArrayList<ContactListItemModel> items = new ArrayList<ContactListItemModel>();
    public static String TAG = "ContactElraniaAdapter";
    /**
     * This static join point describes onClickCall. It is built once by the static initializer,
     * and onClickCall needs it set before its first call.
     */
    public static JoinPoint.StaticPart onClickCallStaticPart;

    static {
        initJoinPoints();
    }

    /**
     * Returns a new list holding the same model objects. Adding to or removing from the copy
     * leaves the adapter's list alone, but the models themselves are shared.
     */
    public ArrayList<ContactListItemModel> getItemsCopy() {
        ArrayList<ContactListItemModel> outResult = new ArrayList<ContactListItemModel>();
        synchronized (outResult) {
            outResult.addAll(this.items);
        }
        return outResult;
    }
    public ContactElraniaAdapter(Activity ctx,
                                  ArrayList<ContactListItemModel> items) {
        activity = ctx;
        // The caller's list is passed to setItems rather than stored as items.
        setItems(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever items change order or size.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TZLog.d(TAG, "getView is called****************");

        View rowView;
        ViewHolder holder = null;
        // A new row is inflated only when there is no view to recycle. The holder caches every
        // child lookup and travels with the row as its tag.
        if (convertView == null) {
            rowView = LayoutInflater.from(activity).inflate(LayoutRes2.contacts_elrania_item, null);
            holder = new ViewHolder();
            holder.photoView = (RecyclingImageView) rowView.findViewById(IdRes.elrania_item_photo);
            holder.facebookIcon = (ImageView) rowView.findViewById(IdRes.iv_fb);
            holder.nameText = (TextView) rowView.findViewById(IdRes.elrania_item_name);
            holder.numberText = (TextView) rowView.findViewById(IdRes.elrania_item_num);
            holder.rightLayout = (LinearLayout) rowView.findViewById(IdRes.elrania_item_right_layout);
            holder.phoneIcon = (ImageView) rowView.findViewById(IdRes.elrania_item_phone);
            holder.callCountButton = (Button) rowView.findViewById(IdRes.elrania_item_phone_num);
            holder.messageIcon = (ImageView) rowView.findViewById(IdRes.elrania_item_msg);
            holder.msgCountButton = (Button) rowView.findViewById(IdRes.elrania_item_msg_num);
            holder.callLayout = (RelativeLayout) rowView.findViewById(IdRes.elrania_item_call_layout);
            holder.messageLayout = (RelativeLayout) rowView.findViewById(IdRes.elrania_item_msg_layout);
            holder.dividerLayout = (LinearLayout) rowView.findViewById(IdRes.v_divider_top_ll);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        ContactListItemModel model = items.get(position);

        // This is true when local head images are required and this contact has none. The
        // placeholder image is then shown instead of loading one.
        Boolean isHiddenCallButton = ContactAdapterConfig.checkLocalHeadImage && 
        		!HeadImgMgr.getInstance().hasHeadImage(model.getContactId(), model.getUserId(), null, model.getContactNameForUI());
        if (isHiddenCallButton) {
            holder.photoView.setImageResource(DrawableRes.img_head);
        } else {
            HeadImgMgr.getInstance().loadHeadImage(model.getContactId(), model.getUserId(), model.getSocialID(), model.getPhotoUrl(), holder.photoView);
        }


        // A positive social ID shows the social badge icon. The same test picks the row click
        // listener further down.
        if (model.getSocialID() > 0) {
            holder.facebookIcon.setVisibility(View.VISIBLE);
        } else {
            holder.facebookIcon.setVisibility(View.GONE);
        }


        String displayName = model.getDisplayName();
        holder.nameText.setText(displayName);
        // The color and the plain name are set on every bind, because the row may be recycled from
        // a highlighted contact.
        holder.nameText.setTextColor(activity.getResources().getColor(ColorRes.black));
        HilightType hilightType = model.getHilightType();
        // When the model has highlight letters, the name just set is replaced with highlighted
        // text built by HilightType.
        if (hilightType != null && hilightType.getHilightLetters((byte) 1) != null) {
            displayName = holder.nameText.getText().toString();
            holder.nameText.setText(HilightType.getHilightText(displayName, hilightType));
        }
        if (model.isNeedShowNum()) {
        	holder.numberText.setVisibility(View.VISIBLE);
            String showNumber = model.getContactShowNumString();
            holder.numberText.setText(showNumber);
            
        } else {
        	holder.numberText.setVisibility(View.GONE);
        }

        holder.rightLayout.setVisibility(View.VISIBLE);


        //message count process
        int msgCount = 0;
        // The unread count is looked up by the user id as a string. A null or non-positive count
        // stores 0 on the model.
        Integer tmpMsgCount = UnreadMessageManager.getInstance().getUnreadCount("" + model.getUserId());
        if (tmpMsgCount != null && tmpMsgCount > 0) {
        	msgCount = tmpMsgCount.intValue();
        	model.setMsgCount(msgCount);
        }else{
        	model.setMsgCount(0);
        }
        
        // Counts above 99 show the badge_max_num string instead of the number. For example, 7
        // shows "7" and 150 shows the capped label.
        if(model.getMsgCount() != 0){
    		holder.msgCountButton.setVisibility(View.VISIBLE);
    		if(model.getMsgCount() > 99){
    			holder.msgCountButton.setText(activity.getResources().getString(
                        StringIds.badge_max_num));
    		}else{
    			holder.msgCountButton.setText(""+model.getMsgCount());
    		}
    	}else{
    		holder.msgCountButton.setVisibility(View.GONE);
    	}


        //call count process
        int callCount = CallCountManager.getInstance().getCallCount("" + model.getUserId());
        // The call badge follows the same rule as the message badge. Non-positive counts become 0
        // and hide the badge, and counts over 99 use the capped label.
        if (callCount > 0) {
            model.setCallCount(callCount);
        }else{
        	model.setCallCount(0);
        }
        
        if(model.getCallCount() != 0){
    		if(model.getCallCount() > 99){
    			holder.callCountButton.setText(activity.getResources().getString(
                        StringIds.badge_max_num));
    		}else{
    			holder.callCountButton.setText(""+model.getCallCount());
    		}
    		holder.callCountButton.setVisibility(View.VISIBLE);
    	}else{
    		holder.callCountButton.setVisibility(View.GONE);
    	}



        DTCall currentCall = CallManager.getInstance().getCurrentCall();
        // The calling icon appears only while the current call is with this row's user and is in
        // progress, calling or answering. Every other case sets the normal icon, so a recycled row
        // doesn't keep it.
        if (currentCall != null && Long.valueOf(currentCall.getUserId()).longValue() == model.getUserId()) {
            if (currentCall.isCallInProgress() || (currentCall.getCallState() == DTCall.CallState.CALLING) || (currentCall.getCallState() == DTCall.CallState.ANSWERING)) {
                holder.phoneIcon.setImageResource(DrawableRes.contacts_calling);
            } else {
                holder.phoneIcon.setImageResource(DrawableRes.contacts_calls);
            }
        } else {
            holder.phoneIcon.setImageResource(DrawableRes.contacts_calls);
        }

        // New listeners are attached on every bind, so each one holds this row's current model,
        // not the model a recycled view was built for.
        holder.phoneIcon.setOnClickListener(new CallIconClickListener(this, model));


        holder.messageIcon.setOnClickListener(new MessageIconClickListener(this, model));
        
        holder.callLayout.setOnClickListener(new CallLayoutClickListener(this, model));

        holder.messageLayout.setOnClickListener(new MessageLayoutClickListener(this, model));

        // Rows with a positive social ID get the social click listener; all others get the plain
        // contact listener.
        if(model.getSocialID() > 0) {
            rowView.setOnClickListener(new SocialContactClickListener(this, model));
        } else {
            rowView.setOnClickListener(new ContactClickListener(this, model));
        }
        rowView.setOnLongClickListener(new ItemLongClickListener(rowView, holder, model));
        // Favorites get a star to the right of the name. setBounds is required because
        // setCompoundDrawables draws the drawable with the bounds it already has.
        if (ContactListHelper.getInstance().isFavorite(model.getUserId())) {
            Drawable collecImage = activity.getResources().getDrawable(DrawableRes.icon_favorites_star);
            collecImage.setBounds(0, 0, collecImage.getIntrinsicWidth(), collecImage.getIntrinsicHeight());
            holder.nameText.setCompoundDrawables(null, null, collecImage, null);
            holder.nameText.setCompoundDrawablePadding(10);
        } else {
            holder.nameText.setCompoundDrawables(null, null, null, null);
        }
        int itemSize = items.size();
        // The divider is hidden on the last row only.
        if ((itemSize - 1) == position) {
            holder.dividerLayout.setVisibility(View.GONE);
        } else {
            holder.dividerLayout.setVisibility(View.VISIBLE);
        }
        return rowView;
    }

    @CheckPermission(permissions = "android.permission.RECORD_AUDIO")
    public void onClickCall(ContactListItemModel model){
        // The call itself runs in callElrania, reached through the permission aspect
        try {
            // Builds the runtime join point from the static part, with this adapter as both this
            // and target and the model as the single argument.
            JoinPoint joinPoint = Factory.makeJP(onClickCallStaticPart, this, this, model);
            PermissionAspect aspect = PermissionAspect.aspectOf();
            Object[] args = {this, model, joinPoint};
            // The closure carries the adapter, the model and the join point, and the aspect
            // decides whether the call proceeds.
            aspect.checkPermission(new OnClickCallClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // sneakyThrow never returns, because it throws itself. The outer throw only gives the
            // compiler a terminating statement, and any Throwable, checked or not, reaches the
            // caller unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Caches a row's child views, so getView looks them up once per inflated row.
     */
    class ViewHolder {
        public RecyclingImageView photoView;
        public TextView nameText;
        public TextView numberText;
        public LinearLayout rightLayout;
        public ImageView phoneIcon;
        public Button callCountButton;
        public ImageView messageIcon;
        public Button msgCountButton;
        public ImageView facebookIcon;
        public RelativeLayout callLayout;
        public RelativeLayout messageLayout;
        public LinearLayout dividerLayout;
    }

    /**
     * Captures the row view, its holder and its model at bind time, so the menu acts on the
     * contact the row showed when it was bound.
     */
    public class ItemLongClickListener implements View.OnLongClickListener {
        public View view;
        public ViewHolder holder;
        public ContactListItemModel model;

        public ItemLongClickListener(View view, ViewHolder holder, ContactListItemModel model) {
            this.view = view;
            this.holder = holder;
            this.model = model;
        }

        @Override
        public boolean onLongClick(View v) {
            String stringAddFavorite = ContactElraniaAdapter.this.activity.getString(StringIds.contacts_operations_bar_text_add_favorite);
            String stringRemoveFavorite = ContactElraniaAdapter.this.activity.getString(StringIds.contacts_operations_bar_text_remove_favorite);
            // Favorite status is read at click time, so the first menu entry offers whichever
            // state the contact is not in.
            boolean isFavorite = ContactListHelper.getInstance().isFavorite(model.getUserId());
            String staredText = null;
            if (isFavorite) {
                staredText = stringRemoveFavorite;
            } else {
                staredText = stringAddFavorite;
            }
            DialogHelper.Builder builder = new DialogHelper.Builder(ContactElraniaAdapter.this.activity);
            builder.setTitle(model.getContactNameForUI());
            String editName = ContactElraniaAdapter.this.activity.getString(StringIds.menu_edit_name);
            String delete = ContactElraniaAdapter.this.activity.getString(StringIds.menu_delete);
            String block = ContactElraniaAdapter.this.activity.getString(StringIds.menu_block);

            // The order of the labels fixes the item indexes: 0 is the favorite toggle, 1 edit
            // name, 2 delete and 3 block. isFavorite is passed to the menu listener along with
            // them.
            builder.setItems(new String[]{staredText, editName, delete, block}, new ContactMenuClickListener(this, isFavorite));
            builder.show().setCanceledOnTouchOutside(true);

            // Returning true consumes the long press, so no plain click follows it.
            return true;
        }
    }

    public static void initJoinPoints() {
        // This runs from the static initializer, so the static part exists as soon as the class is
        // initialized.
        Factory factory = new Factory("ContactElraniaAdapter.java", ContactElraniaAdapter.class);
        // Describes a method-execution join point for onClickCall, taking one ContactListItemModel
        // named model and returning void.
        onClickCallStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClickCall", "me.elrania.app.im.adapter.ContactElraniaAdapter", "me.elrania.app.im.entity.ContactListItemModel", "model", "", "void"), 427);
    }

    public void setItems(ArrayList<ContactListItemModel> models) {
        // The items list object itself is never replaced. The incoming models go to
        // ContactListHelper.copyContacts, with the adapter's list as the second argument.
        ContactListHelper.getInstance().copyContacts(models, items);
    }

    public static Activity getActivity(ContactElraniaAdapter ctx) {
        return ctx.activity;
    }

    /**
     * This method is static, so the permission closure can invoke it with the adapter passed in.
     * It records an analytics event before starting the call for the model's user id.
     */
    public static final void callElrania(ContactElraniaAdapter ctx, final ContactListItemModel model, JoinPoint joinPoint) {
        AnalyticsTracker.getInstance().trackEvent("contactTabView", "callElraniaButton", 0L);
        PreCallTestMgr.startCall(ctx.activity, model.getUserId());
    }

    public static void requestCallPermissionFor(ContactElraniaAdapter ctx, DTActivity act, ContactListItemModel model) {
        ctx.requestCallPermission(act, model);
    }

    public final void requestCallPermission(DTActivity act, final ContactListItemModel model) {
        // The permission result goes to a listener that carries this adapter, the model and the
        // activity.
        PermissionHelper.checkCallPermission(act, new CallPermissionListener(this, model, act));
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans rows in order and returns the first one whose section label starts with the
        // character whose code equals section. For example, 66 matches labels starting with 'B'.
        // Rows with empty labels are skipped, and -1 means no row matches.
        final int count = getCount();
        String sectionTitle = null;
        for (int i = 0; i < count; i++) {
            sectionTitle = getSectionLabel(i);
            if (ContactListHelper.isEmptyString(sectionTitle)) {
                continue;
            }
            if (sectionTitle.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getSectionLabel(int position) {
        return ContactListHelper.getInstance().getSectionLetter(this.items, position);
    }

    @Override
    public Object[] getSections() {
        // No section array is provided, and getSectionForPosition returns 0 for every position.
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public String getSectionTitle(int position) {
        return null;
    }

    public void showContactDetail(ContactListItemModel model, int pos) {
        // A contact with a stored social entry opens the social detail screen. All others open the
        // contact info screen, which is given this row's position.
        DTSocialContactElement socialContact = SocialContactManager.getInstance().getSocialContact(model.getUserId());
        if (socialContact == null) {
            ContactInfoActivity.start(activity, ContactInfoActivity.Type.TYPE_ELRANIA, model, 5020, pos);
        } else {
            FacebookDetailActivity.start(activity, socialContact);
        }
    }

    public void sendMessage(final ContactListItemModel target) {
        AnalyticsTracker.getInstance().trackEvent("contactTabView", "messageElraniaButton", 0L);

        // The chat is opened by the user id as a string. Then the soft keyboard is hidden using
        // the window's decor view token.
        MessageManager.getInstance().openChat(String.valueOf(target.getUserId()), activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public void requestMessagePermission(DTActivity act, final ContactListItemModel target) {
        // The permission result goes to a listener that carries this adapter, the target model and
        // the activity.
        PermissionHelper.checkMessagePermission(act, new MessagePermissionListener(this, target, act));
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no cast happens at runtime and the original
        // throwable is thrown as is.
        throw (T) thrown;
    }

}
