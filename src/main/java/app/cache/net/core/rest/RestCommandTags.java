package app.cache.net.core.rest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The command tags kept for HTTP requests sent over the native client's common rest channel.
 * Each request in flight holds one tag, which its answer carries back; the tag is released when
 * the answer arrives or the request times out. The range lies apart from the tags of the other
 * rest calls, so their answers are never taken for these.
 */
public final class RestCommandTags {

    private static final int FIRST_TAG = 2000;

    private static final int TAG_COUNT = 32;

    private static final List<Integer> TAGS;

    private static final LinkedBlockingQueue<Integer> FREE_TAGS = new LinkedBlockingQueue<Integer>();

    static {
        List<Integer> tags = new ArrayList<Integer>();
        for (int i = 0; i < TAG_COUNT; i++) {
            tags.add(FIRST_TAG + i);
        }
        TAGS = Collections.unmodifiableList(tags);
        FREE_TAGS.addAll(tags);
    }

    private RestCommandTags() {
    }

    public static List<Integer> allTags() {
        return TAGS;
    }

    /** The tags registered for these requests; answers with any other tag are not theirs. */
    public static List<Integer> getTags() {
        return TAGS;
    }

    /** Takes a free tag, waiting while all are held by requests in flight. */
    public static int obtainTag() throws InterruptedException {
        return FREE_TAGS.take();
    }

    /** Gives a tag back; a tag that is not held, or not one of these, is ignored. */
    public static void releaseTag(int tag) {
        synchronized (FREE_TAGS) {
            if (TAGS.contains(tag) && !FREE_TAGS.contains(tag)) {
                FREE_TAGS.offer(tag);
            }
        }
    }
}
