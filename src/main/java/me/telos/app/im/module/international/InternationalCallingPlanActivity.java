/*
 * Shows the user's international calling plans in a list, with purchasable plans grouped by
 * country in a footer below it. Owned plans are read from PlanDao on a worker thread and reach the
 * list through handler message 2. Purchasable plans are built first from a cache, then again
 * whenever event 901 delivers a PlanGroupResponse. Event 1102 answers the private-number-list
 * request sent in loadData and onRestart, and schedules a reload of owned plans half a second
 * later. setupViews must run before loadData, because the loading and result paths use the views
 * it finds.
 */
package me.telos.app.im.module.international;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.calling.adapter.InternationalPlanAdapter;
import app.telos.numberlist.model.PlanGroupResponse;
import app.telos.plan.PhonePlanManager;
import app.telos.plan.PlanDao;
import app.telos.plan.PlanUtils;
import telos.plan.view.InternationalPlanView;
import app.analytics.AnalyticsLogger;
import app.core.ChatEventDispatcher;
import app.core.ResponseCallback;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.telos.model.InternationalPlan;
import me.elrania.app.im.tp.TpClient;
import me.telos.app.im.config.base.BaseTelosActivity;

public class InternationalCallingPlanActivity extends BaseTelosActivity implements ResponseCallback, InternationalPlanView.Callback2 {


    /**
     * Owned plans from the last loadPlans; written on a worker thread and read on the main thread
     * only after message 2 is handled.
     */
    public ArrayList<InternationalPlan> plans;
    public LayoutInflater inflater;

    public ListView planListView;

    public View headerView;
    public View purchaseView;

    public LinearLayout purchaseLayout;
    public View loadingView;
    public View dividerLayout;
    public View chooseNewHint;
    /**
     * One view per country in the purchase footer, rebuilt by buildPlanViews; each view's index
     * equals its position in this list.
     */
    public ArrayList<InternationalPlanView> planViews;
    public InternationalPlanAdapter adapter;

