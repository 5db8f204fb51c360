/*
 * Combines a contact picker search field, a sectioned contact list, an alphabetical side bar and
 * empty or no-permission panels into one view, with every child bound from one inflated layout in
 * initViews. A row tap goes first to an optional outside listener, then adds or removes that row's
 * contact in the picker. Side bar touches scroll the list to the matching section. The adapter
 * comes from setAdapter and must be set before refreshSideBar or any row tap. Contact loading runs
 * on TaskExecutor threads and returns through handler, ending with resetPendingContacts and a call
 * to onDone on the hosting Context.
 */
package me.elrania.app.im.view;

import android.Manifest;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;

import kotlin.Unit;

import app.ui.adapter.ContactSectionAdapter2;
import app.ui.adapter.GroupAddSystemAdapter;
import app.ui.adapter.SectionAdapter;
import app.core.ContactDataMgr;
import app.permission.PermissionHelper;
import app.util.TaskExecutor;
import app.ui.guide.Callback2;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.callhistory.db.DBContactManager;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.dialog.requestcontact.ContactsScene;
import me.elrania.app.im.dialog.requestcontact.RequestContactsUtilKt;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.view.contactpicker.ContactPickerView;

/**
 * 有搜索框可以选择从通讯录中选择联系人的view
 */

public class ContactsSelectView extends FrameLayout {
    /**
     * Created on the first selection tip and then reused, so later taps update its text instead of
     * stacking new toasts; cancelled in onDetachedFromWindow.
     */
    public Toast tipToast;
    public TextView searchTipView;
    public ContactPickerView contactPicker;
    public ListView listView;
    public ImageView noResultImage;
    public NewContactsSideBar sideBar;
    public TextView sideBarPopText;
    public TextView searchNullView;
    public TextView inviteNoContactsView;
    public View noResultLayout;
    public ProgressBar progressBar;
    public View permissionView;
    public ImageView noAccessImage;

