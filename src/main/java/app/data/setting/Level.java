/*
 * Holds one int level, starting at 0, with getter and setter, plus input and output methods.
 */
package app.data.setting;

public class Level {

    public int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void onInput(int level) {}

    public void onOutput(int level) {}
}
