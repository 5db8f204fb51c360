/*
 * Two mutable static message strings; successDetailFormat has a single %s slot for String.format.
 */
package app.analytics2;

public class ResultMessages {
    public static String failMessage = "fail";
    public static String successDetailFormat = "successDetail[%s]";
}
