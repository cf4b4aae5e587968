/*
 * Answers whether a tag is a block tag by an exact, case-sensitive lookup in a fixed set of p,
 * blockquote and br.
 */
package app.html;

import java.util.HashSet;
import java.util.Set;

import w4.BlockTagFilter;

public class BlockTagSet
        implements BlockTagFilter {

    private final Set<String> blockTags = new HashSet<>();

    public BlockTagSet() {
        blockTags.add("p");
        blockTags.add("blockquote");
        blockTags.add("br");
    }

    @Override
    public boolean isBlockTag(String tag) {
        return blockTags.contains(tag);
    }

}
