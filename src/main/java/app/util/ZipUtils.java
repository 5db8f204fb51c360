package app.util;

public class ZipUtils {
}
