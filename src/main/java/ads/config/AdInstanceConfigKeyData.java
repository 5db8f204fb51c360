/*
 * Pairs an ad provider type with a placement id as a value key; equals and hashCode use exactly
 * these two fields, which lets it key the instance and flag maps of the manager data.
 */
package ads.config;

public class AdInstanceConfigKeyData {
	public int adProviderType;
	public String adPlacementId = "";
	public AdInstanceConfigKeyData(int adProviderType, String adPlacementId) {
		this.adProviderType = adProviderType;
		this.adPlacementId = adPlacementId;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == this)
			return true;

		if(obj instanceof AdInstanceConfigKeyData == false)
			return false;

		AdInstanceConfigKeyData tmpObj = (AdInstanceConfigKeyData)obj;
		if(this.adProviderType != tmpObj.adProviderType)
			return false;

		if(this.adPlacementId.equals(tmpObj.adPlacementId) == false)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// XORs the hash of the type's decimal text with the id's hash: type 1 and id "a" give 49 ^
		// 97 = 80. adPlacementId must not be null here or in equals.
		return String.valueOf(adProviderType).hashCode() ^ adPlacementId.hashCode();
	}

	@Override
	public String toString() {
		return "AdInstanceConfigKeyData{" +
				"adProviderType=" + adProviderType +
				", adPlacementId=" + adPlacementId +
				'}';
	}
}
