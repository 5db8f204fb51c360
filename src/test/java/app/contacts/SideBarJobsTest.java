package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.billing.Wait;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.R;
import java.util.ArrayList;
import java.util.List;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.MessageComposeActivity;
import me.elrania.app.im.activity.SelectCountryActivity;
import me.elrania.app.im.view.NewContactsSideBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The letters beside a long contacts list: they name the list's parts, and a touch on one shows its first contact. */
@RunWith(RobolectricTestRunner.class)
public class SideBarJobsTest {

    /** Greta Holm and Owen Park, and 23 more. */
    public static class LongAddressBook extends AddressBookJobsTest.AddressBook {
        static final String[] MORE = {"Ada Brook", "Alma Reyes", "Arlo Finch", "Beth Cole", "Bruno Diaz", "Cara Lind",
                "Cyril Moss", "Dana Pike", "Dylan Ross", "Elsa Ward", "Finn Hale", "Hugo Stein", "Iris Vale", "Jonah Reed",
                "Kai Lowe", "Kira Stone", "Lena Fox", "Mara Quinn", "Milo Grant", "Nora Blake", "Paul Ivers", "Rosa Kent",
                "Theo Marsh"};

        @Override
        public boolean onCreate() {
            super.onCreate();
            for (int i = 0; i < MORE.length; i++) {
                db.execSQL("insert into data (raw_contact_id, name_raw_contact_id, display_name, mimetype, data1, data2)"
                        + " values (?1, ?1, ?2, ?3, ?4, ?5)",
                        new Object[] {10 + i, MORE[i], Phone.CONTENT_ITEM_TYPE, String.format("(212) 555-01%02d", i), Phone.TYPE_MOBILE});
            }
            return true;
        }
    }

    static final String LETTERS = "ABCDEFGHIJKLMNOPRT"; // the 25 contacts' first letters

    @Test
    public void withTwentyFiveContactsTheContactsPageAndTheComposeShowTheirLettersAndATouchShowsTheLettersFirstContact() {
        MainElrania main = AddressBookJobsTest.mainWithAddressBookRead(LongAddressBook.class, 25);
        Tap.view(main.findViewById(R.id.ContactsLayout));
        Tap.view(main.findViewById(IdRes.contact_contacts_tv));
        ListView list = main.findViewById(IdRes.contacts_all_content_list);
        View bar = main.findViewById(IdRes.contacts_all_content_sidebar);
        assertTrue("the Contacts page shows no letters", Wait.until(() -> Tap.whole(bar) && String.join("", letters(bar)).equals(LETTERS)));
        int width = list.getWidth();
        touch(bar, "M");
        assertTrue(AddressBookJobsTest.names(list), AddressBookJobsTest.names(list).startsWith("Mara Quinn;"));
        touch(bar, "D");
        assertTrue(AddressBookJobsTest.names(list), AddressBookJobsTest.names(list).startsWith("Dana Pike;"));
        touch(bar, "T"); // the last letter
        assertTrue(AddressBookJobsTest.names(list), AddressBookJobsTest.names(list).contains("Theo Marsh;"));
        assertEquals("the letter shown narrows the list", width, list.getWidth());

        Tap.view(main.findViewById(R.id.MessagesLayout));
        Tap.view(main.findViewById(IdRes.messages_first_list_compose_imageview));
        MessageComposeActivity compose = TestApp.launch(MessageComposeActivity.class, shadowOf(main).getNextStartedActivity());
        Tap.view(compose.elraniaTab);
        assertTrue("letters over no app friends", Tap.whole(compose.elraniaView.findViewById(IdRes.v_elrania_none))
                && !compose.elraniaView.findViewById(IdRes.messages_compose_sidebar).isShown());
        Tap.view(compose.allTab);
        View sms = compose.smsView;
        TextView to = Tap.find(sms.findViewById(IdRes.search_bar), compose.getString(R.string.to));
        assertTrue("no \"To\" before the box", to != null && Tap.whole(to) && to.getRight() <= sms.findViewById(IdRes.view_contact_picker).getLeft());
        View smsBar = sms.findViewById(IdRes.messages_compose_sidebar);
        assertTrue("the compose shows no letters", Wait.until(() -> Tap.whole(smsBar) && String.join("", letters(smsBar)).equals(LETTERS)));
        ListView smsList = sms.findViewById(IdRes.listview);
        touch(smsBar, "K");
        assertTrue("Kai Lowe is not at the top", Tap.find(smsList.getChildAt(0), "Kai Lowe") != null);
        touch(smsBar, "B");
        assertTrue("Beth Cole is not at the top", Tap.find(smsList.getChildAt(0), "Beth Cole") != null);
    }

