/*
 * Renders each of the user's own numbers as a list row: name, formatted number, gain date or
 * unsupported tip, primary tag, remaining provisioning days, a status message and a row of status
 * icons. setListData copies the items into the adapter's own list, and getView reuses recycled
 * rows through a tag holder, so every field must be reset on every path. The status message is
 * built in stages where later steps overwrite earlier ones: expiry, suspension and pay-type checks
 * first, then the quota-mode unbind tips, then the ported-out notice. Most decisions come from the
 * GaldeRiaNumberManager singleton, which also supplies the balance and date windows.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.galderia.GaldeRiaNumberManager;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.CallConfig;
import app.util.ModeConstants;
import app.util.TimeUtils;

import java.util.ArrayList;

import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class GaldeRiaAdapter extends BaseAdapter {
    
    /**
     * Icon sizes are unscaled units that addIcon multiplies by CallConfig.ratio; with ratio 2.0 an
     * icon is 48 by 48 pixels with 6-pixel top and bottom margins.
     */
    private static final int ICON_PHONENUMBER_HEIGHT = 24;
    private static final int ICON_PHONENUMBER_WIDTH = ICON_PHONENUMBER_HEIGHT;
    private static final int ICON_PHONENUMBER_TOP = 3;
    private static final int ICON_PHONENUMBER_BOTTOM = 3;
    
    /**
     * The adapter's own list; setListData copies element references into it, so later structural
     * changes to the caller's list do not affect rows until setListData is called again.
     */
    public ArrayList<GaldeRiaItemOfMine> items = new ArrayList<GaldeRiaItemOfMine>();
    
    public Activity activity;
    
    public GaldeRiaAdapter(Activity theActivity, ArrayList<GaldeRiaItemOfMine> amountList) {
        this.activity = theActivity;
        setListData(amountList);
    }

    @Override
    public GaldeRiaItemOfMine getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Clears first, so a null argument leaves an empty list; any exception is reported as a false
     * boolean analytics event carrying the current thread id instead of being thrown.
     */
    public void setListData(ArrayList<GaldeRiaItemOfMine> amountList) {
        try {
            this.items.clear();
            if(amountList != null) {
                this.items.addAll(amountList);
            }
        } catch (Exception e) {
            AnalyticsLogger.getInstance().logBooleanEvent("GaldeRiaMgrAdapter...setListData...Exception...Thread id ="+Thread.currentThread().getId(),false);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GaldeRiaViewHolder holder;
        // A new row inflates the layout and caches all view lookups in a tag holder; a recycled
        // row reads the holder back, so values from its previous item remain until overwritten
        // below.
        if (null == convertView) {
            convertView = LayoutInflater.from(activity)
                    .inflate(LayoutRes2.activity_private_phone_mgr_item, null);
            holder = new GaldeRiaViewHolder();
            holder.iconLayout = (LinearLayout) convertView.findViewById(IdRes.item_icon_layout);
            holder.nameText = (TextView) convertView.findViewById(IdRes.item_name);
            holder.primaryTag = (TextView) convertView.findViewById(IdRes.item_right_primary);
            holder.phoneNumText = (TextView) convertView.findViewById(IdRes.item_phone_num);
            holder.expiredLayout = (LinearLayout) convertView.findViewById(IdRes.item_right_expired_layout);
            holder.expiredText = (TextView) convertView.findViewById(IdRes.item_right_expired);
            holder.rightDateText = (TextView) convertView.findViewById(IdRes.item_right_date);
            holder.dateText = (TextView) convertView.findViewById(IdRes.item_date);
            convertView.setTag(holder);
        } else {
            holder = (GaldeRiaViewHolder) convertView.getTag();
        }
        GaldeRiaItemOfMine item = items.get(position);
        
        String nickName = item.displayName;
        // A null or empty display name falls back to a fixed title string for pay type 7 and to
        // the given name for every other pay type.
        if(nickName != null && !nickName.isEmpty()) {
            holder.nameText.setText(nickName);
        } else {
            if (item.getPayType() == 7) {
                holder.nameText.setText(activity.getString(StringIds.transfer_gv_bind_title));
            } else {
                holder.nameText.setText(item.getGivenName());
            }
        }
        
        holder.phoneNumText.setText(DtUtil.getFormatedGaldeRiaNumber(item.getPhoneNumber()));
        
        // Unknown pay types get a red unsupported tip; known ones get gray "since" text plus the
        // gain date. The color is set on both paths because recycled rows keep the last color.
        if (!GaldeRiaNumberManager.getInstance().isPayTypeKnown(item)) {
        	holder.dateText.setTextColor(activity.getResources().getColor(ColorRes.red));
            holder.dateText.setText(activity.getString(StringIds.unsupported_private_phone_tip));
        } else {
        	String googleDateSinceStr = TimeUtils.formatLongDateLocale((long)item.getGainTime());
        	String googleSinceStr = activity.getString(StringIds.private_phone_mgr_since);
        	
        	holder.dateText.setTextColor(activity.getResources().getColor(ColorRes.gray));
        	holder.dateText.setText(String.format("%s %s", googleSinceStr, googleDateSinceStr));
        }
        
        // Cleared so a recycled row never shows its previous item's message; if nothing below sets
        // text, the empty string hides expiredLayout.
        holder.expiredText.setText("");
        
        if (item.primaryFlag) {
        	holder.primaryTag.setVisibility(View.VISIBLE);
        } else {
        	holder.primaryTag.setVisibility(View.GONE);
        }

        // Phone types 2 and 3 never show provisioning days; other types show them only when more
        // than zero days remain and the pay type is not 7. Visibility is set on every path for
        // recycled rows.
        int phoneType = GaldeRiaNumberManager.getInstance().getPhoneTypeForMine(item);
        if (phoneType == 2
                || phoneType == 3) {
            holder.rightDateText.setVisibility(View.GONE);
        } else {
            int days = GaldeRiaNumberManager.getInstance().getRestProvisioningTimeOfItem(item);
            if (days > 0 && item.getPayType() != 7) {
                String restProvisionText = activity.getString(StringIds.private_phone_mgr_provision);
                holder.rightDateText.setText(String.format(restProvisionText, days));
                holder.rightDateText.setVisibility(View.VISIBLE);
            } else {
                holder.rightDateText.setVisibility(View.GONE);
            }
        }

        // Expired takes priority, then gvSuspend == 1 with days until expiry; only items that are
        // neither reach the pay-type checks. This setText takes a string resource id directly.
        if (item.getIsExpire() == 1) {
        	holder.expiredText.setText(StringIds.private_phone_expired);
        } else if (item.gvSuspend == 1) {
        	int days = GaldeRiaNumberManager.getInstance().getDaysUntilExpire(item);
        	holder.expiredText.setText(activity.getString(StringIds.private_phone_expire_days, GaldeRiaNumberManager.getInstance().formatDaysText(days)));
        } else {
        	// Balance and both expiry-window flags are computed once and shared by every pay-type
        	// branch below.
        	float balanceInDollar = GaldeRiaNumberManager.getInstance().getBalanceInDollars();
        	boolean isOneWeekBufferPeriod = GaldeRiaNumberManager.getInstance().isExpiringWithinOneWeek(item);
        	boolean isTwoWeeksBufferPeriod = GaldeRiaNumberManager.getInstance().isExpireWithinTwoWeeks(item);
        	
        	int curPayType = item.getPayType();
        	// Pay type 1 shows a top-up tip only within the one-week window and when the balance
        	// is below trilGiftBalance.
        	if (curPayType == 1) {        		
        		boolean lowBalanceForTril = balanceInDollar < GaldeRiaNumberManager.trilGiftBalance;
        		if (isOneWeekBufferPeriod && lowBalanceForTril) {
        			float topup = GaldeRiaNumberManager.trilGiftBalance - balanceInDollar;
        			// Whole amounts print without decimals: with a gift balance of 5.0 and balance
        			// 2.0, topup is 3.0 and prints "3"; with balance 2.5 it prints "2.5".
        			int intTopup = (int)topup;
        			String strTopup = "";
        			if (intTopup == topup) {
        				strTopup += intTopup;
        			} else {
        				strTopup += topup;
        			}
        			holder.expiredText.setText(activity.getString(StringIds.tril_number_expiring_low_balance, strTopup));
        		}
        	} else if (curPayType == 3) {
        		// Pay type 3 follows the same one-week, low-balance rule as pay type 1, but
        		// against defaultLimit.
        		boolean lowBalanceForTril = balanceInDollar < GaldeRiaNumberManager.defaultLimit;
        		if (isOneWeekBufferPeriod && lowBalanceForTril) {
        			float topup = GaldeRiaNumberManager.defaultLimit - balanceInDollar;
        			int intTopup = (int)topup;
        			String strTopup = "";
        			if (intTopup == topup) {
        				strTopup += intTopup;
        			} else {
        				strTopup += topup;
        			}
        			holder.expiredText.setText(activity.getString(StringIds.tril_number_expiring_low_balance, strTopup));
        		}
			} else if (curPayType == 5 || curPayType == 6
					|| (curPayType == 2 && GaldeRiaNumberManager.getInstance().getPhoneTypeForMine(item) == 1)) {
				// Reached for pay types 5 and 6, and for pay type 2 with phone type 1. Low balance
				// means below the order price; the two-week window is checked before the renew
				// window, so an item in both gets the two-week message.
				boolean isInRenew = GaldeRiaNumberManager.getInstance().isInRenewWindow(item);
				boolean lowBalance = balanceInDollar < item.getOrderPrice();
				if (lowBalance) {
					if (isTwoWeeksBufferPeriod) {
						int days = GaldeRiaNumberManager.getInstance().getDaysUntilExpire(item);
						holder.expiredText.setText(activity.getString(StringIds.private_phone_expiring_low_balance_renew_tip, GaldeRiaNumberManager.getInstance().formatDaysText(days), item.getOrderPrice()));
                    } else if (isInRenew){
                        // Only the low-balance renew-window message counts remaining days; the
                        // other three messages in this branch count days until expiry.
                        int days = GaldeRiaNumberManager.getInstance().getRemainingDays(item);
                        holder.expiredText.setText(activity.getString(StringIds.private_phone_expiring_buffer_low_balance_tip, GaldeRiaNumberManager.getInstance().formatDaysText(days), item.getOrderPrice()));
                    }
                } else {
                    if (isTwoWeeksBufferPeriod) {
                        int days = GaldeRiaNumberManager.getInstance().getDaysUntilExpire(item);
                        holder.expiredText.setText(activity
                                .getString(
                                        StringIds.private_phone_expiring_enough_renew,
                                        GaldeRiaNumberManager.getInstance()
                                                .formatDaysText(days),
                                        item.getOrderPrice()));
                    } else if (isInRenew) {
                        int days = GaldeRiaNumberManager.getInstance()
                                .getDaysUntilExpire(item);
                        holder.expiredText.setText(activity.getString(
                                        StringIds.private_phone_expiring_days,
                                        GaldeRiaNumberManager.getInstance()
                                                .formatDaysText(days)));
                    }
                }
            } else if (curPayType == 2) {
                // Pay type 2 whose phone type was not 1; only the listed phone types get a
                // message, so others such as 4 leave the text empty. This branch checks the
                // one-week window rather than the two-week one.
                int phoneTypeNow = GaldeRiaNumberManager.getInstance()
                        .getPhoneTypeForMine(item);
                if (phoneTypeNow == 3
                        || phoneTypeNow == 2
                        || phoneTypeNow == 5
                        || phoneTypeNow == 7
                        || phoneTypeNow == 8
                        || phoneTypeNow == 6
                        || phoneTypeNow == 9
                        || phoneTypeNow == 10
                        || phoneTypeNow == 11) {
                    boolean isInBuffer = GaldeRiaNumberManager.getInstance().isInRenewWindow(item);
                    TZLog.i("GaldeRiaMgrAdapter", "number:" + item.getPhoneNumber() + ", isInBuffer:"
                            + isInBuffer);
                    // The one-week window wins over the renew window; inside each, the balance
                    // against the order price chooses the low-balance or enough-balance message.
                    if (isOneWeekBufferPeriod) {
                        if (balanceInDollar < item.getOrderPrice()) {
                            int days = GaldeRiaNumberManager.getInstance().getDaysUntilExpire(
                                    item);
                            holder.expiredText
                                    .setText(activity
                                            .getString(
                                                    StringIds.private_phone_expiring_low_balance_renew_tip,
                                                    GaldeRiaNumberManager.getInstance()
                                                            .formatDaysText(days), item
                                                            .getOrderPrice()));
                        } else {
                            int days = GaldeRiaNumberManager.getInstance().getDaysUntilExpire(
                                    item);
                            holder.expiredText
                                    .setText(activity
                                            .getString(
                                                    StringIds.private_phone_monthly_expiring_enough_renew,
                                                    GaldeRiaNumberManager.getInstance()
                                                            .formatDaysText(days), item
                                                            .getOrderPrice()));
                        }
                    } else if (isInBuffer) {
                        if (balanceInDollar < item.getOrderPrice()) {
                            int days = GaldeRiaNumberManager.getInstance().getRemainingDays(
                                    item);
                            holder.expiredText
                                    .setText(activity
                                            .getString(
                                                    StringIds.private_phone_expiring_buffer_low_balance_tip,
                                                    GaldeRiaNumberManager.getInstance()
                                                            .formatDaysText(days), item
                                                            .getOrderPrice()));
                        } else {
                            int days = GaldeRiaNumberManager.getInstance().getDaysUntilExpire(
                                    item);

                            holder.expiredText
                                    .setText(activity.getString(
                                                    StringIds.private_phone_expiring_days,
                                                    GaldeRiaNumberManager.getInstance()
                                                            .formatDaysText(days)));
                        }
                    }
                }
            }
        }
        
        // In modeTwo quota these unbind tips replace any message set above. Over a day since
        // gaining gives the after-24-hour tip; otherwise that tip needs both the suspend flag and
        // auto-suspend, else the plain unbind tip is shown.
        if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
            if (GaldeRiaNumberManager.getInstance().isGainedOverOneDay(item.getPhoneNumber())) {
                holder.expiredText.setText(activity.getString(StringIds.unbind_private_num_tips_after24hour));
            } else {
                if(item.isSuspendFlag() && item.mBAutoSuspend){
                    holder.expiredText.setText(activity.getString(StringIds.unbind_private_num_tips_after24hour));
                }else{
                    holder.expiredText.setText(activity.getString(StringIds.unbind_private_num_tips));
                }
            }
        }

        // Ported-out replaces every earlier message, including the quota tips.
        if (item.portouted) {
            holder.expiredText.setText(activity.getString(StringIds.ported_out));
        }
        
        // The message area is shown only when some step above left non-empty text.
        if (!holder.expiredText.getText().toString().isEmpty()) {
            holder.expiredLayout.setVisibility(View.VISIBLE);
        } else {
            holder.expiredLayout.setVisibility(View.GONE);
        }
        
        ArrayList<Integer> icons = new ArrayList<Integer>();
        // Old ImageViews are removed because a recycled row still holds the previous item's icons.
        holder.iconLayout.removeAllViews();
        // A suspended item, by either flag, gets only the suspend icon and skips every other icon
        // check, including the porting status.
        if (item.isSuspendFlag() || item.gvSuspend == 1) {
            icons.add(DrawableRes.icon_phonenumber_suspend);
        } else {
            // Reject-calls (handle 3, setting 1) excludes the voicemail and forwarding icons; the
            // silent icon is checked independently whenever the setting is non-zero and handle is
            // 2.
            if (item.getCallBlockHandle() == 3 && item.getCallBlockSetting() == 1) {
                icons.add(DrawableRes.icon_phonenumber_rejectcalls);
            } else {
                if (item.getUseVoicemail() == 1 && item.getVoicemailStatus() == 1) {
                    icons.add(DrawableRes.icon_phonenumber_voicemail);
                }
                if (item.getForwardNumber() != null && item.getForwardNumber().length() > 0) {
                    icons.add(DrawableRes.icon_phonenumber_forwarding);
                }
            }
            if (item.getCallBlockSetting() != 0 && item.getCallBlockHandle() == 2) {
                icons.add(DrawableRes.icon_phonenumber_silent);
            }
            // Pay type 7 with gain time 0 shows porting state: status 0 is pending (gray) and 2 is
            // failed (red), overwriting the date text set earlier; other statuses leave it
            // unchanged.
            if (item.getPayType() == 7 && item.getGainTime() == 0) {
                if (item.getPortStatus() == 0) {
                    icons.add(DrawableRes.icon_gv_number_porting);
                    //porting
                    holder.dateText.setTextColor(activity.getResources().getColor(ColorRes.gray));
                    holder.dateText.setText(activity.getString(StringIds.porting_gv_pending_state)+activity.getString(StringIds.porting_gv_pending_state_pending));
                } else if (item.getPortStatus() == 2) {
                    icons.add(DrawableRes.icon_gv_failed);
                    //fail
                    holder.dateText.setText(activity.getString(StringIds.porting_gv_pending_state)+activity.getString(StringIds.porting_gv_pending_state_fail));
                    holder.dateText.setTextColor(activity.getResources().getColor(ColorRes.red));
                }
            }
        }
        // The run icon is the fallback so every row shows at least one icon.
        if (icons.size() == 0) {
        	icons.add(DrawableRes.icon_phonenumber_run);
        }
        for (int iconid : icons) {
        	addIcon(holder, iconid);
        }
        return convertView;
    }
    
    /**
     * Each call adds a new ImageView sized and margined by the scaled constants; getView clears
     * the layout first, so icons do not pile up on recycled rows.
     */
    public final void addIcon(GaldeRiaViewHolder holder, int icon) {
		ImageView imageView = new ImageView(activity);
		imageView.setImageResource(icon);
		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams((int)(ICON_PHONENUMBER_WIDTH *CallConfig.ratio), (int)(ICON_PHONENUMBER_HEIGHT * CallConfig.ratio));
		iconLayoutParams.setMargins(0, (int)(ICON_PHONENUMBER_TOP * CallConfig.ratio), 0, (int)(ICON_PHONENUMBER_BOTTOM * CallConfig.ratio));
		holder.iconLayout.addView(imageView, iconLayoutParams);
	}
    
    public static class GaldeRiaViewHolder {
        public LinearLayout iconLayout;
        public TextView nameText;
        public TextView primaryTag;
        public TextView phoneNumText;
        public LinearLayout expiredLayout;
        public TextView expiredText;
        public TextView rightDateText;
        public TextView dateText;
    }

}
