/*
 * Class with no fields whose single constructor takes a String name parameter.
 */
package app.data.setting;

public class NameHolder {
    public NameHolder (String name) {
        
    }
}
