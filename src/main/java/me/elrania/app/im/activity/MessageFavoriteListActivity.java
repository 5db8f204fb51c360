/*
 * Shows the user's favorite messages in a list and lets them open, select, forward or remove them.
 * Loading is asynchronous: initAdapter asks FavoriteMessageManager to reload, and the FavoriteList
 * event handled on the main thread fills the adapter and switches between the list and the empty
 * view. An edit mode, held in editMode (0 or 1), makes taps toggle items in selectedMessages and
 * shows the bottom bar. Forwarding puts the chosen messages into ChatManager's message cache and
 * hands their keys to MessageForwardActivity, and that cache is cleared when this activity is
 * destroyed.
 */
package me.elrania.app.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.ui.adapter.FavoriteMessageAdapter;
import app.dialog2.CustomDialog;
import app.data.setting.FavoriteList;
import app.core.ChatManager;
import app.core.FavoriteMessageManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.DialogUtil;
import app.util.MessageTools;
import app.ui.guide.ListScrollUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import me.elrania.app.im.datatype.FavoriteMessage;
import me.elrania.app.im.view.drag.DragTopLayout;
import me.syvovik.app.im.datatype.message.DTMessage;

public class MessageFavoriteListActivity extends DTActivity implements View.OnClickListener {
    public View topView;
    public ListView favoriteList;
    public FavoriteMessageAdapter adapter;
    public View bottomView;
    /**
     * Selected items in tap order, kept in step with each item's isSelected flag by the click
     * listener and by clearSelection.
     */
    public ArrayList<FavoriteMessage> selectedMessages;
    /**
     * 0 means browsing and 1 means selecting; every change is passed on to the adapter through
     * setMode.
     */
    public int editMode;
    public DragTopLayout dragLayout;
    public Button editButton;
    public View emptyView;

