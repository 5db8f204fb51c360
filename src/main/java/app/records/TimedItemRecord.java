/*
 * Mutable record of a long time, a type and a quantity, each settable through its public field or
 * a plain setter; toString lists them in that order.
 */
package app.records;

public class TimedItemRecord {
    public long time;
    public int type;
    public int quantity;

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return new StringBuffer().append("time = ").append(this.time).append(" type = ").append(this.type).append(" quantity = ").append(this.quantity).toString();
    }
}
