/*
 * Holds one description string, null until setDescription or a direct assignment to the field.
 */
package app.data.setting;

public class Description {
    public String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
