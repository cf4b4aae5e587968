/*
 * Editor callbacks for a part switch (before and after), changed block ids, and an error tied to a
 * block.
 */
package com.evtatec.iink;

public interface IEditorListener {
    void partChanging(Editor editor, ContentPart oldPart, ContentPart newPart);

    void partChanged(Editor editor);

    void contentChanged(Editor editor, String[] blockIds);

    void onError(Editor editor, String blockId, String message);
}
