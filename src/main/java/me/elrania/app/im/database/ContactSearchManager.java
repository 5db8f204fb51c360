package me.elrania.app.im.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.PinyinUtil;
import me.syvovik.app.im.log.TZLog;

/**
 * Keypad (T9) search over the phone book. ContactDataMgr adds one entry per phone number of each
 * contact (addContact, with its own id) and DBContactManager marks the index ready. A search for
 * the typed digits finds the entries whose name matches on the keypad (a run of letters, or the
 * initials of its words) and those whose number contains the digits. Searches run one at a time
 * on a background thread; the listener is called on that thread with the digits searched for, so
 * a screen can drop stale results.
 */
public class ContactSearchManager {
    private static final String TAG = "ContactSearchManager";
    private static final ContactSearchManager INSTANCE = new ContactSearchManager();

    public interface OnSearchFinishedListener {
        void onSearchFinished(String searchKey);
    }

    private static class Entry {
        final int id;
        final String name;
        final String nameDigits;
        /** index in name of each character of nameDigits, its spaces not counted (but in a Chinese name) */
        final int[] nameIndexes;
        final String initialsDigits;
        final int[] initialIndexes;
        final String numberDigits;

        Entry(int id, String name, String number) {
            this.id = id;
            this.name = name == null ? "" : name;
            StringBuilder digits = new StringBuilder();
            ArrayList<Integer> indexes = new ArrayList<>();
            StringBuilder initials = new StringBuilder();
            ArrayList<Integer> initialIdx = new ArrayList<>();
            boolean wordStart = true;
            // the match list moves a position past the name's spaces itself, but puts a Chinese
            // name's on its pinyin row, which shows the name, as it is
            boolean spaced = !PinyinUtil.containsChinese(this.name);
            int spaces = 0;
            for (int i = 0; i < this.name.length(); i++) {
                char c = this.name.charAt(i);
                char key = keyOf(c);
                if (key == 0) {
                    spaces += c == ' ' && spaced ? 1 : 0;
                    wordStart = true;
                    continue;
                }
                digits.append(key);
                indexes.add(i - spaces);
                if (wordStart || Character.isUpperCase(c) && i > 0 && Character.isLowerCase(this.name.charAt(i - 1))) {
                    initials.append(key);
                    initialIdx.add(i - spaces);
                }
                wordStart = false;
            }
            this.nameDigits = digits.toString();
            this.nameIndexes = toArray(indexes);
            this.initialsDigits = initials.toString();
            this.initialIndexes = toArray(initialIdx);
            this.numberDigits = number == null ? "" : number.replaceAll("\\D", "");
        }
    }

    private final HashMap<Integer, Entry> entries = new HashMap<>();
    /** letter positions matched by the last search, per name match */
    private final HashMap<Integer, ArrayList<Integer>> lastHighlights = new HashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ContactSearchManager getInstance() {
        return INSTANCE;
    }

    private ContactSearchManager() {
    }

    /**
     * Always false: this index reads no contacts itself, so ContactDataMgr adds every contact it
     * reads, also those read after the first load (a contact is indexed once, by its split ids).
     */
    public boolean isInitialized() {
        return false;
    }

    /** Nothing to remember: isInitialized answers false whatever was read. */
    public void setInitialized() {
    }

    public synchronized void addContact(int id, String name, String number) {
        entries.put(id, new Entry(id, name, number));
    }

    public synchronized void removeContact(int id) {
        entries.remove(id);
    }

    public synchronized void clear() {
        entries.clear();
        lastHighlights.clear();
    }

    /**
     * Fills nameIds and phoneIds (Integer ids, best matches first) for the digits, then calls the
     * listener. A name match is not repeated among the number matches.
     */
    public void searchDefault(final String text, final Vector nameIds, final Vector phoneIds, final OnSearchFinishedListener listener) {
        final String key = text == null ? "" : text.replaceAll("\\D", "");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    search(key, nameIds, phoneIds);
                } catch (Exception e) {
                    TZLog.e(TAG, "search failed " + e);
                }
                if (listener != null) {
                    listener.onSearchFinished(key);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private synchronized void search(String key, Vector nameIds, Vector phoneIds) {
        lastHighlights.clear();
        if (key.isEmpty()) {
            return;
        }
        ArrayList<Integer> initialMatches = new ArrayList<>();
        ArrayList<Integer> prefixMatches = new ArrayList<>();
        ArrayList<Integer> innerMatches = new ArrayList<>();
        ArrayList<Integer> numberMatches = new ArrayList<>();
        for (Entry entry : entries.values()) {
            int at = entry.initialsDigits.indexOf(key);
            if (at == 0) {
                initialMatches.add(entry.id);
                lastHighlights.put(entry.id, slice(entry.initialIndexes, at, key.length()));
                continue;
            }
            at = entry.nameDigits.indexOf(key);
            if (at >= 0) {
                (at == 0 ? prefixMatches : innerMatches).add(entry.id);
                lastHighlights.put(entry.id, slice(entry.nameIndexes, at, key.length()));
                continue;
            }
            if (entry.numberDigits.contains(key)) {
                numberMatches.add(entry.id);
            }
        }
        nameIds.addAll(initialMatches);
        nameIds.addAll(prefixMatches);
        nameIds.addAll(innerMatches);
        phoneIds.addAll(numberMatches);
    }

    /**
     * The name of a search entry as shown in the match list, with the positions of the letters the
     * last search matched added to highlightLetters (Integer).
     */
    @SuppressWarnings("unchecked")
    public synchronized String getPinyin(int nameId, Vector highlightLetters) {
        Entry entry = entries.get(nameId);
        if (entry == null) {
            return null;
        }
        ArrayList<Integer> positions = lastHighlights.get(nameId);
        if (positions != null && highlightLetters != null) {
            highlightLetters.addAll(positions);
        }
        return entry.name;
    }

    private static ArrayList<Integer> slice(int[] indexes, int from, int count) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = from; i < from + count && i < indexes.length; i++) {
            list.add(indexes[i]);
        }
        return list;
    }

    private static int[] toArray(ArrayList<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /** The keypad digit of a letter or digit, 0 for anything else. */
    static char keyOf(char c) {
        if (c >= '0' && c <= '9') {
            return c;
        }
        char lower = Character.toLowerCase(c);
        if (lower < 'a' || lower > 'z') {
            String plain = java.text.Normalizer.normalize(String.valueOf(c), java.text.Normalizer.Form.NFD)
                    .replaceAll("\\p{M}", "").toLowerCase(Locale.US);
            if (plain.length() != 1 || plain.charAt(0) < 'a' || plain.charAt(0) > 'z') {
                return 0;
            }
            lower = plain.charAt(0);
        }
        final String keys = "22233344455566677778889999";
        return keys.charAt(lower - 'a');
    }
}
