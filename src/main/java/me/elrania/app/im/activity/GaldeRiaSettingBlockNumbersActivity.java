/*
 * Edits one of two number lists held by an owned item passed in the intent. blockType 1 selects
 * blockAllWhiteList, shown as the excluded list, and any other value selects blockNumberList,
 * shown as the blocked list. New numbers come from a contact picker that opens after a contacts
 * guide and a runtime permission request. Deletions arrive as StringValueHolder events on
 * EventBus, and the clear button nulls the whole list after a confirmation dialog. Every change
 * ends in refreshNumberList, and both the back control and the back key return the edited item as
 * the activity result.
 */
package me.elrania.app.im.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.adapter.GaldeRiaAdapter2;
import app.dialog2.CustomDialog;
import app.data.setting.StringValueHolder;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import me.elrania.app.im.dialog.requestcontact.ContactsScene;
import me.elrania.app.im.dialog.requestcontact.RequestContactsUtilKt;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.util.PhoneNumberParser;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class GaldeRiaSettingBlockNumbersActivity extends DTActivity implements View.OnClickListener {
    public Activity hostActivity;
    public static String TAG = GaldeRiaSettingBlockNumbersActivity.class.getSimpleName();
    public LinearLayout backLayout;
    public LinearLayout clearLayout;
    public TextView titleView;
    public ListView numberListView;
    public RelativeLayout addLayout;
    public GaldeRiaAdapter2 adapter;
    public View dividerView;

    public GaldeRiaItemOfMine itemOfMine;
    /**
     * Read once in onCreate; defaults to 1 (the excluded list) when the extra is absent.
     */
    public int blockType;

    /**
     * These static helpers let the anonymous listeners and dialogs below reach the activity's
     * members through an explicit activity reference.
     */
    public static void startContactPickerFor(GaldeRiaSettingBlockNumbersActivity activity) {
        activity.startContactPicker();
    }

    public static int getBlockType(GaldeRiaSettingBlockNumbersActivity activity) {
        return activity.blockType;
    }

    public static GaldeRiaItemOfMine getItemOfMine(GaldeRiaSettingBlockNumbersActivity activity) {
        return activity.itemOfMine;
    }


    public static void refreshListFor(GaldeRiaSettingBlockNumbersActivity activity) {
        activity.refreshNumberList();
    }

    public static void requestContactPermissionFor(GaldeRiaSettingBlockNumbersActivity activity) {
        activity.requestContactPermission();
    }

    /**
     * Empty or null numbers are ignored. A new number goes to index 0, so the newest number shows
     * first. A number already in the list is inserted again at the front. A null list is replaced
     * by a new one-element list.
     */
    public final void addNumber(String number) {
        if (number == null || number.isEmpty()) {
            return;
        }
        if (blockType == 1) {
            if (itemOfMine.getBlockAllWhiteList() == null) {
                ArrayList<String> list = new ArrayList<>();
                list.add(number);
                itemOfMine.blockAllWhiteList = list;
            } else {
                itemOfMine.getBlockAllWhiteList().add(0, number);
            }

        } else {
            if (itemOfMine.getBlockNumberList() == null) {
                ArrayList<String> list = new ArrayList<>();
                list.add(number);
                itemOfMine.blockNumberList = list;
            } else {
                itemOfMine.getBlockNumberList().add(0, number);
            }
        }
        refreshNumberList();
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry. For example, removing "123" from
     * ["123", "456", "123"] leaves ["456", "123"]. Null and empty lists are left as they are.
     */
    public void deleteNumber(String number) {
        TZLog.d(TAG, "deleteNumItem, delete number:" + number);
        if (number == null || number.isEmpty()) {
            return;
        }
        if (blockType == 1) {
            ArrayList<String> list = itemOfMine.getBlockAllWhiteList();
            if (list != null) {
                if (list.size() > 0) {
                    list.remove(number);
                }
            }

        } else {
            ArrayList<String> list = itemOfMine.getBlockNumberList();
            if (list != null) {
                if (list.size() > 0) {
                    list.remove(number);
                }
            }
        }
        refreshNumberList();
    }

    /**
     * Sends the current list so the picker receives it under "BlockList". Request code 23 is the
     * one onActivityResult checks for.
     */
    public final void startContactPicker() {
        Intent intent = new Intent(this, SelectContactUserForFilterActivity.class);
        if (blockType == 1) {
            intent.putExtra("BlockList", itemOfMine.getBlockAllWhiteList());
        } else {
            intent.putExtra("BlockList", itemOfMine.getBlockNumberList());
        }
        startActivityForResult(intent, 23);
    }

    public final void bindViews() {
        backLayout = (LinearLayout) findViewById(IdRes.blocked_numbers_back);
        clearLayout = (LinearLayout) findViewById(IdRes.blocked_numbers_clear);
        titleView = (TextView) findViewById(IdRes.blocked_numbers_title);
        numberListView = (ListView) findViewById(IdRes.blocked_number_list);
        dividerView = findViewById(IdRes.blocked_number_divide);
        addLayout = (RelativeLayout) findViewById(IdRes.blocked_numbers_add_layout);
    }

    /**
     * Asks for both contact permissions. Only onGranted is handled, so a denial leaves the screen
     * unchanged.
     */
    public final void requestContactPermission() {
        XXPermissions permissions = XXPermissions.with(this);
        permissions.permission(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        permissions.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> deniedList, boolean isAll) {
                startContactPickerFor(GaldeRiaSettingBlockNumbersActivity.this);
            }
        });
    }

    /**
     * Confirming sets the selected list to null rather than emptying it. refreshNumberList treats
     * null as empty, and addNumber creates a fresh list on the next add.
     */
    public final void confirmClearList() {
        CustomDialog.createWithNoteAndTwoButtons(
                this,
                getString(StringIds.tip),
                getString(StringIds.private_phone_block_setting_clear_list),
                null,
                getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (getBlockType(GaldeRiaSettingBlockNumbersActivity.this) == 1) {
                            getItemOfMine(GaldeRiaSettingBlockNumbersActivity.this).blockAllWhiteList = null;
                        } else {
                            getItemOfMine(GaldeRiaSettingBlockNumbersActivity.this).blockNumberList = null;
                        }
                        refreshListFor(GaldeRiaSettingBlockNumbersActivity.this);
                    }
                },
                getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The edited item, including its changed lists, is returned with RESULT_OK whenever it is
     * non-null.
     */
    public final void finishWithResult() {
        Intent intent = new Intent();
        if (itemOfMine != null) {
            intent.putExtra("GaldeRiaItemOfMine", itemOfMine);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public final void setClickListeners() {
        backLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
    }

    /**
     * Sets the title and shows or hides the list for the selected type. The clear button becomes
     * INVISIBLE, which keeps its layout space, while the list and divider become GONE. The adapter
     * is created on the first non-empty list and only refreshed afterwards.
     */
    public final void refreshNumberList() {
        ArrayList<String> list;
        if (blockType == 1) {
            titleView.setText(getString(StringIds.private_phone_block_setting_excluded_list));
            list = itemOfMine.getBlockAllWhiteList();
        } else {
            titleView.setText(getString(StringIds.private_phone_block_setting_blocked_list));
            list = itemOfMine.getBlockNumberList();
        }
        if (list == null || list.size() == 0) {
            clearLayout.setVisibility(View.INVISIBLE);
            numberListView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            TZLog.i(TAG, "showNumberList, blockNumberList size:" + list.size());
            clearLayout.setVisibility(View.VISIBLE);
            numberListView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new GaldeRiaAdapter2(this, list);
                numberListView.setAdapter(adapter);
            } else {
                adapter.setNumbers(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the picker (code 23) are handled. A contact model wins over a raw
        // "PhoneNum" value.
        if (resultCode == Activity.RESULT_OK && requestCode == 23) {
            ContactListItemModel contactItem = (ContactListItemModel) data.getSerializableExtra("ContactModel");
            String number = data.getStringExtra("PhoneNum");
            if (contactItem != null) {
                addNumber(contactItem.getContactNum());
            } else if (number != null) {
                // The raw number is used when the parser returns null or an empty string. For
                // example, a parse result of "" makes addNumber receive the unparsed text.
                String num = PhoneNumberParser.parserPhoneNumber(number);
                if (num == null || num.isEmpty()) {
                    addNumber(number);
                } else {
                    addNumber(num);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.blocked_numbers_back) {
            finishWithResult();
        } else if (id == IdRes.blocked_numbers_clear) {
            confirmClearList();
        } else if (id == IdRes.blocked_numbers_add_layout) {
            // The permission request starts only after the guide reports granted. The callback
            // returns null because it is a Kotlin function type.
            RequestContactsUtilKt.requestContactsGuide(ContactsScene.SettingBlock, granted -> {
                if (granted) {
                    requestContactPermissionFor(GaldeRiaSettingBlockNumbersActivity.this);
                }
                return null;
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_private_phone_setting_block_numbers);
        hostActivity = this;
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        itemOfMine = (GaldeRiaItemOfMine) intent.getSerializableExtra("GaldeRiaItemOfMine");
        // Both extras are read before the views are bound, because refreshNumberList needs
        // itemOfMine and blockType.
        blockType = intent.getIntExtra("showBlockType", 1);
        if (itemOfMine == null) {
            finish();
        }
        bindViews();
        setClickListeners();
        refreshNumberList();
        // Registered after the first refresh; unregistered in onDestroy. Without registration,
        // delete events would not reach deleteNumber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so deleteNumber can update the views directly.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringValueHolder valueHolder) {
        if (valueHolder != null) {
            String number = valueHolder.getValue();
            TZLog.d(TAG, "onEventMainThread, delete number:" + number);
            deleteNumber(number);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the edited item is returned as the result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