    public View inviteButton;
    public TextView inviteSearchInfo;
    public String[] catalogs;
    /**
     * Set only by updateSideBar, it records whether the list qualified for an index;
     * setSideBarVisibility will not show the bar while it is false.
     */
    public boolean sideBarVisible;
    /**
     * On by default; when false, selecting a header row adds the contact without the count toast.
     */
    public boolean showSelectTip = true;
    /**
     * Created at the end of initViews, so it posts to the Looper of the thread that built the
     * view; background loading tasks return to that thread through it.
     */
    public Handler handler;
    /**
     * Optional outside listener, called before the built-in add or remove logic on every row
     * click.
     */
    public AdapterView.OnItemClickListener itemClickListener;
    public OnSizeChangedListener sizeChangedListener;
    public ContactSectionAdapter2 adapter;
    /**
     * Maps a touched index letter to a list row: "DT" jumps to the top, "✩" jumps to pos, and any
     * other letter looks up its section by first character. For a GroupAddSystemAdapter, pos is
     * the divider index, but it falls back to 0 when that index equals the item count; e.g.
     * divider 5 with 12 items selects row 5, while divider 12 with 12 items selects row 0.
     */
    public NewContactsSideBar.OnTouchingLetterChangedListener sideBarTouchListener = new NewContactsSideBar.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String s) {
            int pos = 0;
            if (adapter instanceof GroupAddSystemAdapter) {
                pos = ((GroupAddSystemAdapter) adapter).getDividerIndex();
                if (pos == adapter.getCount()) {
                    pos = 0;
                }
            }

            if (adapter != null) {
                if (s.equals("DT")) {
                    listView.setSelection(0);
                    return;
                }
                if (s.equals("✩")) {
                    listView.setSelection(0 + pos);
                    return;
                }

                // The char is widened to its code and used as the section key; a result of -1
                // means no section starts with that letter, so the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        }
    };

    public ContactsSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ContactSectionAdapter2 getAdapter() {
        return adapter;
    }

    public int getInviteViewId() {
        return IdRes.invite_button;
    }

    public NewContactsSideBar getSideBar() {
        return sideBar;
    }

    public void addContact(String name, String dispalyValue) {
        contactPicker.addContact(name, dispalyValue);
    }

    /**
     * 显示联系人列表
     */
    public void showContactList() {
        // Hides the empty-state views and shows the list; unlike showEmptyState, it does not call
        // hideEmptyViews.
        noResultLayout.setVisibility(View.INVISIBLE);
        noResultImage.setVisibility(View.INVISIBLE);
        inviteNoContactsView.setVisibility(View.INVISIBLE);
        noResultLayout.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels any pending selection toast so it does not keep showing after the view leaves
        // the window.
        if (tipToast != null) {
            tipToast.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Posted through handler after a header-row add, so the picker refresh runs in a later
     * message-loop pass rather than inside the click callback.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            contactPicker.refresh();
        }
    };
    public AdapterView.OnItemClickListener itemClickHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
            // Header rows add the contact to the picker. Every other row removes the contact keyed
            // by the same item key.
            if (adapter.isHeaderPosition(position)) {
                contactPicker.addContact(adapter.getItemKey(position), adapter.getItemName(position));
                // The toast shows the current getSectionCount value and appears only when that
                // count is positive and showSelectTip is on.
                if (adapter.getSectionCount() > 0 && showSelectTip) {
                    if (tipToast == null) {
                        tipToast = Toast.makeText(
                                getContext(),
                                getContext().getString(
                                        StringIds.contact_selected_tip,
                                        adapter.getSectionCount()),
                                Toast.LENGTH_SHORT);
                        tipToast.show();
                    } else {
                        tipToast.setText(getContext().getString(
                                StringIds.contact_selected_tip,
                                adapter.getSectionCount()));
                        tipToast.show();
                    }
                }
                handler.post(refreshRunnable);
            } else {
                contactPicker.removeContact(adapter.getItemKey(position));
            }
        }
    };

    /**
     * 监听大小改变的listener
     */
    public interface OnSizeChangedListener {
        /**
         * Receives the same four sizes given to onSizeChanged, after the superclass has handled
         * them.
         */
        void onResize(int w, int h, int oldW, int oldH);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        if (sizeChangedListener != null) {
            sizeChangedListener.onResize(w, h, oldW, oldH);
        }
    }

    /**
     * 初始化没有读取通讯录权限时的view
     */
    public final void initPermissionView() {
        // Wires the enable-contacts link inside the permission panel. A tap runs the contacts
        // guide for the Invite scene, and only if the guide reports success does it ask
        // XXPermissions for read and write contacts. onGranted starts loading without checking the
        // all flag.
        TextView enableContactText = permissionView.findViewById(IdRes.id_contact_openpermission);
        enableContactText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        enableContactText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestContactsUtilKt.requestContactsGuide(ContactsScene.Invite, new kotlin.jvm.functions.Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean success) {
                        if (success) {
                            XXPermissions permissionRequest = XXPermissions.with(permissionView.getContext());
                            permissionRequest.permission(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
                            permissionRequest.request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> list, boolean all) {
                                    startLoadingContacts();
                                }
                            });
                        }
                        return null;
                    }
                });
            }
        });

        // The panel is shown only while READ_CONTACTS is missing; otherwise its visibility stays
        // as inflated. The no-contacts invite text is hidden so the two messages do not start out
        // showing together.
        if (!PermissionHelper.hasPermissions(Manifest.permission.READ_CONTACTS)) {
            inviteNoContactsView.setVisibility(View.GONE);
            permissionView.setVisibility(View.VISIBLE);
        }
    }

    public final void initViews(Context context) {
        // Inflation must come first, since every findViewById below reads from the inflated
        // children; initPermissionView in turn needs permissionView and inviteNoContactsView
        // already bound.
        LayoutInflater.from(context).inflate(LayoutRes2.contacts_select_view, this);
        this.searchTipView = findViewById(IdRes.contact_pick_input_to_tv);
        this.contactPicker = findViewById(IdRes.view_contact_picker);
        this.listView = findViewById(IdRes.listview);
        this.sideBar = findViewById(IdRes.v_sidebar);
        this.sideBarPopText = findViewById(IdRes.tv_side_text_pop);
        this.searchNullView = findViewById(IdRes.tv_search_null);
        this.noResultImage = findViewById(IdRes.invite_no_result_image);
        this.noAccessImage = findViewById(IdRes.iv_no_access);
        this.inviteNoContactsView = findViewById(IdRes.invite_no_contacts);
        this.inviteButton = findViewById(IdRes.invite_button);
        this.inviteSearchInfo = findViewById(IdRes.invite_search_info);
        this.noResultLayout = findViewById(IdRes.ll_no_result);
        this.progressBar = findViewById(IdRes.contact_select_permission_prgressbar);
        this.permissionView = findViewById(IdRes.v_content_select_permission);

        sideBar.setTextView(sideBarPopText);
        sideBar.setOnTouchingLetterChangedListener(sideBarTouchListener);
        listView.setOnItemClickListener(itemClickHandler);
        initPermissionView();
        handler = new Handler();
    }

    /**
     * 读取联系人缓存
     */
    public final void loadContacts() {
        // An executor task hides the permission panel and shows the progress bar, then a second
        // task calls runSyncOnce and reads the in-memory compose list. The result is posted to
        // handler, which passes it to ContactDataMgr.resetPendingContacts and then calls onDone,
        // so the hosting Context must implement Callback2 or the cast fails.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                permissionView.setVisibility(View.GONE);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        DTApplication.getInstance().runSyncOnce();
                        final ArrayList contacts = DBContactManager.loadSmsComposeListFromMemory();
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                ContactDataMgr.getInstance().resetPendingContacts(contacts);
                                ((Callback2) getContext()).onDone();
                            }
                        });
                    }
                });

            }
        });

    }

    public void enableEmailFilter() {
        contactPicker.setmFilterEmail(true);
    }

    public void setAdapter(ContactSectionAdapter2 adapter) {
        // Stored before being handed to the list, since row clicks, side bar jumps and
        // refreshSideBar all read this field.
        this.adapter = adapter;
        listView.setAdapter(this.adapter);
    }

    public void setAutoAddEnable(boolean enable) {
        contactPicker.setAutoAddEnable(enable);
    }

    /**
     * 设置邀请朋友的提示语
     */
    public void setInviteText(String text) {
        inviteSearchInfo.setText(text);
    }

    public void setInviteViewClickListener(OnClickListener l) {
        inviteButton.setOnClickListener(l);
    }

    public void setInviteViewVisibility(int visibility) {
        inviteButton.setVisibility(visibility);
    }

    /**
     * 设置显示/不显示没有搜索结果时整个区域的布局
     */
    public void setNoResultVisibility(int visibility) {
        // Applies the given visibility to the no-result layout, the search-null text and the
        // image, always hides the invite text, and gives the list the opposite state: VISIBLE
        // hides the list, while INVISIBLE or GONE both show it. hideEmptyViews runs last, so a
        // visible no-access image still takes priority.
        noResultLayout.setVisibility(visibility);
        searchNullView.setVisibility(visibility);
        noResultImage.setVisibility(visibility);
        inviteNoContactsView.setVisibility(View.GONE);

        if (visibility == View.VISIBLE) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }

        hideEmptyViews();
    }

    public void setOnContactAddListener(ContactPickerView.ContactAddListener listener) {
        contactPicker.setOnContactAddListener(listener);
    }

    public void setOnContactDelListener(ContactPickerView.ContactDelListener listener) {
        contactPicker.setOnContactDelListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener lis) {
        itemClickListener = lis;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }

    public void setSearchBarHint(String hint) {
        contactPicker.setHint(hint);
    }

    public void setSearchBarTip(String tip) {
        searchTipView.setText(tip);
    }

    public void setSearchBarTipVisibility(int visibility) {
        searchTipView.setVisibility(visibility);
    }

    public void setShowSelectTip(boolean show) {
        showSelectTip = show;
    }

    public void setSideBarVisibility(int visibility) {
        // VISIBLE is honoured only if the last updateSideBar found the list indexable, while
        // hiding always applies; e.g. after a 10-row list, setSideBarVisibility(VISIBLE) leaves
        // the bar hidden.
        if (visibility == View.VISIBLE) {
            if (sideBarVisible) {
                sideBar.setVisibility(visibility);
            }
        } else {
            sideBar.setVisibility(visibility);
        }
    }

    public void setTextWatcher(ContactPickerView.PickerTextWatcher textWatcher) {
        contactPicker.setPickerTextWatcher(textWatcher);
    }

    public void refreshSideBar() {
        updateSideBar(adapter, sideBar, catalogs);
    }

    public void updateSideBar(SectionAdapter mAdapter, NewContactsSideBar sideBar, String[] strCatalogs) {
        // Shows the index only for lists of 20 or more rows whose catalog gives a
        // getIndexBarNumber of at least 3; e.g. 25 rows scoring 2 hides it, and 19 rows hides it
        // without computing a catalog.
        if (mAdapter.getCount() >= 20) {
            strCatalogs = DtUtil.getCatalogForSideBar(mAdapter);
            sideBar.setCatalogs(strCatalogs);
            if (DtUtil.getIndexBarNumber(strCatalogs) >= 3) {
                sideBar.setVisibility(View.VISIBLE);
                sideBarVisible = true;
            } else {
                sideBar.setVisibility(View.GONE);
                sideBarVisible = false;
            }
        } else {
            sideBar.setVisibility(View.GONE);
            sideBarVisible = false;
        }

    }

    /**
     * 没有联系人时显示
     */
    public void showEmptyState() {
        // Shows the no-contacts state, with the result layout, image and invite text visible and
        // the search-null text and list gone; hideEmptyViews then hides the image and texts again
        // if the no-access image is showing.
        noResultLayout.setVisibility(View.VISIBLE);
        noResultImage.setVisibility(View.VISIBLE);
        inviteNoContactsView.setVisibility(View.VISIBLE);
        noResultLayout.setVisibility(View.VISIBLE);
        searchNullView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        hideEmptyViews();
    }

    public final void startLoadingContacts() {
        // Switches to the loading state on the caller's thread, runs runSyncOnce on an executor,
        // then posts loadContacts back through handler; loadContacts schedules its own executor
        // tasks and calls runSyncOnce once more.
        permissionView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        inviteNoContactsView.setVisibility(View.GONE);
        searchNullView.setVisibility(View.GONE);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DTApplication.getInstance().runSyncOnce();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        loadContacts();

                    }
                });
            }
        });
    }

    /**
     * 没有权限的图片显示时，隐藏其他空结果的view
     */
    public final void hideEmptyViews() {
        // The no-access image takes priority over the other empty-state views; the null check
        // covers a null result from findViewById.
        if (noAccessImage != null && noAccessImage.getVisibility() == View.VISIBLE) {
            noResultImage.setVisibility(View.GONE);
            searchNullView.setVisibility(View.GONE);
            inviteNoContactsView.setVisibility(View.GONE);
        }
    }
}
