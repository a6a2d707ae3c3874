package com.elroria.findtheasanuma;

/**
 * One round target of a stage, in 320x480 layout units. A tap hits when its distance from x, y is
 * at most radius.
 */
final class HitZone {
    final int x;
    final int y;
    final int radius;

    HitZone(int x, int y, int radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }
}
