/*
 * Turns stored bonuses into display text. toString walks the product list in the static
 * productListResponse, which setProductListResponse sets for all instances. For each product whose
 * id matches a bonus above 0, it fills a string resource with the bonus in red underlined HTML and
 * the product's amount.
 */
package app.checkin;

import app.resources.StringIds;

import java.util.ArrayList;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.elrania.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.log.TZLog;

public class CouponBonusListWrapper {
    public ArrayList<CouponBonus> bonusList;

    public ArrayList<CouponBonus> getBonusList() {
        return this.bonusList;
    }

    public void setBonusList(final ArrayList<CouponBonus> bonusList) {
        this.bonusList = bonusList;
    }

    public static void setProductListResponse(final DTGetVirtualProductListResponse res) {
        CouponBonusListWrapper.productListResponse = res;
    }

    @Override
    public String toString() {
        String tvInfo = "";
        // Returns "" until a response with a non-null selfProductList has been stored.
        if (CouponBonusListWrapper.productListResponse != null && CouponBonusListWrapper.productListResponse.selfProductList != null) {
            final StringBuilder bonusInfo = new StringBuilder();
            final ArrayList<DTVirtualProduct> products = CouponBonusListWrapper.productListResponse.selfProductList;
            final int len = products.size();
            for (int i = 0; i < len; i++) {
                final DTVirtualProduct product = products.get(i);
                TZLog.d("CouponIAPBonusListWrapper", "DTVirtualProduct info:" + product.toString());
                for (CouponBonus bonus : this.bonusList) {
                    TZLog.d("CouponIAPBonusListWrapper", "bonus info:" + bonus.toString());
                    if (bonus.getBonus() > 0 && bonus.getProductId().equals(product.getProductId())) {
                        String bonusFormat = "<font color=\"#ff0000\" style=\"TEXT-DECORATION: underline\">%1$s</font>";
                        String bonusHtml = String.format(bonusFormat, bonus.getBonus());
                        DTApplication cxt = DTApplication.getInstance();
                        String bonusLine = cxt.getString(StringIds.checkin_checkin_coupon_extra_credits1, bonusHtml, product.amount);
                        bonusInfo.append(bonusLine);
                        // The newline depends on the product's position, not on later matches. A
                        // line for the last product gets none, while a line for an earlier product
                        // always gets one, even when nothing follows it.
                        if (i != len - 1) {
                            bonusInfo.append("\n");
                        }
                    }
                }
            }
            tvInfo = bonusInfo.toString();
        }
        return tvInfo;
    }

    public static DTGetVirtualProductListResponse productListResponse;

}
