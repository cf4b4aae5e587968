/*
 * Segment source that returns the same list for every time, reports one level, answers -1 to every
 * index lookup and gives start time 0 for any index.
 */
package app.timeline;

import java.util.List;

import v2.Segment;
import v2.SegmentSource;

final class FixedSegmentSource implements SegmentSource {

    private final List<Segment> segments;

    public FixedSegmentSource(List<Segment> segments) {
        this.segments = segments;
    }

    @Override
    public int findSegmentIndex(long timeUsec) {
        return -1;
    }

    @Override
    public long getStartTimeAt(int segmentIndex) {
        return 0;
    }

    @Override
    public List<Segment> getSegmentsAt(long timeUsec) {
        return segments;
    }

    @Override
    public int getLevelCount() {
        return 1;
    }

}
