/*
 * Offers a VPN as a way to earn credits and changes its continue action by whether a VPN is
 * already installed. onCreate wires the close, more-info and continue views to onClick, sizes the
 * window on narrow screens and records vpnInstalled. onClick then reads that flag to choose an
 * analytics event and to route continue either to the VPN settings or to SetVPNActivity.
 */
package app.dialog2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.resources.AppResources;

import me.elrania.app.im.activity.SetVPNActivity;
import me.elrania.app.im.activity.WebViewActivity;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.VPNChecker;

public class VpnCreditDialog extends BaseDialog implements View.OnClickListener {

  /**
   * Passed to SetVPNActivity under the ISOCC extra.
   */
  public String isoCountryCode;

  /**
   * False until onCreate queries VPNChecker.
   */
  public boolean vpnInstalled;

  public VpnCreditDialog(Context context, String isoCountryCode) {
    super(context, AppResources.StyleRes.dialog_new);

    this.isoCountryCode = isoCountryCode;
  }

  public final void openDetailPage() {
    AnalyticsLogger.getInstance().logEventFull("VPNTipV2","click_show_detail_page_btn",null,0);
    Intent vpnIntent = new Intent(getContext(), SetVPNActivity.class);
    vpnIntent.putExtra("ISOCC", isoCountryCode);
    getContext().startActivity(vpnIntent);
    
    // Dismissal is posted to the main thread 500 ms later instead of right away, so the dialog
    // remains while the new activity starts.
    DTApplication.getInstance().postDelayedOnMain(new Runnable() {
      @Override
      public void run() {
        dismiss();
      }
    }, 500L);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == AppResources.IdRes.ib_close) {
      AnalyticsLogger.getInstance().logEventFull("VPNTipV2","click_close_earn_credit_dialog",null,0);
      dismiss();
    } else if (id == AppResources.IdRes.btn_more_info) {
      if(vpnInstalled) {
        AnalyticsLogger.getInstance().logEventFull("VPNTipV2","click_more_info_in_installed_dialog",null,0);
      } else {
        AnalyticsLogger.getInstance().logEventFull("VPNTipV2","click_show_more_info_btn",null,0);
      }
      // More info opens the URL from VPNChecker in a web view titled "VPN Info" and leaves this
      // dialog open.
      Intent intent = new Intent(getContext(), WebViewActivity.class);
      Bundle mBundle = new Bundle();
      mBundle.putString("title_text", "VPN Info");
      String url = VPNChecker.getInstance().getVpnUrl();
      mBundle.putString("URL", url);
      intent.putExtras(mBundle);
      getContext().startActivity(intent);
    } else if (id == AppResources.IdRes.btn_continue) {
      if(vpnInstalled) {
        openVpnSettings();
      } else {
        openDetailPage();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(AppResources.LayoutRes2.dialog_vpn_earn_credits);

    View cancel = findViewById(AppResources.IdRes.ib_close);
    View mMoreInfo = findViewById(AppResources.IdRes.btn_more_info);
    TextView mContinue = (TextView) findViewById(AppResources.IdRes.btn_continue);

    cancel.setOnClickListener(this);
    mMoreInfo.setOnClickListener(this);
    mContinue.setOnClickListener(this);
    
    // Only screens at most 480 px wide get a fixed width of 90 percent, so 480 px gives 432; wider
    // screens keep the layout's own width.
    int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
    int dialogWidth = (int) (screenWidth * 0.9);
    if (screenWidth <= 480) {
      getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    vpnInstalled = VPNChecker.getInstance().isVpnInstalled();
    // When a VPN is installed, the continue label becomes vpn_start and the content text is
    // replaced by vpn_dlg_title.
    if(vpnInstalled) {
      mContinue.setText(AppResources.StringIds.vpn_start);
      TextView content = (TextView) findViewById(AppResources.IdRes.tv_content);
      content.setText(getContext().getString(AppResources.StringIds.vpn_dlg_title));
    }
  }

  /**
   * Logs and dismisses right after handing off to VPNChecker, with no delay, unlike
   * openDetailPage.
   */
  public final void openVpnSettings() {
    VPNChecker.getInstance().openVpnSettings(getContext());
    AnalyticsLogger.getInstance().logEventFull("VPNTipV2","open_exist_vpn_setting_new",null,0);
    dismiss();
  }
}
