/*
 * Adds selection changes and active-block changes, both given by block id.
 */
package com.evtatec.iink;

public interface IEditorListener2 extends IEditorListener {
    void selectionChanged(Editor editor, String[] blockIds);

    void activeBlockChanged(Editor editor, String blockId);
}
