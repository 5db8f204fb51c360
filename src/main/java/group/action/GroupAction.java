/*
 * Callback that receives an agent id; the implementations here cast it to Long, so any other type
 * throws ClassCastException.
 */
package group.action;

public interface GroupAction {

    void accept(Object object);
}
