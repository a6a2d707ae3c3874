package com.garbevan;

import java.util.ArrayList;

/**
 * List initialized with a single integer value.
 */
final class IntegerArrayListAlt extends ArrayList<Integer> {
    final GarbevanController controller;

    IntegerArrayListAlt(GarbevanController controller, int item) {
        // A capacity of one matches the single element added below.
        super(1);
		this.controller = controller;
        this.add(item);
    }
}
