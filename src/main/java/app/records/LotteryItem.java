/*
 * Plain mutable record of a type, a quantity and a lottery id; toString lists all three.
 */
package app.records;

public class LotteryItem {
    public int type;
    public int quantity;
    public String lotteryId;

    @Override
    public String toString() {
        return new StringBuffer().append(" type = ").append(this.type).append(" quantity = ").append(this.quantity).append(" lotteryId = ").append(this.lotteryId).toString();
    }
}
