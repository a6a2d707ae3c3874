package com.garbevan;

import java.util.ArrayList;

/**
 * List initialized with a single long value.
 */
final class LongArrayListAlt extends ArrayList<Long> {
    final GarbevanController controller;

    LongArrayListAlt(GarbevanController controller, long item) {
        // A capacity of one matches the single element added below.
        super(1);
		this.controller = controller;
        this.add(item);
    }
}
