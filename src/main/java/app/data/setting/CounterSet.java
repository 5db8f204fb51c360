/*
 * Holds four public long values; each starts at 0 and is set directly.
 */
package app.data.setting;

public class CounterSet {

    public long firstValue = 0;
    public long secondValue = 0;
    public long thirdValue = 0;
    public long fourthValue = 0;
}
