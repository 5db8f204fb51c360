package app.sort;

import app.util.TimeUtils;

import java.util.Comparator;
import java.util.Date;

import me.elrania.app.im.datatype.GaldeRiaItemOfMine;

public class GaldeRiaComparator implements Comparator<GaldeRiaItemOfMine> {

	@Override
	public int compare(GaldeRiaItemOfMine infoLhs, GaldeRiaItemOfMine infoRhs) {
		
		// A null on either side gives -1.
		if (infoLhs == null || infoRhs == null) {
			return -1;
		}
		
		//first, put numbers of pay type 7 at the first
		if (infoLhs.getPayType() == 7) {
			// Pay type 7 goes first. When both have it, they are equal.
			return infoRhs.getPayType() == 7 ? 0 : -1;
		}else if (infoRhs.getPayType() == 7) {
			return 1;
		}
		
		//second, put the primary number the first, if neither is primary, compare gain time, the latest one is the first
		if (!infoLhs.primaryFlag && !infoRhs.primaryFlag) {
			//just compare the gain time, the latest first
			Date dateLhsBinding = TimeUtils.toDate((long) infoLhs.getGainTime());
			Date dateRhsBinding = TimeUtils.toDate((long) infoRhs.getGainTime());
			if (dateLhsBinding.before(dateRhsBinding)) {
				return 1;
			}
			if (dateLhsBinding.equals(dateRhsBinding)) {
				return 0;
			}
			
		}else if (infoLhs.primaryFlag){
			return infoRhs.primaryFlag ? 0 : -1;
		} else if (infoRhs.primaryFlag) {
			return 1;
		}
		
		// Reached when neither is primary and the left is newer, so the newer gain time goes
		// first.
		return -1;
	}

}
