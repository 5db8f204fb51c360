/*
 * Holds one name string, null until set, with getter and setter.
 */
package app.data.setting;

public class Name {
    public String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
