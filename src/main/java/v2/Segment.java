package v2;

/** One piece of a timeline, handed out by a {@link SegmentSource}. */
public interface Segment {
}
