package ble;

import java.util.UUID;

/**
 * The pen's notifying characteristics, which tell a received packet's kind: command replies,
 * dots written while connected and dots read from the pen's memory. The pen's own UUIDs are not in
 * the sources; these are fixed stand-in values that keep the three kinds apart.
 */
public final class ServerClock {
    public static final UUID COMMAND_UUID = UUID.nameUUIDFromBytes("pen.command".getBytes());
    public static final UUID ONLINE_DATA_UUID = UUID.nameUUIDFromBytes("pen.online".getBytes());
    public static final UUID OFFLINE_DATA_UUID = UUID.nameUUIDFromBytes("pen.offline".getBytes());

    private ServerClock() {
    }
}
