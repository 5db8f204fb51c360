package app.im.lib.base.indicator;

public class PageIndicator {
}
