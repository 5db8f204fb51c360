package app.util;

public class ImageTools {
}
