/*
 * Value pair of maxTimes and playTimes, compared on both fields; hashCode XORs the hashes of their
 * decimal strings, so equal objects hash alike.
 */
package ads.config;

public class VideoAdPlayTimesData {
	public final int maxTimes;
	public final int playTimes;

	public VideoAdPlayTimesData(int maxTimes, int playTimes) {
		this.maxTimes = maxTimes;
		this.playTimes = playTimes;
	}
	
	@Override
	public boolean equals(Object obj) {
		// A null argument fails instanceof, so equals(null) returns false.
		if(obj instanceof VideoAdPlayTimesData == false)
			return false;
		
		VideoAdPlayTimesData tmpObj = (VideoAdPlayTimesData)obj;
		if(this.maxTimes == tmpObj.maxTimes
				&& this.playTimes == tmpObj.playTimes) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return String.valueOf(maxTimes).hashCode() ^ String.valueOf(playTimes).hashCode();
	}
}
