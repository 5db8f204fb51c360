/*
 * Small helpers for talk screens: formatting a duration given in seconds, and styling a member's
 * state views.
 */
package app.talk;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.resources.ColorRes;

public class TalkUtils {
    /**
     * A time of a minute or more gives minutes and seconds, for example 125 gives 2'5''; below a
     * minute it gives only seconds, for example 45 gives 45''. Seconds are not zero-padded.
     */
    public static String formatDuration(int time) {
        String s;
        int minutes = time / 60;
        if (minutes > 0) {
            int seconds = time % 60;
            s = String.format("%d'%d''", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds)});
        } else {
            s = String.format("%d''", new Object[]{Integer.valueOf(time)});
        }
        return s;
    }

    public static void updateStateView(Context context, View stateIcon, TextView tipView, int state) {
        // State 0 shows the icon with gray text, state 1 hides it with blue text, and any other
        // state changes nothing.
        switch (state) {
            case 0:
                stateIcon.setVisibility(View.VISIBLE);
                tipView.setTextColor(context.getResources().getColor(ColorRes.gray));
                break;
            case 1:
                stateIcon.setVisibility(View.GONE);
                tipView.setTextColor(context.getResources().getColor(ColorRes.keypad_blue_light));
                break;
        }
    }
}
