package app.util;

public class FilePathUtil {
}
