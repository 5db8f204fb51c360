package im.app.core.base.util;

public class RootChecker {
}
