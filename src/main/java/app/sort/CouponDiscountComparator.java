package app.sort;

import java.util.Comparator;

import me.syvovik.app.im.datatype.DTCouponType;

public class CouponDiscountComparator implements Comparator<DTCouponType> {

	@Override
	public int compare(DTCouponType first, DTCouponType second) {
		// Higher discount first. Equal discounts give 0; a null item gives -1.
		if (first != null && second != null && first.discount < second.discount) {
			return 1;
		} else if (first != null && second != null && !(first.discount > second.discount)) {
			return 0;
		} else {
			return -1;
		}
	}

}
