/*
 * Backs a country picker list with its own copy of DTCountryCode entries, replaced wholesale by
 * the constructor or setCountries. Rows are grouped under headers. G20 entries share one title,
 * which is the top-up string or "G20" depending on topUpEnabled; the others are grouped by the
 * first letter ContactListUtils gives for their name. getPositionForSectionName and
 * getPositionForSection turn a label or letter into the first row to jump to. getView binds the
 * header, code, name, search highlights and the radio button that marks the selected country.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.ContactListUtils;

import java.util.ArrayList;

import me.elrania.app.im.datatype.DTCountryCode;
import me.elrania.app.im.entity.HilightType;

public class CountryAdapter extends BaseAdapter implements ContactBaseAdapter, SectionIndexer {
	public ArrayList<DTCountryCode> countries = new ArrayList<DTCountryCode>();
	public Context context;

	public String selectedCountryName;
	public String selectedCountryCode;
	public boolean topUpEnabled;  //when true the G20 section shows the top-up title, otherwise "G20"
	

	public boolean hideCountryCode = false;
	public boolean showHeaders = true;
	
	public CountryAdapter(Context context, ArrayList<DTCountryCode> countries) {
		this.context = context;
		this.countries.clear();
		this.countries.addAll(countries);
	}

    /**
     * The G20 label maps straight to row 0, which expects G20 entries to head the list. Any other
     * label is reduced to its first character's code, so "B" becomes 66 and is passed to
     * getPositionForSection. An empty label throws StringIndexOutOfBoundsException.
     */
    public int getPositionForSectionName(String sections) {
        if (sections.equals("G20")) {
            return 0;
        }
        String letter = sections.charAt(0) + "";
        int sectionInt = letter.charAt(0);
        return getPositionForSection(sectionInt);
    }

	public String getCountryName(int position) {
		return countries.get(position).countryName;
	}

	@Override
	public String getSectionLabel(int position) {
		return null;
	}

	/**
	 * Titles drive header placement in getView, where a header appears wherever this title differs
	 * from the previous row's title.
	 */
	@Override
	public String getSectionTitle(int position) {
		DTCountryCode countryCode = countries.get(position);
		if (countryCode.isG20) {
			if(isTopUpEnabled()) {
				return context.getResources().getString(StringIds.inte_topup_topup_20);
			}else {
			return "G20";
			}
		}
		String sortKey = ContactListUtils.getFirstLetter(countryCode.countryName);
		return sortKey;
	}

	
	public boolean isTopUpEnabled() {
		return topUpEnabled;
	}

	public void setCountries(ArrayList<DTCountryCode> countries) {
		this.countries.clear();
		this.countries.addAll(countries);
	}

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public Object getItem(int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * A linear scan that returns the first non-G20 row whose first letter's char code equals
	 * section, or -1 when nothing matches. G20 rows are skipped so a jump lands in the
	 * alphabetical part even when a G20 country starts with that letter. Each first letter must be
	 * non-empty, or toCharArray()[0] throws.
	 */
	@Override
	public int getPositionForSection(int section) {

		int listSize = getCount();
		for (int i = 0; i < listSize; i++) {
			String sortKey = ContactListUtils.getFirstLetter(getCountryName(i));
			char firstChar = sortKey.toCharArray()[0];
			if (firstChar == section && !countries.get(i).isG20) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		CountryViewHolder holder = null;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(LayoutRes2.keypad_country_item, null);

			holder = new CountryViewHolder();

			holder.codeText = (TextView) view.findViewById(IdRes.country_item_num);
			holder.nameText = (TextView) view.findViewById(IdRes.country_item_name);
			holder.radio = (RadioButton) view.findViewById(IdRes.country_item_radio);
			holder.headerText = (TextView) view.findViewById(IdRes.contact_header_text);
			view.setTag(holder);
		} else {
			holder = (CountryViewHolder) view.getTag();
		}
		final DTCountryCode countryCode = countries.get(position);
		
		// For titles G20, G20, A, A, B the header shows on rows 0, 2 and 4 and is hidden on rows 1
		// and 3. Row 0 always gets a header because it has no row before it.
		String headerName = getSectionTitle(position);
        if (position == 0) {
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerText.setText(headerName);
        } else {
            if (headerName.equals(getSectionTitle(position - 1))) {
                holder.headerText.setVisibility(View.GONE);
            } else {
                holder.headerText.setVisibility(View.VISIBLE);
                holder.headerText.setText(headerName);
            }
        }
        
		// Applied after the grouping logic, so turning headers off hides them on every row.
		if (!showHeaders) {
			holder.headerText.setVisibility(View.GONE);
		}

		// The plain code and name are set on every bind, which also clears highlight spans left by
		// a recycled row. The highlight branches below overwrite them only when matched letters
		// exist.
		holder.codeText.setText("+" + countryCode.countryCode);

		holder.nameText.setText(countryCode.countryName);
		
		HilightType hilightType = countryCode.hilightType;
		if (hilightType != null) {
			// highlight type 1 marks the country name, 2 the country code
			if (hilightType.getHilightLetters((byte) 1) != null) {
				String matchedCountryName = countryCode.countryName;
				holder.nameText.setText(HilightType.getHilightText(matchedCountryName, (byte) 1, hilightType));
			}
			
			if(hilightType.getHilightLetters((byte) 2) != null ) {
				SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder("+");
				spanStrBuilder.append(HilightType.getHilightText(countryCode.countryCode, (byte) 2, hilightType));
				holder.codeText.setText(spanStrBuilder);
			}
		}
		
		if(hideCountryCode) {
			if(holder.codeText != null ) {
				holder.codeText.setVisibility(View.GONE);
			}
		}

		// With no selected code, any row whose name matches is checked. With a code, both must
		// match: a selected name "X" with code "1" leaves another "X" row with code "2" unchecked.
		// The radio is set explicitly in every branch so recycled rows drop a stale check.
		if (selectedCountryCode == null || "".equals(selectedCountryCode)) {
			if (countryCode.countryName.equals(selectedCountryName)) {
				holder.radio.setChecked(true);
			} else {
				holder.radio.setChecked(false);
			}
		} else {
			if (countryCode.countryName.equals(selectedCountryName)
					&& countryCode.countryCode.equals(selectedCountryCode)) {
				holder.radio.setChecked(true);
			} else {
				holder.radio.setChecked(false);
			}
		}
		return view;
	}


	public void setShowHeaders(boolean showHeaders) {
		this.showHeaders = showHeaders;
	}
	
	public class CountryViewHolder {
		public TextView codeText;
		public TextView nameText;
		public RadioButton radio;
		public TextView headerText;
	}

	public void setTopUpEnabled(boolean topUpEnabled) {
		this.topUpEnabled = topUpEnabled;
	}
	public void setSelectedCountryName(String selectedCountryName) {
		this.selectedCountryName = selectedCountryName;
	}
	
	public void setSelectedCountryCode(String selectedCountryCode) {
		this.selectedCountryCode = selectedCountryCode;
	}
	
}
