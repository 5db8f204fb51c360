package app.contacts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.ContactDataMgr;
import app.core.ContactManager;
import app.core.HdImageManager;
import me.elrania.app.im.TestApp;
import me.syvovik.app.im.datatype.DTFriend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Friends' pictures after the friend list merge (the job itself needs another user in the
 * service stand-in; its test comes after that lands): a friend whose picture is newer than the
 * one held has it asked for, one that is up to date does not.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendPicturesRulesTest {

    @Test
    public void onlyFriendsWithNewerPicturesAreQueried() {
        TestApp.activated();
        ContactDataMgr.getInstance().addFriend(friend(7301L, 3, 1));
        ContactDataMgr.getInstance().addFriend(friend(7302L, 2, 2));

        ContactManager.queryFriendsHdImage();

        assertTrue(HdImageManager.getInstance().urlCache.containsKey(7301L));
        assertFalse(HdImageManager.getInstance().urlCache.containsKey(7302L));
    }

    static DTFriend friend(long userId, int hdVersion, int heldVersion) {
        DTFriend friend = new DTFriend();
        friend.userId = userId;
        friend.type = 0;
        friend.hdHeadImgVersion = hdVersion;
        friend.localHdVer = heldVersion;
        return friend;
    }
}
