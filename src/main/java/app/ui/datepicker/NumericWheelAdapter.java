/*
 * Supplies wheel items either as a run of consecutive integers, optionally formatted, or as a
 * fixed string array; the useArray flag set by the constructor decides which fields each method
 * reads. Items are addressed by 0-based index, so in range mode index i stands for minValue + i.
 */
package app.ui.datepicker;

public class NumericWheelAdapter{

    public int minValue;
    public int maxValue;
    // format
    public String format;

    public boolean useArray;

    public String[] values;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }


    public NumericWheelAdapter(String[] values) {

        this.values = values;
        this.useArray = true;
    }

    /**
     * In array mode minValue stays 0 and the index goes straight into values.
     */
    public String getItem(int index) {
        int itemNum = minValue + index;
        if (useArray){
            return values[index];
        }else if (format != null) {
            return String.format(format,itemNum);
        } else {
            return Integer.toString(itemNum);
        }
    }

    public int getItemsCount() {
        if (useArray){
            return values.length;
        }
        return maxValue - minValue + 1;
    }

    public int getMaxLength() {
        if (useArray){
            int maxLen = 0;
            for (String v : values){
                maxLen = Math.max(maxLen, v.length());
            }
            return maxLen;
        }
        // Width in characters of the widest value, plus one for a minus sign: min -5 and max 12
        // give "12".length() of 2, then 3.
        int maxValLen = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
        return minValue < 0 ? maxValLen + 1 : maxValLen;
    }
}
