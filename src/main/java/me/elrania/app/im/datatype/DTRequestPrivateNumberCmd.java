/*
 * Holds a request for a number chosen by area, state, city or country, with supportCA defaulting
 * to true. Two getters flatten the list fields into comma-separated strings.
 */
package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRequestPrivateNumberCmd extends DTRestCallBase {
	public int areaCode;
	public boolean supportCA = true;
	public float balance;
	public String isoCountryCode;
	public int useStateCity;
	public String state;
	public String city;
	public int countryCode;
	public int npanxx;
	public ArrayList<String> nearByareaCodeList;
	public ArrayList<String> providerIdList;
	
	/**
	 * Joins the list with commas and no spaces, putting a comma after every item except the last.
	 * For example, ["212","646"] gives "212,646" and one item gives just that item. A null or
	 * empty list gives null, not "".
	 */
	public String getNearByAreaCode(){
		if(nearByareaCodeList != null && nearByareaCodeList.size() > 0){
			StringBuilder sb = new StringBuilder();
			int count = nearByareaCodeList.size();
			for(int i = 0 ; i < count; i++){
				String areacode = nearByareaCodeList.get(i);
				if(i == count - 1)
					sb.append(areacode);
				else
					sb.append(areacode +",");
			}
			return sb.toString();
		}
		return null;
	}
	
	/**
	 * Applies the same joining rule to providerIdList.
	 */
	public String getProviderIdList(){
		if(providerIdList != null && providerIdList.size() > 0){
			StringBuilder sb = new StringBuilder();
			int count = providerIdList.size();
			for(int i = 0 ; i < count; i++){
				String id = providerIdList.get(i);
				if(i == count - 1)
					sb.append(id);
				else
					sb.append(id +",");
			}
			return sb.toString();
		}
		return null;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("areaCode:" + areaCode);
		sb.append(", state:" + state);
		sb.append(", city:" + city);
		// Prints true only when useStateCity equals 1; any other value prints false.
		sb.append(", useStateCity:" + (useStateCity == 1));
		return sb.toString();
	}
	
}
