package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.lorvilor.LorviLorManager;

/**
 * The offer wall screen: the offers the user can complete for credits. Opening it refreshes the
 * cached offers; its layout and list come with the earn-credits screens.
 */
public class LorvilorActivity extends DTActivity {

    public static void startLorviLor(Activity from) {
        if (from == null) {
            return;
        }
        from.startActivity(new Intent(from, LorvilorActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LorviLorManager.getInstance().refreshOfferCache();
    }
}
