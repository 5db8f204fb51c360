/*
 * Describes one contact row in an invite list: id, name, pinyin, photo, display data, raw data,
 * selection state and search-highlight information. Equality and hashing both use contactId plus
 * rawDataString, so one contact with two raw values gives two distinct items. Highlighting is kept
 * in two forms: a HilightType object, and a byte bitmask with per-type letter-position lists in
 * mHilightLetters.
 */
package me.elrania.app.im.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import me.elrania.app.im.entity.HilightType;

public class InviteContactListItemModel implements Cloneable, Serializable{
	public long contactId;

    public String contactNameString;
    
    public String pinyinString;
	public byte[] photo; // 头像
	
	public String dataString = "";
    public int dataType;
    public String rawDataString = "";
    
    public HilightType hilightType;
    public boolean isSelected;
    
    public static final byte HILIGHT_NAME = 1;
    public static final byte HILIGHT_PHONE = 2;
    
    /**
     * Bitmask of HILIGHT_NAME and HILIGHT_PHONE bits, starting with the name bit set.
     */
    public byte mHilightType = HILIGHT_NAME;
    
    public Hashtable<Byte, ArrayList<Integer>> mHilightLetters = new Hashtable<Byte, ArrayList<Integer>>();
	
	/**
	 * ORs a bit into the mask: starting at 1, adding HILIGHT_PHONE (2) gives 3. Repeating a bit
	 * changes nothing, and no method here clears bits.
	 */
	public void addHilightType(byte type) {
    	mHilightType = (byte) (mHilightType | type);
    }
    
    @Override
    public Object clone(){  
        InviteContactListItemModel o=null;  
        try{  
            o=(InviteContactListItemModel)super.clone();  
            o.mHilightLetters = new Hashtable<Byte, ArrayList<Integer>>(mHilightLetters);
        }catch(CloneNotSupportedException e){  
            e.printStackTrace();  
        }  
        return o;  
    }
    
    @Override
    public boolean equals(Object obj) {
    	InviteContactListItemModel contactListItemModel = null;
    	try {
    		contactListItemModel = (InviteContactListItemModel)obj;
    	} catch (Exception e) {
    		return false;
    	}
    	
    	if (contactListItemModel == null)
    		return false;
    	
    	boolean equalFlag = false;
    	
    	if (rawDataString == null && contactListItemModel.getRawData() == null)
    		equalFlag = true;
    	
    	if (rawDataString != null && rawDataString.equals(contactListItemModel.getRawData()))
    		equalFlag = true;
    	
    	if (contactListItemModel != null && this.getContactId() == contactListItemModel.getContactId() && equalFlag)
    		return true;
    	
    	return false;
    }

    @Override
    public int hashCode() {
    	// Folds the high and low 32 bits of the id together, then mixes in the raw-data hash with
    	// 31, using the same two fields as equals so equal items hash alike.
    	int result = (int) (contactId ^ (contactId >>> 32));
    	return 31 * result + (rawDataString == null ? 0 : rawDataString.hashCode());
    }

    /**
     * 获取联系人ID
     */
    public long getContactId() {
        return contactId;
    }

    /**
     * 设置联系人ID
     * 
     * @param id
     */
    public void setContactId(long id) {
        this.contactId = id;
    }

    /**
     * 获取联系人姓名
     */
    public String getContactName() {
        // 若ContactName为null或者为"", 且RawData不为空, 则返回RawData.
    	String modelContactName = contactNameString; 
        if (null == modelContactName || "".equals(modelContactName)) {
            if (rawDataString != null && !rawDataString.isEmpty()) {
                modelContactName = rawDataString;
            }
        }
        return modelContactName;
    }

    /**
     * 设置联系人姓名
     * 
     * @param name
     */
    public void setContactName(String name) {
        this.contactNameString = name;
    }

    /**
     * 获取头像
     */
    public byte[] getPhoto() {
        return photo;
    }

    /**
     * 设置头像
     * 
     * @param photo
     */
    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public String getData() {
        return dataString;
    }

    public void setData(String data) {
        this.dataString = data;
    }

    public String getPinyin() {
        return pinyinString;
    }
    
    public void setPinyin(String oPinyin) {
        this.pinyinString = oPinyin;
    }
    
    public int getDataType() {
        return dataType;
    }
    
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRawData() {
        return rawDataString;
    }

    public void setRawData(String rawData) {
        this.rawDataString = rawData;
    }

    /**
     * true：被选中
     * false：未被选中
     */
    public boolean isSelected() {
		return isSelected;
	}

    /**
     * 设置是否被选中
     * @param isSelected
     */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

    /**
     * Returns the HilightType object, not the byte mask that getHilightType returns.
     */
    public HilightType getmHilightType() {
        return hilightType;
    }

    public void setHilightType(HilightType hilightType) {
        this.hilightType = hilightType;
    }

    /**
     * Keeps one list per highlight type, and a second call with the same type replaces the first
     * list; a null list throws, since Hashtable rejects null values. getHilightLetters returns
     * null for a type never set.
     */
    public void setHilightLetters(byte hightType, ArrayList<Integer> hilightLetters) {
    	mHilightLetters.put(hightType, hilightLetters);
	}
    
    public ArrayList<Integer> getHilightLetters(byte hightType) {
		return mHilightLetters.get(hightType);
	}
    
    public byte getHilightType() {
    	return mHilightType;
    }
}
