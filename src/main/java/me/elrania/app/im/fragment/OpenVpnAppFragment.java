/*
 * Shows a page that prompts the user to open an installed VPN app, whose package name comes in the
 * fragment arguments. onCreate reads the package name, onCreateView inflates the page and logs a
 * show event, and setupView finishes the host activity if the name is null or empty. Clicking the
 * open button checks whether the package is installed and whether a VPN interface is already up,
 * then either shows a dialog or launches the app. onResume loads the page image after a short
 * delay.
 */
package me.elrania.app.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.util.DialogUtil;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;

/**
 * A simple {@link Fragment} subclass.
 */
public class OpenVpnAppFragment extends Fragment implements View.OnClickListener {
    /**
     * Package name read from the "param1" argument in onCreate; every action on this page needs it
     * to be non-empty.
     */
    public String vpnPackageName ;
    public View rootView;

    /**
     * Stays null until the delayed task in onResume has run, so it also marks whether the image
     * has been set.
     */
    public ImageView imageView;

    public OpenVpnAppFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param vpnPackageName package name of the VPN app; the activity finishes if it is empty.
     * @param vpnName name of the VPN app, not used by this fragment.
     * @return A new instance of fragment OpenVpnAppFragment.
     */
    public static OpenVpnAppFragment newInstance(String vpnPackageName, String vpnName) {
        OpenVpnAppFragment fragment = new OpenVpnAppFragment();
        Bundle args = new Bundle();
        // Keys "param1" and "param2" must match the ones read back in onCreate.
        args.putString("param1", vpnPackageName);
        args.putString("param2", vpnName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            vpnPackageName = getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(LayoutRes2.fragment_open_vpn_app, container, false);
        setupView(rootView);
        AnalyticsLogger.getInstance().logEventFull("VPNTipV2", "show_open_vpn_page", null, 0L);
        return rootView;
    }

    public final void setupView(View rootView) {
        // Without a package name there is nothing to open, so the host activity is finished and
        // the open button never gets a listener.
        if(vpnPackageName==null || vpnPackageName.isEmpty()){
            getActivity().finish();
            return;
        }
        String agreeString = getString(StringIds.vpn_tip_first_step2);
        TextView passwordAgee = (TextView)rootView.findViewById(IdRes.tv_vpn_open);
        passwordAgee.setText(Html.fromHtml(agreeString));
        rootView.findViewById(IdRes.btn_open).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == IdRes.btn_open){
            if(vpnPackageName==null || vpnPackageName.isEmpty()){
                return;
            }
            if (DtUtil.isPackageInstalled(vpnPackageName, getActivity())) {
                // If a VPN interface is already active there is nothing to open, so the user sees
                // the connected dialog instead of an app launch.
                if(DtUtil.checkVPNConnectionByNetworkInterface()){//has opened
                    AnalyticsLogger.getInstance().logEventFull("VPNTipV2", "open_vpn_has_opened", null, 0L);
                    DialogUtil.showVpnConnectedDialog(getActivity());
                }else{
                    AnalyticsLogger.getInstance().logEventFull("VPNTipV2", "click_open_vpn_app_in_open_page", AppInfo.getInstance().getAccountId(), 0L);
                    // getLaunchIntentForPackage returns null for a package with no launcher
                    // activity, and in that case nothing starts.
                    Intent it = getActivity().getPackageManager().getLaunchIntentForPackage(vpnPackageName);
                    if (it != null) {
                        startActivity(it);
                    }
                }
            } else {
                AnalyticsLogger.getInstance().logEventFull("VPNTipV2", "open_vpn_not_installed", null, 0L);
                DialogUtil.showVpnNotInstalledDialog(getActivity());
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if(imageView ==null){
            // The image is set 50 ms after resume instead of right away; after the task has run,
            // imageView is non-null and later resumes skip this step.
            DTApplication.getInstance().postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    imageView = (ImageView)rootView.findViewById(IdRes.iv_image);
                    imageView.setImageResource(DrawableRes.img_open_vpn);
                }
            },50L);
        }
    }
}