    // In edit mode a tap toggles selection, otherwise it opens the message detail
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (editMode == 1) {
                FavoriteMessage item = (FavoriteMessage) adapter.getItem(position);
                // The flag is flipped and the list redrawn first, and then the selection list
                // follows the new flag, so a second tap on the same row takes the item out again.
                item.isSelected = !item.isSelected;
                adapter.notifyDataSetChanged();
                if (item.isSelected) {
                    selectedMessages.add(item);
                } else {
                    selectedMessages.remove(item);
                }
            } else {
                FavoriteMessage item = (FavoriteMessage) adapter.getItem(position);
                Intent intent = new Intent(MessageFavoriteListActivity.this, FavoriteMessageDetailActivity.class);
                // The detail screen gets the message as "msgId:senderId", so id 42 from sender 7
                // becomes "42:7".
                intent.putExtra("message", item.msg.getMsgId() + ":" + item.msg.getSenderId());
                startActivity(intent);
            }
        }
    };

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Touch interception on the drag layout is enabled only while the list sits at its top
            // and is switched off once it is scrolled further down.
            dragLayout.setInterceptTouchEnabled(ListScrollUtil.isAtTop(view));
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    public MessageFavoriteListActivity() {
        super();
        // editMode starts at 0, so the screen opens in browsing mode with no selection.
        this.selectedMessages = new ArrayList<FavoriteMessage>();
        this.editMode = 0;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes2.activity_message_favorite_list);
        this.initViews();
        // Registration comes before initAdapter, so any FavoriteList event posted once the reload
        // starts reaches this activity.
        EventBus.getDefault().register(this);
        this.initAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the messages that forwardSelected put into ChatManager's cache.
        // MessageForwardActivity looks messages up in that cache, so the cache has to last while
        // this screen is still alive.
        ChatManager.getInstance().clearCachedMessages();
        EventBus.getDefault().unregister(this);
    }

    public final void initViews() {
        final View viewById = this.findViewById(IdRes.v_back);
        final View viewById2 = this.findViewById(IdRes.btn_forward);
        final View viewById3 = this.findViewById(IdRes.btn_remove);
        this.topView = this.findViewById(IdRes.top_view);
        this.favoriteList = (ListView) this.findViewById(IdRes.favorite_list);
        this.bottomView = this.findViewById(IdRes.v_bottom);
        // The search field lives inside the top view, so it is looked up there rather than on the
        // whole window.
        final View viewById4 = this.topView.findViewById(IdRes.search_contact_edit);
        this.dragLayout = (DragTopLayout) this.findViewById(IdRes.drag_layout);
        this.editButton = (Button) this.findViewById(IdRes.btn_edit);
        this.emptyView = this.findViewById(IdRes.rl_empty);
        viewById.setOnClickListener(this);
        viewById4.setOnClickListener(this);
        this.topView.setOnClickListener(this);
        viewById2.setOnClickListener(this);
        viewById3.setOnClickListener(this);
        this.favoriteList.setOnItemClickListener(this.itemClickListener);
        this.favoriteList.setOnScrollListener(this.scrollListener);
    }

    public final void initAdapter() {
        // The reload starts before the adapter exists. The adapter begins empty and is filled only
        // by onEventMainThread, and the edit button stays hidden until that event reports
        // favorites.
        FavoriteMessageManager.getInstance().reloadFavoritesAsync();
        this.adapter = new FavoriteMessageAdapter(this, new ArrayList<FavoriteMessage>());
        this.favoriteList.setAdapter(this.adapter);
        this.editButton.setEnabled(false);
        this.editButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == IdRes.v_back) {
            this.finish();
        } else if (id == IdRes.search_contact_edit || id == IdRes.search_contact_layout) {
            final Intent intent = new Intent(this, DTSearchActivity.class);
            intent.putExtra("extra_type", 5);
            this.startActivity(intent);
            this.dragLayout.collapse(true);
            if (this.editMode == 1) {
                this.exitEditMode();
            }
        } else if (id == IdRes.btn_forward) {
            this.forwardSelected();
        } else if (id == IdRes.btn_remove) {
            this.confirmDelete();
        }
    }

    /**
     * Always goes to browsing mode, unlike onClickEdit, which toggles. It also resets the button
     * label and clears every selection.
     */
    public final void exitEditMode() {
        this.hideBottomBar();
        this.editMode = 0;
        this.editButton.setText(StringIds.edit);
        this.clearSelection();
        this.adapter.setMode(this.editMode);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Toggles between browsing (0) and edit (1) mode. The view must be the edit button because it
     * is cast to Button to change its label, and leaving edit mode clears every selection.
     */
    public void onClickEdit(final View view) {
        if (this.editMode == 0) {
            this.showBottomBar();
            this.editMode = 1;
            ((Button) view).setText(StringIds.cancel);
        } else {
            this.hideBottomBar();
            this.editMode = 0;
            ((Button) view).setText(StringIds.edit);
            this.clearSelection();
        }
        this.adapter.setMode(this.editMode);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Only selected messages that are not of type 592 and have a media file are forwarded. Each
     * one is cached in ChatManager and its key is appended with a trailing colon, so keys k1 and
     * k2 give "k1:k2:". An empty selection does nothing.
     */
    public final void forwardSelected() {
        if (this.selectedMessages != null) {
            if (this.selectedMessages.isEmpty()) {
                return;
            }
            final int size = this.selectedMessages.size();
            String s = "";
            int n = 0;
            int n2 = 0;
            for (int i = 0; i < size; ++i) {
                if (this.selectedMessages.get(i).msg.getMsgType() != 592) {
                    if (MessageTools.hasMediaFile(this.selectedMessages.get(i).msg)) {
                        final ChatManager instance = ChatManager.getInstance();
                        final DTMessage dtMessage = this.selectedMessages.get(i).msg;
                        instance.putCachedMessage(dtMessage);
                        s = s + ChatManager.messageKey(dtMessage) + ":";
                    } else {
                        n2 = 1;
                    }
                } else {
                    n = 1;
                }
            }
            // If at least one message qualified, the rest are left out silently. Otherwise a type
            // 592 message shows the forward error dialog for that type, and failing that a message
            // without media shows a generic failure dialog.
            if (!s.isEmpty()) {
                final Intent intent = new Intent(this, MessageForwardActivity.class);
                intent.putExtra("contents", s);
                this.startActivity(intent);
                // The button is looked up again because onClickEdit casts its argument to Button.
                // Called while in edit mode, this toggle leaves it and clears the selection.
                this.onClickEdit(this.findViewById(IdRes.btn_edit));
            } else if (n != 0) {
                DialogUtil.showMessageForwardErrorDialog(this, 592);
            } else if (n2 != 0) {
                CustomDialog.createWithNoteAndPrimaryButton(this, this.getString(StringIds.error), this.getString(StringIds.message_forward_failed), null, this.getString(StringIds.ok), null);
            }
            return;
        }
    }

    /**
     * Each item's flag is reset before the list is emptied, so no item keeps its selected state
     * once the list no longer holds it.
     */
    public final void clearSelection() {
        if (this.selectedMessages != null) {
            if (this.selectedMessages.isEmpty()) {
                return;
            }
            final Iterator<FavoriteMessage> iterator = this.selectedMessages.iterator();
            while (iterator.hasNext()) {
                iterator.next().isSelected = false;
            }
            this.selectedMessages.clear();
            return;
        }
    }

    /**
     * Uses the singular dialog text for exactly one selection and the plural text otherwise.
     * Nothing happens when the selection is empty.
     */
    public final void confirmDelete() {
        if (this.selectedMessages != null) {
            if (this.selectedMessages.isEmpty()) {
                return;
            }
            String string = this.getString(StringIds.favorite_delete_messages_dialog_content);
            if (this.selectedMessages.size() == 1) {
                string = this.getString(StringIds.favorite_delete_dialog_content);
            }
            CustomDialog.createWithNoteAndTwoButtons(this, this.getString(StringIds.info), string, null, this.getString(StringIds.delete), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int n) {
                    // The confirm handler passes the selection list itself to
                    // FavoriteMessageManager. onClickEdit then leaves edit mode, which clears that
                    // same list.
                    FavoriteMessageManager.getInstance().addFavoriteMessages(selectedMessages);
                    onClickEdit(findViewById(IdRes.btn_edit));
                    dialogInterface.dismiss();
                }
            }, this.getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int n) {
                    dialogInterface.dismiss();
                }
            });
            return;
        }
    }

    public final void hideBottomBar() {
        this.bottomView.setVisibility(View.GONE);
    }

    public final void showBottomBar() {
        this.bottomView.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final FavoriteList list) {
        this.adapter.setMessages(list.favorites);
        this.adapter.notifyDataSetChanged();
        if (list.favorites != null && !list.favorites.isEmpty()) {
            this.editButton.setEnabled(true);
            this.editButton.setVisibility(View.VISIBLE);
            this.dragLayout.setInterceptTouchEnabled(true);
            this.dragLayout.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.editButton.setEnabled(false);
            this.editButton.setVisibility(View.GONE);
            this.dragLayout.collapse(false);
            this.dragLayout.setInterceptTouchEnabled(false);
            this.emptyView.setVisibility(View.VISIBLE);
            this.dragLayout.setVisibility(View.GONE);
        }
    }

}
