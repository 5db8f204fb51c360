package app.util;

public class AdsCacheCleaner {
}
