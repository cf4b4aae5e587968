package w4;

/** Tells which HTML tags start a block of their own when HTML is turned into text. */
public interface BlockTagFilter {
    boolean isBlockTag(String tag);
}