    /**
     * Runs on the activity's thread: message 1 rereads owned plans from PlanDao, and message 2
     * pushes the stored plans into the list.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    //新号码列表更新以后，重新load已有套餐列表
                    reloadPlans();
                    break;
                case 2:
                    showPlans(getPlans());
                    break;
            }
            return false;
        }
    });

    private void reloadPlans() {
        loadPlans();
    }

    private ArrayList<InternationalPlan> getPlans() {
        return plans;
    }

    private ArrayList<InternationalPlan> setPlans(ArrayList<InternationalPlan> plans) {
        this.plans = plans;
        return plans;
    }

    private void showPlans(ArrayList<InternationalPlan> plans) {
        updatePlanList(plans);
    }

    private Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_international_plan);
        AnalyticsLogger.getInstance().logEvent("international_plan", "international_plan_enter_page");
        // Listeners are registered before loadData so that the responses to its requests are
        // delivered here.
        ChatEventDispatcher.getInstance().registerListener(901, this);
        ChatEventDispatcher.getInstance().registerListener(1102, this);
        setupViews();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatEventDispatcher.getInstance().unregisterListener(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Requesting the private number list again leads, through event 1102, to a fresh read of
        // owned plans when the activity comes back to the foreground.
        ChatEventDispatcher.getInstance().registerListener(1102, this);

        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
    }

    @Override
    public void onResultReceived(int eventType, Object result) {
        switch (eventType) {
            case 1102: {
                // The 500 ms delay runs reloadPlans on the handler's thread through message 1,
                // rather than reading plans inside this callback.
                getHandler().sendEmptyMessageDelayed(1, 500);
                break;
            }

            case 901: {
                // Replaces the current purchase views with the countries and plans in the
                // response.
                PlanGroupResponse planGroupResponse = (PlanGroupResponse)result;
                buildPlanViews(planGroupResponse.plansByCountry);
                break;
            }
        }
    }

    @Override
    public void onErrorReceived(int errorType, Object result) {

    }


    public final void setupViews() {
        initViews();
        setTitleResource(StringIds.telos_international_calling_plans, null);
        inflater = LayoutInflater.from(this);
        planListView = findViewById(IdRes.international_plan_current_list);
        // The header is inflated once but attached only while owned plans exist; see
        // updatePlanList.
        headerView = inflater.inflate(LayoutRes2.activity_international_plan_head, null);
        purchaseView = inflater.inflate(LayoutRes2.activity_international_plan_purchase_layout, null);
        purchaseLayout = purchaseView.findViewById(IdRes.activity_international_plan_purchase_layout);
        loadingView = purchaseView.findViewById(IdRes.activity_international_plan_loading);
        dividerLayout = purchaseView.findViewById(IdRes.activity_international_plan_divider_layout);
        chooseNewHint = purchaseView.findViewById(IdRes.activity_international_plan_choose_new_hint);
        // The purchase footer stays attached at all times, so purchasable plans show even with no
        // owned plans. It is added here, before updatePlanList first sets the adapter.
        planListView.addFooterView(purchaseView);
    }

    public final void loadData() {
        loadPlans();
        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());

        // Cached purchasable plans render at once, so the footer is filled before any server reply
        // arrives.
        Map<String, List<InternationalPlan>> plans = PlanUtils.getCachedInternationalPlans();
        buildPlanViews(plans);
        requestPlanInfo();
    }

    public final void loadPlans() {
        new Thread() {
            @Override
            public void run() {
                setPlans(PlanDao.getInternationalPlans());
                getHandler().sendEmptyMessage(2);
            }
        }.start();
    }

    public final void updatePlanList(ArrayList<InternationalPlan> plans) {
        // Locks the class object, which is the same lock onExpanded takes.
        synchronized (InternationalCallingPlanActivity.class) {
            int count = planListView.getHeaderViewsCount();
            // With no owned plans the header is dropped and the choose-new hint is shown. The
            // header count check stops the header from being added twice or removed when absent.
            // Example: a first load of 2 plans finds count 0 and adds the header; a later empty
            // load finds count 1 and removes it.
            if (plans == null || plans.size() == 0) {
                if (count > 0) {
                    planListView.removeHeaderView(headerView);
                }
                dividerLayout.setVisibility(View.GONE);
                chooseNewHint.setVisibility(View.VISIBLE);
            } else {
                if (count == 0) {
                    planListView.addHeaderView(headerView);
                }
                dividerLayout.setVisibility(View.VISIBLE);
                chooseNewHint.setVisibility(View.GONE);
            }
            // The adapter is created on the first load only; later loads just hand it the new
            // list.
            if (adapter == null) {
                adapter = new InternationalPlanAdapter(this, plans);
                planListView.setAdapter(adapter);
            } else {
                adapter.updatePlans(plans);
            }
        }
    }

    public final void requestPlanInfo() {
        PhonePlanManager.sendUpdatePhoneRequest(null, 302, -1);
    }

    public final void buildPlanViews(Map<String, List<InternationalPlan>> plansByCountry) {
        // A null map returns early, which leaves the loading indicator visible and the existing
        // views in place.
        if (plansByCountry == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        purchaseLayout.removeAllViews();
        planViews = new ArrayList<>();
        // Views follow the map's key iteration order, and each takes its position as its index;
        // three countries get the indexes 0, 1 and 2.
        for (String country : plansByCountry.keySet()) {
            InternationalPlanView planView = InternationalPlanView.create(this, country, plansByCountry.get(country), this);
            planView.setIndex(planViews.size());
            planViews.add(planView);
            purchaseLayout.addView(planView);
        }
    }

    @Override
    public void onExpanded() {
        synchronized (InternationalCallingPlanActivity.class) {
            // Collapses every country view in the footer, under the same lock as updatePlanList.
            for (InternationalPlanView planView : planViews) {
                planView.collapse();
            }
        }
    }

    @Override
    public void onIndexSelected(int index) {
        // Only selecting the last country refreshes the owned-plan list; with three views, only
        // index 2 calls notifyDataSetChanged.
        if (planViews != null && index == planViews.size() - 1) {
            adapter.notifyDataSetChanged();
        }
    }
}
