// Stand-in for the native part of the iink handwriting engine (not available): it refuses every certificate, so no engine is ever made.
package com.evtatec.iink;

import com.evtatec.iink.graphics.Point;
import com.evtatec.iink.graphics.Style;
import com.evtatec.iink.text.IFontMetricsProvider;
import com.evtatec.util.IPredicate;

import java.nio.channels.WritableByteChannel;
import java.util.Map;

/*
 * No native library is loaded: the members below that need a live engine are declared as the
 * wrapper calls them and can only be reached through an engine, which createEngine never hands out.
 */
final class NativeFunctions {
    private NativeFunctions() {
    }

    /**
     * The certificate is never examined. ExoPlayer is not involved here: this throws for every
     * input, so no engine handle is ever returned, and the native methods below, which no loaded
     * library backs, cannot be reached through an engine.
     */
    static long createEngine(byte[] certificate) {
        throw new IllegalArgumentException("Invalid certificate");
    }

    static native void destroyEngine(long engine);
    static native long getConfiguration(long engine);
    static native long createParameterSet(long engine);
    static native long createRecognitionAssetsBuilder(long engine);
    static native long createRenderer(long engine, float dpix, float dpiy, IRenderTarget target);
    static native long openPackage(long engine, String fileName, int openOption);
    static native void deletePackage(long engine, String fileName);
    static native String[] getSupportedPartTypes(long engine);

    static native void setBoolean(long parameterSet, String key, boolean value);
    static native void setString(long parameterSet, String key, String value);
    static native void setStringArray(long parameterSet, String key, String[] value);
    static native void destroyParameterSet(long parameterSet);
    static native long createPart(long contentPackage, String partType);
    static native void closePackage(long contentPackage);
    static native void closePart(long contentPart);

    static native long createEditor(long engine, long renderer, Editor editor);
    static native void destroyEditor(long editor);
    static native long getEditorConfiguration(long editor);
    static native ContentNode createContentNodes(long editor, ContentTree tree);
    static native String addBlock(long editor, float x, float y, String type, int mimeType, String data);
    static native String addImage(long editor, float x, float y, String path, int mimeType);
    static native boolean canRedo(long editor);
    static native boolean canUndo(long editor);
    static native void clampViewOffset(long editor, Point viewOffset);
    static native void clear(long editor);
    static native void convert(long editor, String blockId, int state);
    static native void copy(long editor, String blockId);
    static native String doExport1(long editor, String blockId, int mimeType, long parameterSet);
    static native void doExport2(long editor, String blockId, String fileName, int mimeType, IImageDrawer drawer, long parameterSet);
    static native void doExport3(long editor, String blockId, WritableByteChannel channel, int mimeType, IImageDrawer drawer, long parameterSet);
    static native void doImport(long editor, int mimeType, String buffer, String blockId);
    static native String getPenStyle(long editor);
    static native String getPenStyleClasses(long editor);
    static native int getPossibleRedoCount(long editor);
    static native int getPossibleUndoCount(long editor);
    static native int[] getSupportedAddBlockDataMimeTypes(long editor, String type);
    static native String[] getSupportedAddBlockTypes(long editor);
    static native int[] getSupportedExportMimeTypes(long editor, String blockId);
    static native int[] getSupportedImportMimeTypes(long editor, String blockId);
    static native int[] getSupportedTargetConversionStates(long editor, String blockId);
    static native String getTheme(long editor);
    static native String getUndoRedoIdAt(long editor, int index);
    static native int getUndoStackIndex(long editor);
    static native int getViewHeight(long editor);
    static native int getViewWidth(long editor);
    static native String hitBlock(long editor, float x, float y);
    static native boolean isEmpty(long editor, String blockId);
    static native boolean isIdle(long editor);
    static native boolean isScrollAllowed(long editor);
    static native Map<String, Style> listStyleClasses(long editor, IPredicate<String> filter);
    static native void paste(long editor, float x, float y);
    static native void pointerCancel(long editor, int pointerId);
    static native String pointerDown(long editor, float x, float y, long t, float f, int pointerType, int pointerId);
    static native void pointerMove(long editor, float x, float y, long t, float f, int pointerType, int pointerId);
    static native void pointerUp(long editor, float x, float y, long t, float f, int pointerType, int pointerId);
    static native void pointerEvents(long editor, PointerEvent[] events, boolean canPredict);
    static native void redo(long editor);
    static native void undo(long editor);
    static native void removeBlock(long editor, String blockId);
    static native void setFontMetricsProvider(long editor, IFontMetricsProvider provider);
    static native void setPart(long editor, long part);
    static native void setPenStyle(long editor, String penStyle);
    static native void setPenStyleClasses(long editor, String penStyleClasses);
    static native void setTheme(long editor, String css);
    static native void setViewSize(long editor, int width, int height);
    static native void waitForIdle(long editor);
}
