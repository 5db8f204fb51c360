/*
 * Shows the phone-number feedback screen, whose continue button finishes the host activity when
 * one is still attached.
 */
package me.elrania.app.im.view.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.resources.IdRes;
import app.resources.LayoutRes2;

public class ElraniaPhoneNumberFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes2.elrania_phonenumber_fragment, container, false);
        Button confirmButton = view.findViewById(IdRes.btn_continue);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if(activity != null) {
                    activity.finish();
                }
            }
        });
        return view;
    }
}
