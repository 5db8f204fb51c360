package i.a.a.a.supplier;

import androidx.fragment.app.Fragment;

import me.elrania.app.im.view.feedback.BadCallQualityFragment;
import me.elrania.app.im.view.feedback.CallFaildFragment;
import me.elrania.app.im.view.feedback.CallTextRateFragment;
import me.elrania.app.im.view.feedback.ConnectionProblemFragment;
import me.elrania.app.im.view.feedback.ElraniaPhoneNumberFragment;
import me.elrania.app.im.view.feedback.NoRingsFragment;
import me.elrania.app.im.view.feedback.PictruesNotReceivedFragment;

/**
 * The answer page for a feedback topic the user picked on the feedback screen: the topics that
 * have a ready answer (positions 1, 3, 4, 6, 10, 14 and 15 of the topic list) get their fragment;
 * any other position has none and gets null.
 */
public class FeedbackFragmentFactory {

    public static Fragment createFragment(int index) {
        switch (index) {
            case 1:
                return new CallFaildFragment();
            case 3:
                return new BadCallQualityFragment();
            case 4:
                return new NoRingsFragment();
            case 6:
                return new PictruesNotReceivedFragment();
            case 10:
                return new CallTextRateFragment();
            case 14:
                return new ElraniaPhoneNumberFragment();
            case 15:
                return new ConnectionProblemFragment();
            default:
                return null;
        }
    }
}
