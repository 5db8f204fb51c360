package me.elrania.app.im.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsLogger;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.util.DialogUtil;

import me.elrania.app.im.activity.LorvilorActivity;
import me.elrania.app.im.util.DtUtil;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EarnCreditsByVpnFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EarnCreditsByVpnFragment extends Fragment implements View.OnClickListener {
    /**
     * The key is "param1" but it carries the VPN package name. newInstance and onCreate must use
     * the same key.
     */
    private static final String VPN_PKG_NAME = "param1";
    private static final String PARAM2 = "param2";

    public String vpnPackageName;


    public EarnCreditsByVpnFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param vpnPackageName package name of the VPN app.
     * @param vpnName name of the VPN app.
     * @return A new instance of fragment EarnCreditsByVpnFragment.
     */
    public static EarnCreditsByVpnFragment newInstance(String vpnPackageName, String vpnName) {
        // vpnPackageName ends up in the field of that name. vpnName is stored, but onCreate reads it without keeping
        // it.
        EarnCreditsByVpnFragment fragment = new EarnCreditsByVpnFragment();
        Bundle args = new Bundle();
        args.putString(VPN_PKG_NAME, vpnPackageName);
        args.putString(PARAM2, vpnName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutRes2.fragment_earn_credits_by_vpn, container, false);

        // Both buttons are dispatched by view id in onClick.
        view.findViewById(IdRes.ib_close).setOnClickListener(this);
        view.findViewById(IdRes.btn_more_credits).setOnClickListener(this);
        AnalyticsLogger.getInstance().logEventFull("VPNTipV2", "show_earn_credits_page", null, 0L);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.btn_more_credits) {
            // Checks run in order, installed first, then connected. Only when both pass is the
            // offer wall opened, and each outcome logs its own event first.
            if (!DtUtil.isPackageInstalled(vpnPackageName, getActivity())) {
                AnalyticsLogger.getInstance().logEventFull("VPNTipV2", "show_not_installed_in_earn_more", null, 0L);
                DialogUtil.showVpnNotInstalledDialog(getActivity());
            } else if (!DtUtil.checkVPNConnectionByNetworkInterface()) {
                AnalyticsLogger.getInstance().logEventFull("VPNTipV2", "show_not_connected", null, 0L);
                DialogUtil.showVpnNotConnectedDialog(getActivity());
            } else {
                AnalyticsLogger.getInstance().logEventFull("VPNTipV2", "click_earn_more_btn", null, 0L);
                LorvilorActivity.startLorviLor(getActivity());
                // The host activity is finished right after the offer wall starts, so back does
                // not return here.
                getActivity().finish();
            }
        } else if (v.getId() == IdRes.ib_close) {
            // Closing also leads to the offer wall rather than just leaving the page.
            AnalyticsLogger.getInstance().logEventFull("VPNTipV2", "click_close_page_btn", null, 0L);
            LorvilorActivity.startLorviLor(getActivity());
            getActivity().finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, vpnPackageName stays null and is passed as such to the installed
        // check.
        if (getArguments() != null) {
            vpnPackageName = getArguments().getString(VPN_PKG_NAME);
            getArguments().getString(PARAM2);
        }

    }


}
