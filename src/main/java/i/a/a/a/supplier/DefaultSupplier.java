/*
 * Supplies a new GalriVanHandler on every create call.
 */
package i.a.a.a.supplier;

import app.galrivan.GalriVanHandler;

public class DefaultSupplier implements Supplier {

    @Override
    public GalriVanHandler create() {
        return new GalriVanHandler();
    }
}
