/*
 * A single constant table read by page index; all eight pages count two templates, so positions 0
 * and 1 are valid on each.
 */
package com.sylevo.picgrid;

/**
 * How many collage templates each of TextTabActivity's 8 pages offers. For page p (0 to 7) and
 * position n below perPage[p], the thumbnail is the drawable p(p+1)p(n+1) and the grid is the
 * layout CollageActivity.layoutResourceName(n, p), so both must exist for every counted position.
 */
public class ImageCounts {

    public static final int[] perPage = {2, 2, 2, 2, 2, 2, 2, 2};
}
