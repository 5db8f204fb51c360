/*
 * Represents one offer as a set of public mutable fields, with getters and setters that mostly
 * just read and write them. The reward is stored as a String and read back through getReward or
 * creditsAsFloat, which turn a missing or unparsable value into zero. isEqualTo matches two offers
 * on md5Name, adProviderType and offertype only. assign and clone copy every instance field but
 * leave the two lists shared with the source. The nested Gson exclusion strategy can drop both
 * underscore-prefixed list fields from JSON output.
 */
package me.elrania.app.im.lorvilor;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import me.syvovik.app.im.datatype.BannerInfo;

import org.json.JSONObject;

/**
 * clone below builds the copy through the no-arg constructor instead of Object.clone, so the
 * result is exactly this class even when called on a subclass instance.
 */
public class DTLorviLorObject implements Cloneable, Serializable {
	public static final String TAG = "lorvilor";
	
	/**
	 * Fixed stream version for Java serialization; changing it makes instances serialized earlier
	 * fail to deserialize with InvalidClassException.
	 */
	public static final long serialVersionUID = 1L;
	public String name;
	
	public boolean reborned;
	public String md5Name;
	public String reward;
	public String linkAction;
	public String offerid;
	public int offertype;
	public int adProviderType;
	
	public String detail;
	public String imageUrl;

	public boolean isCompletedOffer;
	public boolean isRepeatOffer;
	public long clickedTime;
	
	public boolean isOfferFree;
	public String appId;
	
    public String identifyKey;
    public static final String CARRIER_COUNTRY_CODE = "CountryCodeByCarrier";
    public static final String COUNTRY_CODE = "countryCode";
    public static final String APP_VERSION = "appVersion";
    public static final String APP_ID = "appId";
    public static final String OFFER_ID = "offerid";
    public static final String AD_PROVIDER_ID = "adprovider_id";
    public static final String MD5NAME = "md5Name";
    public static final String VPN_CONNECTED = "vpnConnected";
    public static final String OFFER_NAME = "offerName";
    public static final String REWARDS = "rewards";
    public static final String TIMESTAMP = "timestamp";
    public static final String OFFER_TYPE = "offertype";
   
    public long completedTime;
    /**
     * isNewOffer subtracts this from System.currentTimeMillis, so it is treated as epoch
     * milliseconds there; left at zero, the offer does not count as new.
     */
    public long appearedTime;
	
    public String instructions;
    public String fullImageUrl;
    public String bannerImageUrl;
    
    public String img_627x627;
    public String img_1200x627;
    
    /**
     * The underscore prefix makes UnderscoreFieldExclusionStrategy skip this list, so a Gson
     * instance built with that strategy omits it.
     */
    public ArrayList<String> _impressionUrlList;
    
    public String supportUrl;
    public String packageName;
    public boolean isInhouse;
    public boolean isFromServer;
    public int linkOpenType;
    
    /**
     * Searched by getBannerInfoByPlacementType, and skipped by the underscore exclusion strategy
     * just like _impressionUrlList.
     */
    public ArrayList<BannerInfo> _bannerInfoList;

    //conversation rate,per credits
    public float converationRate = 0.2f;
	
    // Skips fields whose names start with an underscore
    static public class UnderscoreFieldExclusionStrategy implements ExclusionStrategy {
        /**
         * Returning false excludes no type as a whole, so filtering happens per field only.
         */
        public boolean shouldSkipClass(Class<?> clazz) {
          return false;
        }

        /**
         * Matches on the Java field name, so in this class _impressionUrlList and _bannerInfoList
         * are skipped and this strategy keeps every other field.
         */
        public boolean shouldSkipField(FieldAttributes f) {
          return f.getName().startsWith("_");
        }
      }
    
	/**
	 * Leaves every field at its Java default except converationRate, which starts at 0.2f; clone
	 * relies on this constructor.
	 */
	public DTLorviLorObject() {
	}

    /**
     * The adprovider_id argument is stored in adProviderType. Fields not set here, such as
     * appearedTime, completedTime and both lists, stay at their defaults.
     */
    public DTLorviLorObject(String name, String md5Name,
    		String reward, String linkAction, String offerid, int offertype, int adprovider_id,
    		String detail, String imageUrl, boolean isCompletedOffer, boolean isRepeatOffer,
    		long clickedTime, boolean isOfferFree, String appId, String identifyKey) {
        this.name = name;
        this.md5Name = md5Name;
        this.reward = reward;
        this.linkAction = linkAction;
        this.offerid = offerid;
        this.offertype = offertype;
        this.adProviderType = adprovider_id;
        this.detail = detail;
        this.imageUrl = imageUrl;

        this.isCompletedOffer = isCompletedOffer;
        this.isRepeatOffer = isRepeatOffer;
        this.clickedTime = clickedTime;
        this.isOfferFree = isOfferFree;
        this.appId = appId;
        this.identifyKey = identifyKey;
    }
	
