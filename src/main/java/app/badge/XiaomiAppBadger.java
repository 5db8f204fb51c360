package app.badge;

public class XiaomiAppBadger {
}