    /**
     * The country picker's letters, drawn for real: each stands whole inside the bar (the last, Z,
     * included), centred on the row a touch reads as it, and a touch on its lower part picks it.
     * Opened directly: native graphics never idle on the launcher's splash. Its name runs it after
     * the test above (JUnit orders by the names' hashes), whose splash needs the native library
     * loaded in its own sandbox first.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachEntryIsDrawnWholeOnTheRowATouchReadsAsItAndATouchOnItsLowerPartPicksIt() {
        SelectCountryActivity picker = TestApp.launch(SelectCountryActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelectCountryActivity.class));
        View bar = picker.findViewById(IdRes.select_country_content_sidebar);
        Tap.drawn(bar.getRootView());
        List<String> letters = letters(bar);
        float row = (float) bar.getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            String entry = letters.get(i);
            Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
            bar.draw(new Canvas(drawn) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    if (text.equals(entry)) { // this entry alone
                        super.drawText(text, x, y, paint);
                    }
                }
            });
            int top = -1;
            int bottom = -1; // the entry's first and last pixel rows and columns
            int left = bar.getWidth();
            int right = -1;
            for (int y = 0; y < drawn.getHeight(); y++) {
                for (int x = 0; x < drawn.getWidth(); x++) {
                    if (Color.alpha(drawn.getPixel(x, y)) > 0) {
                        top = top < 0 ? y : top;
                        bottom = y;
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                    }
                }
            }
            assertTrue(entry + " is cut at the bar's edge (rows " + top + "-" + bottom + ", columns " + left + "-" + right + ")",
                    top > 0 && bottom < bar.getHeight() - 1 && left > 0 && right < bar.getWidth() - 1);
            assertEquals(entry + " off the middle of its row", (i + 0.5f) * row, (top + bottom + 1) / 2f, 2);
            touch(bar, entry, bottom + 1 - (bottom + 1 - top) / 4f); // its lower quarter
        }
    }

    /** The entries a side bar draws, top to bottom. */
    static List<String> letters(View bar) {
        List<String> letters = new ArrayList<>();
        drawn(bar, letters, new ArrayList<>());
        return letters;
    }

    /** Touches the side bar at the middle of the entry it draws, as a finger does, sees that entry shown, and lifts. */
    static void touch(View bar, String entry) {
        List<String> letters = new ArrayList<>();
        List<Float> middles = new ArrayList<>();
        drawn(bar, letters, middles);
        assertTrue("the side bar shows no " + entry, letters.contains(entry));
        touch(bar, entry, middles.get(letters.indexOf(entry)));
    }

    /** Touches the side bar at the given height within it, sees the entry shown, and lifts. */
    static void touch(View bar, String entry, float height) {
        Rect shown = new Rect();
        assertTrue("the side bar is not shown whole", Tap.whole(bar) && bar.getGlobalVisibleRect(shown));
        float x = shown.exactCenterX();
        float y = shown.top + height;
        View window = bar.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        TextView shownLetter = ((NewContactsSideBar) bar).indicatorView; // the entry held, shown over the list
        assertTrue("a touch on " + entry + " shows " + shownLetter.getText(), shownLetter.isShown() && entry.contentEquals(shownLetter.getText()));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Tap.drawn(window);
    }

    /** Draws the bar as the window does, noting each entry it writes and the height of the entry's middle. */
    private static void drawn(View bar, List<String> letters, List<Float> middles) {
        bar.draw(new Canvas(Bitmap.createBitmap(Math.max(1, bar.getWidth()), Math.max(1, bar.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                Rect box = new Rect();
                paint.getTextBounds(text, 0, text.length(), box);
                letters.add(text);
                middles.add(y + box.exactCenterY());
                super.drawText(text, x, y, paint);
            }
        });
    }
}