	/**
	 * Convert reward String to float
	 * @return reward as float
	 */
	public float creditsAsFloat() {
		// Any exception, including the NullPointerException from a null reward, yields 0f. For
		// example, "12.5" gives 12.5f, while "abc" or null gives 0f.
		try {
			return Float.valueOf(this.reward);
		}
		catch (Exception e) {
			return 0f;
		}
	}
	
	public void setAdProviderType(int value) {
		adProviderType = value;
	}
	
	public int getAdProviderType() {
		return adProviderType;
	}
	
	public void setMd5Name(String value) {
		md5Name = value;
	}
	
	public String getMd5Name() {
		return md5Name;
	}
	
	public void setReward(String value) {
		reward = value;
	}
	
	public String getReward() {
		// Null becomes "0" so callers get a numeric string; any non-null value, even an empty or
		// non-numeric one, is returned unchanged.
		if (this.reward == null) {
			return "0";
		}
		return reward;
	}
	
	public void setLinkAction(String value) {
		linkAction = value;
	}
	
	public String getLinkAction() {
		return linkAction;
	}
	
	public void setOfferId(String value) {
		offerid = value;
	}
	
	public String getOfferId() {
		return offerid;
	}
	
	public void setOffertype(int value) {
		offertype = value;
	}
	
	public int getOffertype() {
		return offertype;
	}
	
	public void setDetail(String value) {
		detail = value;
	}
	
	public String getDetail() {
		return detail;
	}
	
