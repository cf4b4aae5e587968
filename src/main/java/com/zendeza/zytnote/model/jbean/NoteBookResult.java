/*
 * Carries one public int folder id and nothing else.
 */
package com.zendeza.zytnote.model.jbean;

public class NoteBookResult {
    public int folderId;//文件夹ID
}
