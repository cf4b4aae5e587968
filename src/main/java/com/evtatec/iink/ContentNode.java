package com.evtatec.iink;

/**
 * One block of the content tree, as the native engine describes it.
 */
public class ContentNode {
    final String id;
    final ContentNode[] children;

    ContentNode(String id, ContentNode[] children) {
        this.id = id;
        this.children = children;
    }
}