	public void setImageUrl(String value) {
		imageUrl = value;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	
	public boolean isCompletedOffer() {
		return isCompletedOffer;
	}
	
	public void setCompletedOffer(boolean value) {
		isCompletedOffer = value;
	}

	public void setLinkOpenType(int value) {
	  this.linkOpenType = value;
	}
	
	public int getLinkOpenType() {
	  return linkOpenType;
	}
	
	public boolean isRepeatOffer() {
		return isRepeatOffer;
	}
	
	public void setRepeatOffer(boolean value) {
		isRepeatOffer = value;
	}
	
	
	public long getClickedTime() {
		return clickedTime;
	}
	
	public void setClickedTime(long value) {
		clickedTime = value;
	}
	
	public boolean isOfferFree() {
		return isOfferFree;
	}

	public void setOfferFree(boolean isOfferFree) {
		this.isOfferFree = isOfferFree;
	}

	public String getPackageName() {
        return packageName;
    }


    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    
    public boolean isInhouse() {
		return isInhouse;
	}

	public void setIsInhouse(boolean isInhouse) {
		this.isInhouse = isInhouse;
	}


    public long getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(long completedTime) {

        this.completedTime = completedTime;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getFullImageUrl() {
        return fullImageUrl;
    }

    public void setFullImageUrl(String fullImageUrl) {
        this.fullImageUrl = fullImageUrl;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public void setBannerImageUrl(String bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }

    public boolean reborned() {
        return reborned;
    }

    public void setReborned(boolean reborned) {
        this.reborned = reborned;
    }

    // An offer counts as new for three days after it appeared
    public boolean isNewOffer() {
        long currentTime = System.currentTimeMillis();
        long span = currentTime - appearedTime;
        // Three days is 1000 * 3600 * 24 * 3 = 259,200,000 ms, which fits in an int. An offer that
        // appeared two days ago gives a span of 172,800,000 and is new. A future appearedTime
        // gives a negative span and is new too.
        if (span < (1000 * 3600 * 24 * 3)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isFromserver() {
        return isFromServer;
    }

    public void setIsFromserver(boolean isFromServer) {
        this.isFromServer = isFromServer;
    }

    public ArrayList<String> getImpressionUrlList() {
        // Returns the stored list itself, so a caller that modifies it changes this object's
        // state; getBannerInfoList behaves the same way.
        return _impressionUrlList;
    }

    public void setImpressionUrlList(ArrayList<String> impressionUrlList) {
        this._impressionUrlList = impressionUrlList;
    }

    public boolean isEqualTo(DTLorviLorObject another) {
        // Requires another and this object's md5Name to be non-null, since equals is called on
        // this md5Name; a null another.md5Name just yields false. Other fields, such as offerid or
        // reward, are ignored.
        return md5Name.equals(another.md5Name) && adProviderType == another.adProviderType
                && offertype == another.offertype;
    }


    public JSONObject toClickedOfferJsonObject() {
        return new JSONObject();
    }
    
    public JSONObject toCompletedOfferJsonRep() {
        JSONObject jsonObject = new JSONObject();
       
        return jsonObject;
    }

    public void setBannerInfoList(ArrayList<BannerInfo> bannerInfoArray) {
        this._bannerInfoList = bannerInfoArray;
    }

    public ArrayList<BannerInfo> getBannerInfoList() {
        return _bannerInfoList;
    }

    public BannerInfo getBannerInfoByPlacementType(int bannerFlag) {
        // A null list means there are no banners, and it returns null just as when nothing
        // matches.
        if (_bannerInfoList == null) return null;
        
        Iterator<BannerInfo> iterator = _bannerInfoList.iterator();
        while (iterator.hasNext()){
            BannerInfo bi = iterator.next();
            // A linear scan that returns the first entry with the given flag. With flags [1, 2, 2]
            // and a search for 2, the earlier of the two matches wins. A null element in the list
            // would throw here.
            if (bi.bannerFlag == bannerFlag) {
                return bi;
            }
        }
        return null;
    }

    public float getConverationRate() {
        return converationRate;
    }

    public void setConverationRate(float converationRate) {
        this.converationRate = converationRate;
    }
    
    /**
     * Overwrites every instance field with another's values. A new field must be added here and in
     * clone, or copies will keep their old value for it.
     */
    public void assign(DTLorviLorObject another) {
        name = another.name;
        md5Name = another.md5Name;
        reward = another.reward;
        linkAction = another.linkAction;
        offerid = another.offerid;
        offertype = another.offertype;
        adProviderType = another.adProviderType;
        detail = another.detail;
        imageUrl = another.imageUrl;
        isCompletedOffer = another.isCompletedOffer;
        isRepeatOffer = another.isRepeatOffer;
        clickedTime = another.clickedTime;
        isOfferFree = another.isOfferFree;
        appId = another.appId;
        identifyKey = another.identifyKey;
        completedTime = another.completedTime;
        appearedTime = another.appearedTime;
        img_627x627 = another.img_627x627;
        img_1200x627 = another.img_1200x627;
        
        reborned = another.reborned;
        instructions = another.instructions;
        fullImageUrl = another.fullImageUrl;
        bannerImageUrl = another.bannerImageUrl;
        // Copies the reference, not the list, so later changes to the list contents show in both
        // objects; the same holds for _bannerInfoList.
        _impressionUrlList = another._impressionUrlList;
        supportUrl = another.supportUrl;
        packageName = another.packageName;
        isInhouse = another.isInhouse;
        isFromServer = another.isFromServer;
        
        linkOpenType = another.linkOpenType;
        
        _bannerInfoList = another._bannerInfoList;
        converationRate = another.converationRate;
    }
    
    public Object clone() {
        // Shallow copy: strings and both lists are shared with this object, and the fields are
        // copied by hand in the same set as assign.
        DTLorviLorObject copy = new DTLorviLorObject();
        
        copy.name = name;
        copy.md5Name = md5Name;
        copy.reward = reward;
        copy.linkAction = linkAction;
        copy.offerid = offerid;
        copy.offertype = offertype;
        copy.adProviderType = adProviderType;
        copy.detail = detail;
        copy.imageUrl = imageUrl;
        copy.isCompletedOffer = isCompletedOffer;
        copy.isRepeatOffer = isRepeatOffer;
        copy.clickedTime = clickedTime;
        copy.isOfferFree = isOfferFree;
        copy.appId = appId;
        copy.identifyKey = identifyKey;
        copy.completedTime = completedTime;
        copy.appearedTime = appearedTime;
        copy.img_627x627 = img_627x627;
        copy.img_1200x627 = img_1200x627;
        
        copy.reborned = reborned;
        copy.instructions = instructions;
        copy.fullImageUrl = fullImageUrl;
        copy.bannerImageUrl = bannerImageUrl;
        copy._impressionUrlList = _impressionUrlList;
        copy.supportUrl = supportUrl;
        copy.packageName = packageName;
        copy.isInhouse = isInhouse;
        copy.isFromServer = isFromServer;
        
        copy.linkOpenType = linkOpenType;
        
        copy._bannerInfoList = _bannerInfoList;
        copy.converationRate = converationRate;
        
        return copy;
    }
    
    public String toString() {
        // Covers only a subset of fields, each preceded by a space, so the result starts with a
        // space. Times other than clickedTime, image fields and both lists are left out.
        String result = "";
        result += " name=" + name; 
        result += " md5Name=" + md5Name;
        result += " reward=" + reward;
        result += " linkAction=" + linkAction;
        result += " offerid=" + offerid;
        result += " offertype=" + offertype;
        result += " adProviderType=" + adProviderType;
        result += " detail=" + detail;
        result += " imageUrl=" + imageUrl;
        result += " isCompletedOffer=" + isCompletedOffer;
        result += " isRepeatOffer=" + isRepeatOffer;
        result += " clickedTime=" + clickedTime;
        result += " isOfferFree=" + isOfferFree;
        result += " appId = " + appId;
        result += " identifyKey = " + identifyKey;
        result += " converationRate = " + converationRate;
        
        return result;
    }
    
    public String getImg_1200x627() {
        return img_1200x627;
    }

    public void setImg_1200x627(String img_1200x627) {
        this.img_1200x627 = img_1200x627;
    }

    public String getImg_627x627() {
        return img_627x627;
    }

    public void setImg_627x627(String img_627x627) {
        this.img_627x627 = img_627x627;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

	public void setName(String value) {
		name = value;
	}

	public String getName() {
		return name;
	}
}
