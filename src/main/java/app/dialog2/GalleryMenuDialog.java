/*
 * Bottom menu of photo actions that hands each tap to an ItemClickListener. onCreate inflates the
 * layout. bindViews then looks up the rows and sets the cancel label. updateVisibility hides the
 * horizontal gallery and the divider, restyles the choose-photo row and registers the click
 * listener. Each registered tap passes the tapped view's id to the listener and then closes the
 * menu.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.elrania.app.im.adapter.GalleryHorizontalScrollView;
import app.resources.AppResources;

public class GalleryMenuDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Must not be null, because onClick calls it on every tap without a check.
     */
    public ItemClickListener listener;

    public Context context;

    public GalleryMenuDialog(Context context, int theme, ItemClickListener listener) {
        super(context, theme);
        new ArrayList<View>();
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener receives the raw view id, e.g. popup_take_photo, so callers compare it
        // against those resource ids. Dismissal happens after the callback returns.
        listener.onItemSelected(id);
        dismiss();
    }

    public LinearLayout popupChoosePhotoLayout;
    public LinearLayout popupTakePhotoLayout;
    public LinearLayout popupSendPhotoLayout;
    public LinearLayout popupWindow;
    public LinearLayout popupLayout;
    public View dividerLine;

    public interface ItemClickListener {
        /**
         * Called when an item of the popup menu is clicked
         * @param itemId The id of the clicked view
         */
        public void onItemSelected(int itemId);
    }

    public abstract class GalleryAdapter {
        public abstract int getCount();
        public abstract View getView(int gravity, View converView, ViewGroup parent);
    }
    public TextView cancelText;
    public TextView sendPhotoText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes2.alert_dialog_gallery_menu_layout);
        bindViews();
        // Order matters: updateVisibility reads fields that bindViews fills in.
        updateVisibility();
    }

    public final void updateVisibility() {
        GalleryHorizontalScrollView gallery = (GalleryHorizontalScrollView)findViewById(AppResources.IdRes.id_horizontalScrollView);
        gallery.setVisibility(View.GONE);
        
        dividerLine.setVisibility(View.GONE);
        
        // With the gallery and the divider hidden, the choose-photo row gets the top-edge
        // background.
        popupChoosePhotoLayout.setBackgroundResource(AppResources.DrawableRes.bg_white_table_top);
        setClickListeners();
    }

    public void bindViews() {
    	popupChoosePhotoLayout = (LinearLayout) findViewById(AppResources.IdRes.popup_choose_photo);
        popupTakePhotoLayout = (LinearLayout) findViewById(AppResources.IdRes.popup_take_photo);
        popupSendPhotoLayout = (LinearLayout) findViewById(AppResources.IdRes.popup_send_photo);
        popupWindow = (LinearLayout) findViewById(AppResources.IdRes.popup_window);
        popupLayout = (LinearLayout) findViewById(AppResources.IdRes.popup_layout);
        dividerLine = (View) findViewById(AppResources.IdRes.dilive_line);
        cancelText = (TextView)findViewById(AppResources.IdRes.popup_text);
        sendPhotoText = (TextView)findViewById(AppResources.IdRes.popup_send_photo_text);
        
        // Needs the context stored by the constructor to resolve the cancel string.
        cancelText.setText(context.getString(AppResources.StringIds.cancel));

    }
    
    public void setClickListeners() {
        // The outer popupLayout is registered too, so a tap there also reaches the listener, with
        // its own id, and closes the menu.
        popupLayout.setOnClickListener(this);
        popupTakePhotoLayout.setOnClickListener(this);
        popupSendPhotoLayout.setOnClickListener(this);
        popupChoosePhotoLayout.setOnClickListener(this);
    }

}
