package me.elrania.app.im.datatype;

import java.io.Serializable;

/**
 * What every store product has: its id, name, type and the app bundle it belongs to.
 */
public class DTProduct implements Serializable {
    private static final long serialVersionUID = 1L;

    private String productId;
    private String name;
    private int type;
    private String bundleId;

    public DTProduct() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }
}
