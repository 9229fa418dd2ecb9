// Stand-in written for this project for BubbleLayout (com.daasuu.bl), which no registry serves here.
package com.daasuu.bl;

/** Side of the bubble that carries the arrow. */
public enum ArrowDirection {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
}
