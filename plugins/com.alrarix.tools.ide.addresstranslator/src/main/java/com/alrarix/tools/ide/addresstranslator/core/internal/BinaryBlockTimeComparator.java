/*
 * Orders BinaryBlock objects by start time, then by end time; a block whose start time is
 * LIFETIME_INFINITE sorts before all others, and any failed cast or call compares as equal.
 */
package com.alrarix.tools.ide.addresstranslator.core.internal;

import com.alrarix.tools.ide.addresstranslator.core.BinaryBlock;

import java.util.Comparator;

public class BinaryBlockTimeComparator implements Comparator {
	public int compare(Object obj1, Object obj2) {
		try {
			BinaryBlock bb1 = (BinaryBlock) obj1;
			BinaryBlock bb2 = (BinaryBlock) obj2;

			long val, start, end;

			// check for infinites
			start = bb1.getStartTime();
			end = bb2.getStartTime();
			if (start == BinaryBlock.LIFETIME_INFINITE
					&& end == BinaryBlock.LIFETIME_INFINITE)
				return 0;
			if (start == BinaryBlock.LIFETIME_INFINITE)
				return -1;
			if (end == BinaryBlock.LIFETIME_INFINITE)
				return 1;
			val = start - end;
			if (val == 0) {
				start = bb1.getEndTime();
				end = bb2.getEndTime();
				val = start - end;
			}
			if (val == 0)
				return 0;
			// Only the sign of the long difference is returned, since a gap such as 3000000000
			// would turn negative if cast to int.
			return (val < 0) ? -1 : 1;	
		} catch (Exception ex) {
			return 0;
		}
	}
}
