package i.a.a.a.supplier;

import app.galrivan.GalriVanHandler;

/**
 * Factory for GalriVanHandler instances; DefaultSupplier builds a fresh one per call.
 */
public interface Supplier {
    GalriVanHandler create ();
}
