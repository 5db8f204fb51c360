/*
 * Holds a single String name in a public field, null until assigned.
 */
package app.data.setting;

public class NameRecord {
    public String name;
}
