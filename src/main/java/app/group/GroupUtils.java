package app.group;

public class GroupUtils {
    // The group type sits in bits 38..41 of the group id.
    public static int getGroupTypeBits(long groupId) {
        // Example: 5L << 38 becomes 0x140 after the shift and mask, then 5. Results range from 0
        // to 15.
        long o = (groupId >> 32) & 0x3c0L;
        return (int) (o >> 6);
    }

    public static boolean isSpecialGroupType(int groupType) {
        return groupType == 7
                || groupType == 8
                || groupType == 9;
    }
}
