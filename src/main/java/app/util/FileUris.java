package app.util;

public class FileUris {
}
