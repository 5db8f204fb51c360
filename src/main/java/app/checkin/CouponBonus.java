/*
 * Pairs a product id with its bonus amount; CouponBonusListWrapper matches it to products by id
 * and shows only bonuses above 0.
 */
package app.checkin;

public class CouponBonus {
    public String productId;
    public int bonus;

    public int getBonus() {
        return this.bonus;
    }

    public String getProductId() {
        return this.productId;
    }

    public void setBonus(final int bonus) {
        this.bonus = bonus;
    }

    public void setProductId(final String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        return "productId:" + this.productId + "bonus:" + this.bonus;
    }
}
