/*
 * Orders Achievement objects by ascending position using subtraction: positions 3 and 5 give -2,
 * so position 3 sorts first.
 */
package com.garbevan;

import java.util.Comparator;

final class AchievementPositionComparator implements Comparator {
	@Override
	public final int compare (Object first, Object second) {
		Achievement achievement1 = (Achievement) first;
		Achievement achievement2 = (Achievement) second;
		int position1 = achievement1.position;
		int position2 = achievement2.position;
		return position1 - position2;
	}
}
