package me.elrania.app.im.view.shadow;

/**
 * Describes a drop shadow drawn around a view: its color, its blur radius and its x and y shift,
 * all in pixels. The setters return this, so a property can be built in one expression.
 */
public class ShadowProperty {
    public int shadowColor;
    public int shadowRadius;
    public int shadowDx;
    public int shadowDy;

    public ShadowProperty setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public ShadowProperty setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }

    public ShadowProperty setShadowDx(int shadowDx) {
        this.shadowDx = shadowDx;
        return this;
    }

    public ShadowProperty setShadowDy(int shadowDy) {
        this.shadowDy = shadowDy;
        return this;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public int getShadowDx() {
        return shadowDx;
    }

    public int getShadowDy() {
        return shadowDy;
    }

    /**
     * The margin the shadow needs on every side: its blur radius plus the larger of its two
     * shifts.
     */
    public int getShadowOffset() {
        return shadowRadius + Math.max(Math.abs(shadowDx), Math.abs(shadowDy));
    }
}
