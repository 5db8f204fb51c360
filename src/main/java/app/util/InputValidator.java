package app.util;

public class InputValidator {
}
