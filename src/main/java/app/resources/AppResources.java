package app.resources;

/**
 * Lets code read the id classes of this package as nested classes, as in AppResources.IdRes.x.
 * Each nested class extends the class of this package that holds the fields and declares none of
 * its own, so every id stays declared once.
 */
public final class AppResources {
    private AppResources() {}

    public static class IdRes extends app.resources.IdRes {}

    public static class LayoutRes extends app.resources.LayoutRes {}

    public static class LayoutRes2 extends app.resources.LayoutRes2 {}

    public static class LayoutIds extends app.resources.LayoutRes2 {}

    public static class DrawableRes extends app.resources.DrawableRes {}

    public static class StyleRes extends app.resources.StyleRes {}

    public static class StringIds extends app.resources.StringIds {}

    public static class StringRes extends app.resources.StringIds {}

    public static class ColorRes extends app.resources.ColorRes {}

    public static class ColorIds extends app.resources.ColorRes {}

    public static class Dimens extends app.resources.Dimens {}

    public static class DimenIds extends app.resources.Dimens {}

    public static class AnimationResIds extends app.resources.AnimationResIds {}
}
