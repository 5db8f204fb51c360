/*
 * Holds one int number; the no-argument constructor leaves it at 0.
 */
package app.data.setting;

public class Number {

    public int number;

    public Number() {}

    public int getNumber() {
        return number;
    }

    public Number(int number) {
        this.number = number;
    }
}
