package app.media;

/**
 * The order of a packet's interlaced fields. MediaPacket takes it and keeps nothing of it, and no
 * caller names an order, so it lists none.
 */
public enum FieldOrder {
}
