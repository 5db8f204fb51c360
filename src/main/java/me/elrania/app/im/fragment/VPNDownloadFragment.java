/*
 * Shows a page that sends the user to the Play Store to install a VPN app whose package name and
 * display name arrive in the fragment arguments. setupView finishes the host activity if either is
 * null or empty, and otherwise wires up the download button. On click the fragment logs the event,
 * then either opens the store listing or, if the app is already installed, asks in a yes/no dialog
 * whether to open it. onResume sets the page image after a 50 ms delay.
 */
package me.elrania.app.im.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.dialog2.CustomDialog;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;

/**
 * A simple {@link Fragment} subclass.
 */
public class VPNDownloadFragment extends Fragment implements View.OnClickListener {
    public String vpnPackageName ;
    /**
     * Read from "param2" in onCreate; setupView requires it to be non-empty.
     */
    public String vpnName;
    public View rootView;
    public ImageView iconView;

    public VPNDownloadFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param vpnPackageName package name of the VPN app; the activity finishes if it is empty.
     * @param vpnName name of the VPN app; the activity finishes if it is empty.
     * @return A new instance of fragment VPNDownloadFragment.
     */
    public static VPNDownloadFragment newInstance(String vpnPackageName, String vpnName) {
        VPNDownloadFragment fragment = new VPNDownloadFragment();
        Bundle args = new Bundle();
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
            vpnName = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(LayoutRes2.fragment_vpndownload, container, false);
        setupView(rootView);
        AnalyticsLogger.getInstance().logEventFull("VPNTipV2", "show_download_page", null, 0L);
        return rootView;
    }

    public final void setupView(View rootView) {
        // If either name is missing, the host activity ends before the download button gets a
        // listener, so onClick can never run with an empty package.
        if(vpnPackageName==null || vpnPackageName.isEmpty()){
            getActivity().finish();
            return;
        }
        if(vpnName==null || vpnName.isEmpty()){
            getActivity().finish();
            return;
        }
        rootView.findViewById(IdRes.btn_download).setOnClickListener(this);
    }
    /**
     * The yes button launches the installed app through its launcher intent, which is null for a
     * package without a launcher activity; the no button only dismisses the dialog.
     */
    public final void showInstalledDialog() {
        CustomDialog.createWithNoteAndTwoButtons(getActivity(), getString(StringIds.warning), getString(StringIds.vpn_has_installed), null, getString(StringIds.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, getString(StringIds.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsLogger.getInstance().logEventFull("VPNTipV2", "open_vpn_in_download_page", AppInfo.getInstance().getAccountId(), 0L);
                Intent it = getActivity().getPackageManager().getLaunchIntentForPackage(vpnPackageName);
                if (it != null) {
                    startActivity(it);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == IdRes.btn_download){
            AnalyticsLogger.getInstance().logEventFull("VPNTipV2", "click_download_vpn_app", AppInfo.getInstance().getAccountId(), 0L);
            // If the package is already installed, the download turns into an offer to open the
            // app instead of going to the store.
            if (DtUtil.isPackageInstalled(vpnPackageName, getActivity())) {
                showInstalledDialog();
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + vpnPackageName)));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + vpnPackageName)));
                }
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if(iconView ==null){
            // The 50 ms delay puts off setting the download illustration until after resume; the
            // task looks up iv_image in rootView when it runs.
            DTApplication.getInstance().postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = (ImageView)rootView.findViewById(IdRes.iv_image);
                    imageView.setImageResource(DrawableRes.img_download_vpn);
                }
            },50L);
        }
    }
}
