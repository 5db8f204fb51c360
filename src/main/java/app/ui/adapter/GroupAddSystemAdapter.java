/*
 * Backs a contact picker list whose rows are split at dividerIndex into a first block, headed by
 * the elrania_users bar, and a second block headed by the contacts bar. The constructor and
 * setAllContacts reorder the incoming list so favorites lead. getView binds each row with group
 * bars, optional section bars from getSectionTitle, a favorite star, the head image, name
 * highlighting, an optional number, and a radio. The radio is checked when the row equals an entry
 * in selectedContacts. Section titles depend on dividerIndex and favoriteSorted, so changing
 * either alters titles only on the next bind.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.callhistory.db.FavoriteManager;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

import java.util.ArrayList;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.view.RecyclingImageView;
import me.elrania.app.im.entity.HilightType;
import me.syvovik.app.im.log.TZLog;

@SuppressLint("DefaultLocale")
public class GroupAddSystemAdapter extends ContactSectionAdapter2 {
	public Context context;
	public boolean showRadio;

	public class ContactViewHolder {
		public RecyclingImageView photo;
		public ImageView fbIcon;
		public TextView nameText;
		public TextView numText;
		public RadioButton radio;
		public TextView groupBar;
		public TextView catalogBar;
	}

	/**
	 * Display order built from the incoming list; every position in this adapter indexes this
	 * list.
	 */
	public ArrayList<ContactListItemModel> allContacts = new ArrayList<ContactListItemModel>();
	/**
	 * Contacts currently chosen; rows are matched against them with equals, both for the radio and
	 * in isHeaderPosition.
	 */
	public ArrayList<ContactListItemModel> selectedContacts = new ArrayList<ContactListItemModel>();
	/**
	 * Sized to the constructor's list, so positions passed to setChecked must stay below that
	 * size.
	 */
	public boolean[] checkedFlags;
	/**
	 * Row where the second block starts. It stays -1 when the constructor gets a negative value,
	 * and partitionContacts then puts every contact in the second block.
	 */
	public int dividerIndex = -1;
	public boolean showSectionHeader;
	public boolean favoriteSorted = false;

	public GroupAddSystemAdapter(Context context, ArrayList<ContactListItemModel> contacts, boolean showRadio, int dividerIndex, boolean showSectionHeader) {
		this.context = context;
		this.showRadio = showRadio;
		// This length is fixed here; setAllContacts does not resize it.
		checkedFlags = new boolean[contacts.size()];
		this.showSectionHeader = showSectionHeader;
		if(dividerIndex >=0)
			this.dividerIndex = dividerIndex;
		// Example: contacts [A,B,C,D] with divider 2, B a Elrania favorite and D a local
		// favorite, give [B,A,D,C].
		partitionContacts(contacts, allContacts, this.dividerIndex);
	}

	@Override
	public int getCount() {
		return allContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return allContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public String getItemKey(int position) {
        // The key is the user id, or the contact id when the user id is 0; for example, userId 0
        // and contactId 42 give "42".
        long userId = allContacts.get(position).getUserId();
        if (userId == 0){
            userId = allContacts.get(position).getContactId();
        }

        return String.valueOf(userId);
    }

	@Override
	public int getSectionCount() {
		return selectedContacts.size();
	}

	@Override
	public String getSectionTitle(int posForSection) {
		// Rows with a positive user id get a title only when the whole list is the first block or
		// favoriteSorted is set, and an empty string otherwise. All other rows take
		// FavoriteManager's display name.
		if (allContacts.get(posForSection).getUserId() > 0) {
			if (dividerIndex == allContacts.size() || favoriteSorted) {
				return FavoriteManager.getInstance().getContactDisplayName(allContacts, posForSection);
			}
			return "";
		}
		return FavoriteManager.getInstance().getDisplayNameAt(allContacts, posForSection);
	}

	@Override
	public String getItemName(int position) {
		return allContacts.get(position).getContactNameForUI();
	}

	@Override
	public boolean isHeaderPosition(int posForSection) {
		// True when the row's contact equals any selected contact, found by a linear scan.
		ContactListItemModel model = allContacts.get(posForSection);
		for (ContactListItemModel m : selectedContacts) {
			if (model.equals(m))
				return true;
		}
		return false;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans rows in order and returns the first whose title starts with the section character,
		// skipping empty titles and favorites catalog titles. For example, section 'B' returns the
		// first row whose title starts with B, and no match gives -1. Each step calls
		// getSectionTitle, so the cost grows with the row count.
		int count = getCount();
		for (int i = 0; i < count; ++i) {
			String sectionTitle = getSectionTitle(i);
			if (sectionTitle.isEmpty()) {
				continue;
			}
			if (FavoriteManager.isFavoritesCatalog(sectionTitle)) {
				continue;
			}

			char firstLetter = sectionTitle.toCharArray()[0];
			if (firstLetter == section) {
				return i;
			}
		}

		return -1;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder viewHolder = null;
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(LayoutRes2.contacts_group_add_members_item, null);
			viewHolder = new ContactViewHolder();
			
			viewHolder.photo = (RecyclingImageView)view.findViewById(IdRes.add_members_item_photo);
			viewHolder.fbIcon = (ImageView)view.findViewById(IdRes.add_members_item_photo_iv_fb);

			viewHolder.nameText = (TextView)view.findViewById(IdRes.add_members_item_name);
			viewHolder.numText = (TextView)view.findViewById(IdRes.add_members_item_num);
			viewHolder.radio = (RadioButton)view.findViewById(IdRes.add_members_item_radio);
			viewHolder.groupBar = (TextView)view.findViewById(IdRes.group_contact_group_bar);
			viewHolder.catalogBar = (TextView) view.findViewById(IdRes.group_system_all_item_catalog);
			// The radio's visibility is decided once per inflated row, since showRadio is fixed at
			// construction.
			if (!showRadio)
				viewHolder.radio.setVisibility(View.GONE);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ContactViewHolder) convertView.getTag();
			view = convertView;
		}
		
		ContactListItemModel model = allContacts.get(position);

        // Divider 0 shows only the contacts bar on row 0. A positive divider shows the Elrania
        // users bar on row 0 and the contacts bar on the divider row.
        if(dividerIndex == 0) {
            if(position == 0) {
                viewHolder.groupBar.setVisibility(View.VISIBLE);
                viewHolder.groupBar.setText(context.getResources().getString(StringIds.contacts));
            } else {
                viewHolder.groupBar.setVisibility(View.GONE);
            }
        } else if(dividerIndex > 0) {
			if (position == 0) {
				viewHolder.groupBar.setVisibility(View.VISIBLE);
				viewHolder.groupBar.setText(context.getResources().getString(StringIds.elrania_users));
			} else {
				if (position < dividerIndex) {
					viewHolder.groupBar.setVisibility(View.GONE);
				} else if (position == dividerIndex) {
					viewHolder.groupBar.setVisibility(View.VISIBLE);
					viewHolder.groupBar.setText(context.getResources().getString(StringIds.contacts));
				} else {
					viewHolder.groupBar.setVisibility(View.GONE);
				}
			}
		}

		// Section bars need dividerIndex within the list size. The divider row always shows its
		// own title, and later rows show a bar when their non-empty title differs from the
		// previous row's non-empty title. Rows before the divider get bars only when
		// favoriteSorted is set, with row 0 titled. For example, with divider 3 and no
		// favoriteSorted, rows 0 to 2 have no bar, row 3 shows its title, and row 4 shows one only
		// if its title changes.
		if (showSectionHeader) {
			if (dividerIndex <= allContacts.size()) {
				String titleCurrent = getSectionTitle(position);
				if(position == dividerIndex){
					viewHolder.catalogBar.setVisibility(View.VISIBLE);
					viewHolder.catalogBar.setText(titleCurrent);
				}else if(position > dividerIndex && position > 0){
					String titlePrev = getSectionTitle(position-1);
					if (!titleCurrent.equals(titlePrev) && null != titlePrev && !titlePrev.isEmpty()
							&& null != titleCurrent && !titleCurrent.isEmpty()) {
						viewHolder.catalogBar.setVisibility(View.VISIBLE);
						viewHolder.catalogBar.setText(titleCurrent);
					} else {
						viewHolder.catalogBar.setVisibility(View.GONE);
					}
				}else {
					if (favoriteSorted) {
						if (position < dividerIndex) {
							if (position == 0) {
								viewHolder.catalogBar.setVisibility(View.VISIBLE);
								viewHolder.catalogBar.setText(titleCurrent);
							} else{
								String titlePrev = getSectionTitle(position-1);
								if (!titleCurrent.equals(titlePrev) && null != titlePrev && !titlePrev.isEmpty()
										&& null != titleCurrent && !titleCurrent.isEmpty()) {
									viewHolder.catalogBar.setVisibility(View.VISIBLE);
									viewHolder.catalogBar.setText(titleCurrent);
								} else {
									viewHolder.catalogBar.setVisibility(View.GONE);
								}
							}
						} else {
							viewHolder.catalogBar.setVisibility(View.GONE);
						}
					} else {
						viewHolder.catalogBar.setVisibility(View.GONE);
					}
				}
			}

			// With section headers, only rows before the divider are starred, as Elrania
			// favorites. Without headers, either kind of favorite gets the star.
			if (position < dividerIndex) {
				if (FavoriteManager.getInstance().isElraniaFavorite(model.getUserId())) {
					Drawable drawable = context.getResources().getDrawable(DrawableRes.icon_favorites_star);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					viewHolder.nameText.setCompoundDrawables(null, null, drawable, null);
					viewHolder.nameText.setCompoundDrawablePadding(10);
				} else {
					viewHolder.nameText.setCompoundDrawables(null, null, null, null);
				}
			} else {
				viewHolder.nameText.setCompoundDrawables(null, null, null, null);
			}
		} else {
			if (FavoriteManager.getInstance().isElraniaFavorite(model.getUserId()) || FavoriteManager.getInstance().isLocalFavorite(model.getContactId())) {
				Drawable drawable = context.getResources().getDrawable(DrawableRes.icon_favorites_star);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				viewHolder.nameText.setCompoundDrawables(null, null, drawable, null);
				viewHolder.nameText.setCompoundDrawablePadding(10);
			} else {
				viewHolder.nameText.setCompoundDrawables(null, null, null, null);
			}
		}


		// The head image is loaded from all four identifiers; fbIcon marks rows with a positive
		// socialID.
		HeadImgMgr.getInstance().loadHeadImage(model.getContactId(), model.getUserId(), model.getSocialID(), model.getPhotoUrl(), viewHolder.photo);
        if (model.getSocialID() > 0) {
            viewHolder.fbIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.fbIcon.setVisibility(View.GONE);
        }
        
		viewHolder.nameText.setText(model.getContactNameForUI());
		// When the model carries highlight letters for type 1, the plain name just set is replaced
		// by its highlighted form.
		HilightType highLightType = model.getHilightType();
		if (highLightType != null && highLightType.getHilightLetters((byte) 1) != null) {
			String displayname = viewHolder.nameText.getText().toString();
			viewHolder.nameText.setText(HilightType.getHilightText(displayname,highLightType));
		}
		
		boolean bDisplayNum  = model.isNeedShowNum();
		if( bDisplayNum )
		{
			viewHolder.numText.setVisibility(View.VISIBLE);
			String contactNum = model.getContactShowNumString();
			viewHolder.numText.setText(contactNum);
		}
		else
		{
			viewHolder.numText.setVisibility(View.GONE);
		}
		
		TZLog.d("GroupAddSystemAdapter", "model :" + model.getElraniaId() + "; contactId :" + model.getContactId());

		// Unchecked first because the row may be recycled, then checked at the first selected
		// contact equal to this row.
		viewHolder.radio.setChecked(false);
		for (int i = 0; i < selectedContacts.size(); ++i) {
			ContactListItemModel m = selectedContacts.get(i);
			if (model.equals(m)) {
				viewHolder.radio.setChecked(true);
				break;
			}
		}
		return view;
	}
	
	/**
	 * Appends to contactsToDisplay without clearing it. Contacts before dIndex are split into
	 * isElraniaFavorite ones, then the rest. Contacts from dIndex on are split into
	 * isLocalFavorite ones, then the rest. Each group keeps its input order. A negative dIndex
	 * acts as 0, and a dIndex above contacts.size() makes contacts.get fail.
	 */
	public final void partitionContacts(ArrayList<ContactListItemModel> contacts, ArrayList<ContactListItemModel> contactsToDisplay, int dIndex)
	{//Elrania first, Local second
		ArrayList<ContactListItemModel> list = new ArrayList<ContactListItemModel>();
		int index = 0;
		
		if (dIndex >= 0) {
			index = dIndex;
		}
		for (int i = 0; i < index; i++) {
			ContactListItemModel model = contacts.get(i);
			if (FavoriteManager.getInstance().isElraniaFavorite(model.getUserId())) {
				contactsToDisplay.add(model);
			}else {
				list.add(model);
			}
		}
		contactsToDisplay.addAll(list);
		list.clear();
		
		for (int i = index; i < contacts.size(); i++) {
			ContactListItemModel model = contacts.get(i);
			if (FavoriteManager.getInstance().isLocalFavorite(model.getContactId())) {
				contactsToDisplay.add(model);
			}else {
				list.add(model);
			}
		}
		
		contactsToDisplay.addAll(list);
		list.clear();
	}
	
	public int getDividerIndex() {
		return dividerIndex;
	}
	
	/**
	 * Rebuilds the rows with favorites of either kind first, without regard to the divider. For
	 * example, [A,B,C] with C a local favorite gives [C,A,B]. dividerIndex and checkedFlags stay
	 * as they were, so the bars still use the old divider.
	 */
	public void setAllContacts(ArrayList<ContactListItemModel> contacts) {
		allContacts.clear();
		
		ArrayList<ContactListItemModel> list = new ArrayList<ContactListItemModel>();
		for (ContactListItemModel m : contacts) {
			if (FavoriteManager.getInstance().isElraniaFavorite(m.getUserId()) || FavoriteManager.getInstance().isLocalFavorite(m.getContactId())) {
				allContacts.add(m);
			} else {
				list.add(m);
			}
		}

		allContacts.addAll(list);
	}
	
	/**
	 * Affects getSectionTitle and the section bars before the divider on the next bind.
	 */
	public void setFavoriteSorted(boolean sorted) {
		favoriteSorted = sorted;
	}

	/**
	 * Copies the list, so later changes to the argument list do not affect radio state.
	 */
	public void setSelectedContacts(ArrayList<ContactListItemModel> contacts) {
		selectedContacts.clear();
		selectedContacts.addAll(contacts);
	}
	
	public void setChecked(int position, boolean checked) {
		checkedFlags[position] = checked;
	}

	/**
	 * These three return fixed values; section lookup goes only through getPositionForSection.
	 */
	@Override
	public String getSectionLabel(int position) {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
