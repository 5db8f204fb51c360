package app.util;

public class NumberParser {
}
