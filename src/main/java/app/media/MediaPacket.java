/*
 * Holds one encoded media sample: its bytes, start and end times, duration, an ordering key, a
 * key-frame flag and integer flags. BY_ORDER_KEY sorts packets by ascending orderKey.
 */
package app.media;

import java.nio.ByteBuffer;
import java.util.Comparator;

public class MediaPacket {
    /**
     * Nulls sort before any packet; keys are compared directly rather than subtracted, so extreme
     * long values cannot overflow into the wrong sign.
     */
    public static final Comparator<MediaPacket> BY_ORDER_KEY = new Comparator<MediaPacket>() {
        @Override
        public int compare(MediaPacket p1, MediaPacket p2) {
            if (p1 == null && p2 == null) {
                return 0;
            } else if (p1 == null) {
                return -1;
            } else if (p2 == null) {
                return 1;
            }
            return p1.orderKey < p2.orderKey ? -1 : (p1.orderKey == p2.orderKey ? 0 : 1);
        }
    };

    private ByteBuffer data;
    private long startTime;
    private long sampleDuration;
    private long endTime;
    private long orderKey;
    private boolean keyFrame;
    private int flags;

    /**
     * Same as the full constructor, with flags set to 0.
     */
    public MediaPacket(ByteBuffer data, long startTime, long sampleDuration, long endTime, long orderKey, boolean keyFrame,
                       FieldOrder fieldOrder) {
        this(data, startTime, sampleDuration, endTime, orderKey, keyFrame, fieldOrder, 0);
    }

    public MediaPacket(ByteBuffer data, long startTime, long sampleDuration, long endTime, long orderKey, boolean keyFrame,
                       FieldOrder fieldOrder, int flags) {
        this.data = data;
        this.startTime = startTime;
        this.sampleDuration = sampleDuration;
        this.endTime = endTime;
        this.orderKey = orderKey;
        this.keyFrame = keyFrame;
        this.flags = flags;
    }

    /**
     * The duplicate shares the bytes but has its own position and limit, so a reader advancing it
     * leaves the stored buffer's position unchanged.
     */
    public ByteBuffer getData() {
        return data.duplicate();
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isKeyFrame() {
        return keyFrame;
    }
}
