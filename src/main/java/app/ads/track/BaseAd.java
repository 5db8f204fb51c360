/*
 * An empty abstract base type with no members, which AdFactory extends.
 */
package app.ads.track;

public abstract class BaseAd {

}
