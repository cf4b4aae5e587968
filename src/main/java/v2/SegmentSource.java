package v2;

import java.util.List;

/** A timeline split into segments, looked up by time in microseconds. */
public interface SegmentSource {
    int findSegmentIndex(long timeUsec);

    long getStartTimeAt(int segmentIndex);

    List<Segment> getSegmentsAt(long timeUsec);

    int getLevelCount();
}
