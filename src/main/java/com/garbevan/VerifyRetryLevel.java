/*
 * Wait steps between session verification requests: 0, 15, 30 and 60 seconds. MAXLEVEL also holds
 * 60 seconds, and next() stays on it once it is reached.
 */
package com.garbevan;

enum VerifyRetryLevel {
	LEVEL0(0),
	LEVEL1(15 * 1000),
	LEVEL2(30 * 1000),
	LEVEL3(60 * 1000),
	/**
	 * MAXLEVEL reuses LEVEL3's delay, which LEVEL3 already has, since LEVEL3 is declared earlier.
	 */
	MAXLEVEL(LEVEL3.getDelayMillis());

	private long delayMillis;

	private VerifyRetryLevel(long delayMillis) {
		this.delayMillis = delayMillis;
	}

	long getDelayMillis() {
		return this.delayMillis;
	}

	VerifyRetryLevel next() {
		VerifyRetryLevel nextLevel;
		switch (this) {
		case LEVEL0:
			nextLevel = LEVEL1;;
			break;
		case LEVEL1:
			nextLevel = LEVEL2;
			break;
		case LEVEL2:
			nextLevel = LEVEL3;
			break;
		case LEVEL3:
			nextLevel = MAXLEVEL;
			break;
		case MAXLEVEL:
			nextLevel = MAXLEVEL;
			break;
		default:
			nextLevel = LEVEL0;
			break;
		}
		return nextLevel;
	}
}
