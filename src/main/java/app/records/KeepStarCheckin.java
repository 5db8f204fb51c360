package app.records;

/**
 * What keeps a star level: the check-ins and earned credits needed within the period.
 */
public class KeepStarCheckin {
    public int star;
    public int minCheckinTimes;
    public int minCreditsEarn;

    /**
     * Output looks like "star = 3 minCheckinTimes = 10 minCreditsEarn = 50".
     */
    @Override
    public String toString() {
        return new StringBuffer().append("star = ").append(this.star).append(" minCheckinTimes = ").append(this.minCheckinTimes).append(" minCreditsEarn = ").append(this.minCreditsEarn).toString();
    }
}
