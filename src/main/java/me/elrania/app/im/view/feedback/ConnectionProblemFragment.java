/*
 * Shows connection-problem advice with two actions: the continue button closes the host activity,
 * and the restart text calls DtUtil.exit.
 */
package me.elrania.app.im.view.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.resources.IdRes;
import app.resources.LayoutRes2;

import me.elrania.app.im.util.DtUtil;

public class ConnectionProblemFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes2.fragment_connection_problem, container, false);
        bindClickListeners(view);
        return view;
    }

    /**
     * Both views use this fragment as their listener, so onClick tells them apart by view id.
     */
    public final void bindClickListeners(View view) {
        Button confirmButton = view.findViewById(IdRes.btn_continue);
        TextView restartView = view.findViewById(IdRes.tv_restart);
        confirmButton.setOnClickListener(this);
        restartView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == IdRes.btn_continue) {
            // getActivity may be null after detach, and the click is then ignored.
            Activity activity = getActivity();
            if(activity != null) {
                activity.finish();
            }
        } else if(id == IdRes.tv_restart) {
            DtUtil.exit();
        }
    }
}
