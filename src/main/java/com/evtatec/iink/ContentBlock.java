package com.evtatec.iink;

/**
 * A block of a content part.
 */
public class ContentBlock {
    private final ContentNode node;

    ContentBlock(ContentPart part, ContentNode node) {
        this.node = node;
    }

    public String getId() {
        return node.id;
    }
}
