/*
 * Casts to SegmentFinder; null passes through, and other types raise ClassCastException.
 */
package unnamed;

import android.text.SegmentFinder;

public abstract class SegmentFinderCaster {
    public static SegmentFinder castToSegmentFinder(Object segmentFinder) {
        return (SegmentFinder) segmentFinder;
    }
}
