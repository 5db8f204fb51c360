/*
 * Empty interface that declares no methods.
 */
package ad.instance.marker;

public interface AdMarker {
}
