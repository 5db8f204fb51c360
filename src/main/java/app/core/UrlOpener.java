package app.core;

public class UrlOpener {
}
