package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import app.lorvilor.LorviLorManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.ui.adapter.LorviLorAdapter;
import me.elrania.app.im.lorvilor.DTLorviLorObject;

/**
 * The offer wall screen: the offers the user can complete for credits, as LorviLorManager keeps
 * them, in the offer wall layout and list; its empty state while there are none. Opening it
 * refreshes the cached offers; the list follows when they arrive. A tap on a row opens the offer
 * and records the click, as the banner offers do.
 */
public class LorvilorActivity extends DTActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public ListView offerList;
    public LinearLayout noDataLayout;
    public LorviLorAdapter adapter;

    public static void startLorviLor(Activity from) {
        if (from == null) {
            return;
        }
        from.startActivity(new Intent(from, LorvilorActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_lorvilor);
        findViewById(IdRes.offer_wall_back).setOnClickListener(this);
        offerList = (ListView) findViewById(IdRes.offer_wall_list);
        noDataLayout = (LinearLayout) findViewById(IdRes.offer_wall_no_data);
        offerList.setOnItemClickListener(this);
        showOffers();
        LorviLorManager.getInstance().refreshOfferCache();
        LorviLorManager.getInstance().runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    showOffers();
                }
            }
        });
    }

    /** The cached offers in the list, or the empty state when there are none. */
    public void showOffers() {
        ArrayList<DTLorviLorObject> offers = LorviLorManager.getInstance().getCachedOffers();
        boolean none = offers.isEmpty();
        noDataLayout.setVisibility(none ? View.VISIBLE : View.GONE);
        offerList.setVisibility(none ? View.GONE : View.VISIBLE);
        if (adapter == null) {
            adapter = new LorviLorAdapter(this, offerList, offers);
            offerList.setAdapter(adapter);
        } else {
            adapter.updateOffers(offers);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof DTLorviLorObject) {
            LorviLorManager.getInstance().recordClickedOffer((DTLorviLorObject) item);
            LorviLorManager.getInstance().openClickedOffer(this, (DTLorviLorObject) item);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.offer_wall_back) {
            finish();
        }
    }
}
