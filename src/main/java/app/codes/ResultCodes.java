/*
 * Static predicates that test an integer type against the fixed sets {5, 6, 7} and {5, 6}.
 */
package app.codes;

public class ResultCodes {
    public static boolean isTypeFiveToSeven(int type) {
        return type == 5 || type == 6 || type == 7;
    }

    public static boolean isTypeFiveOrSix(int type) {
        return type == 5 || type == 6;
    }
}
