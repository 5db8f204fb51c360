/*
 * Exposes one shared AlarmDelegate, created lazily by a nested holder class on first access, whose
 * refresh forwards to ClockUtil's clock refresh.
 */
package alarm;

import app.util.ClockUtil;

public class AlarmDelegate {

    public static final class Holder {

        public static final AlarmDelegate INSTANCE = new AlarmDelegate();

        public static AlarmDelegate getInstance() {
            return INSTANCE;
        }
    }

    public static AlarmDelegate getInstance() {
        return Holder.getInstance();
    }

    public void refresh() {
        ClockUtil.getInstance().refreshClock();
    }
}
