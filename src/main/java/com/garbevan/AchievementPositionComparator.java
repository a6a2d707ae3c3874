package com.garbevan;

import java.util.Comparator;

/**
 * Orders achievements by ascending position. Anything that is not an Achievement throws
 * ClassCastException.
 */
final class AchievementPositionComparator implements Comparator {
	@Override
	public final int compare (Object arg0, Object arg1) {
		Achievement achievement1 = (Achievement) arg0;
		Achievement achievement2 = (Achievement) arg1;
		int position1 = achievement1.position;
		int position2 = achievement2.position;
		return position1 - position2;
	}
}
