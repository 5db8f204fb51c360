/*
 * Holds one int quantity, set by the constructor and read through getQuantity.
 */
package app.data.setting;

public class Quantity {
    public int quantity;

    public Quantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }
}
