/*
 * Holds DialogAction objects in first-in, first-out order in one shared queue, created on the
 * first getInstance.
 */
package dialog.action;

import java.util.LinkedList;
import java.util.Queue;

public class DialogActionQueue {

    public Queue<DialogAction> queue = new LinkedList<>();
    public static DialogActionQueue instance = null;

    public static DialogActionQueue getInstance() {
        if (null == instance) {
            instance = new DialogActionQueue();
        }
        return instance;
    }

    public void enqueue(DialogAction action) {
        queue.offer(action);
    }

    public DialogAction dequeue() {
        // Returns null when the queue is empty.
        return queue.poll();
    }
}
