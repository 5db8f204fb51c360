/*
 * Class with no fields whose only constructor takes a String name parameter.
 */
package app.data.setting;

public class NameWrapper {
    public NameWrapper(String name) {

    }
}
