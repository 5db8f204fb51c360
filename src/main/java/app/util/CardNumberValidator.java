/*
 * Checks a card number by stripping non-digits, bounding its length to 7 to 19, parsing it as a
 * long, applying the Luhn checksum and requiring one of six leading digits. The checksum is split
 * between two helpers. sumDigits adds every second digit from the right, starting with the last.
 * sumDoubledDigits doubles the remaining digits and adds the digit sums of the results.
 */
package app.util;

public class CardNumberValidator {
    /**
     * For a doubled digit from 0 to 18; for example, 14 gives 1 + 4 = 5.
     */
    public static int doubledDigitSum(long digit) {
        return (int) (digit / 10 + digit % 10);
    }

    public static long truncateDigits(long number, int cardNumPrefixLen) {
        long digit = number;
        // Example: 4000006 with prefix length 1 has seven digits, so six divisions leave 4.
        for (int i = 0; i < countDigits(number) - cardNumPrefixLen; i++) {
            digit /= 10;
        }
        return digit;
    }

    public static int countDigits(long number) {
        int count = 0;
        long digit = number;
        // Zero and negative numbers count as zero digits.
        while (digit > 0) {
            count++;
            digit /= 10;
        }
        return count;
    }

    public static boolean isValid(String cardNumber) {
        if ((cardNumber == null) || cardNumber.isEmpty()) {
            return false;
        }
        boolean isValid = true;
        try {
            // keep only the digits
            String cardNum = cardNumber.replaceAll("[^\\d]*", "");
            // Card number must be from 7 to 19 digits long
            if (cardNum.length() < 7 || cardNum.length() > 19) {
                return false;
            }
            // Leading zeros count toward the length check above but vanish here.
            long number = Long.valueOf(cardNum);
// check if it is positive
            isValid = (number > 0);
// quick check via hard-coded popular prefix
            int CRED_CARD = 3;  //JCB card
            int CRED_CARD_2 = 4;  //VISA
            int CRED_CARD_3 = 5;  //MasterCard
            int CRED_CARD_4 = 6;  //Discover Card
            int CRED_CARD_5 = 8;
            int CRED_CARD_6 = 9;
            // Worked example 4000006: sumDigits picks 6, 0, 0, 4 for 10, sumDoubledDigits picks 0,
            // 0, 0 for 0, and 10 % 10 == 0 passes; its first digit 4 then matches.
            isValid = isValid && ((sumDoubledDigits(number) + sumDigits(number)) % 10 == 0);
            isValid = isValid && (
                            hasPrefix(number, CRED_CARD) ||
                                    hasPrefix(number, CRED_CARD_2) ||
                                    hasPrefix(number, CRED_CARD_3) ||
                                    hasPrefix(number, CRED_CARD_4) ||
                                    hasPrefix(number, CRED_CARD_5) ||
                                    hasPrefix(number, CRED_CARD_6)
            );
        } catch (Exception e) {
            // a number that does not fit in a long is not rejected here
        }
        return isValid;
    }

    public static boolean hasPrefix(long number, int cardNumPrefix) {
        // Every prefix used here is one digit, so only the leading digit is compared.
        int len = countDigits(cardNumPrefix);
        long prefix = truncateDigits(number, len);
        return (cardNumPrefix == prefix);
    }

    public static int sumDoubledDigits(long number) {
        final int RADIX = 10;
        int sum = 0;
        // Starts one digit left of the last and steps two digits each time.
        for (long digit = number / RADIX; digit > 0; digit /= RADIX * RADIX) {
            sum += doubledDigitSum((int) ((digit % RADIX) * 2));
        }
        return sum;
    }

    public static int sumDigits(long number) {
        final int RADIX = 10;
        int sum = 0;
        // Starts at the last digit and steps two digits each time.
        for (long digit = number; digit > 0; digit /= RADIX * RADIX) {
            sum += digit % RADIX;
        }
        return sum;
    }
}
