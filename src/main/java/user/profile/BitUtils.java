package user.profile;

public class BitUtils {
    /**
     * Get low word(i.e. low 2 bytes) from int value
     * */
    public static int getLowWord(int word) {
        return word & 0x0000FFFF;
    }

    /**
     * Get third byte from int value
     * */
    public static int getThirdByte(int word) {
        // Masking before the shift keeps the result in 0 to 255.
        return (word & 0x00FF0000) >> 16;
    }

    /**
     * Replace low word of originalWord with low word of lowWord
     * */
    public static int replaceLowWord(int lowWord, int originalWord) {
        return (lowWord & 0x0000FFFF) | (originalWord & 0xFFFF0000);
    }

    /**
     * Replace third byte of original with low byte of thirdByte
     * */
    public static int replaceThirdByte(int thirdByte, int original) {
        // For example, replaceThirdByte(0x1AB, 0x11223344) gives 0x11AB3344, because bits above
        // the low byte are dropped.
        return ((thirdByte << 16) & 0x00FF0000) | (original & 0xFF00FFFF);
    }
}
