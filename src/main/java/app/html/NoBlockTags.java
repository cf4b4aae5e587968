/*
 * Block-tag filter that reports every tag, null included, as not a block tag.
 */
package app.html;

import w4.BlockTagFilter;

public class NoBlockTags
        implements BlockTagFilter {

    @Override
    public boolean isBlockTag(String tag) {
        return false;
    }

}
