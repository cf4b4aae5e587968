package com.evtatec.iink;

/**
 * Java-side copy of the blocks of an editor's part, rebuilt by the editor when the part changes.
 */
public class ContentTree {
    private ContentNode root;

    public ContentNode getRoot() {
        return root;
    }

    public void setRoot(ContentNode root) {
        this.root = root;
    }

    public ContentNode getNodeById(String id) {
        return find(root, id);
    }

    private static ContentNode find(ContentNode node, String id) {
        if (node == null || id == null) {
            return null;
        }
        if (id.equals(node.id)) {
            return node;
        }
        if (node.children != null) {
            for (ContentNode child : node.children) {
                ContentNode found = find(child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
