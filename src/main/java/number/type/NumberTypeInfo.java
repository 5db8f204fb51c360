/*
 * Immutable value holding three integer number-type flags, read by Gson from JSON keys. Equality
 * and hashing cover all three fields.
 */
package number.type;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NumberTypeInfo {
    @SerializedName("goodNumberLevel")
    public final int goodNumberLevel;

    /**
     * The JSON key differs from the field name, so renaming the field keeps the wire format.
     */
    @SerializedName("iIsTollFree")
    public final int tollFree;

    @SerializedName("isGoodNumber")
    public final int goodNumber;

    public NumberTypeInfo(int goodNumberLevel, int tollFree, int goodNumber) {
        this.goodNumberLevel = goodNumberLevel;
        this.tollFree = tollFree;
        this.goodNumber = goodNumber;
    }

    /**
     * A no-arg constructor with all fields set to 0, which Gson uses when a key is absent.
     */
    public NumberTypeInfo() {
        this(0, 0, 0);
    }

    public final int getTollFree() {
        return tollFree;
    }

    public final int getGoodNumber() {
        return goodNumber;
    }

    /**
     * Each mask bit resets one argument to 0: bit 1 resets goodNumberLevel, bit 2 resets tollFree
     * and bit 4 resets goodNumber. For example, (3, 1, 2) with mask 5 becomes (0, 1, 0).
     */
    public NumberTypeInfo(int goodNumberLevel, int tollFree, int goodNumber, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? 0 : goodNumberLevel, (defaultsMask & 2) != 0 ? 0 : tollFree, (defaultsMask & 4) != 0 ? 0 : goodNumber);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NumberTypeInfo && ((NumberTypeInfo) other).goodNumberLevel == goodNumberLevel
                && ((NumberTypeInfo) other).tollFree == tollFree
                && ((NumberTypeInfo) other).goodNumber == goodNumber;
    }

    @Override
    public int hashCode() {
        // Example: (1, 0, 1) hashes to (1*31 + 0)*31 + 1 = 962.
        return (goodNumberLevel * 31 + tollFree) * 31 + goodNumber;
    }

    @Override
    public String toString() {
        // Prints the JSON key names rather than the field names.
        return "NumberTypeInfo(goodNumberLevel=" + goodNumberLevel + ", iIsTollFree=" + tollFree + ", isGoodNumber=" + goodNumber + ")";
    }
}
