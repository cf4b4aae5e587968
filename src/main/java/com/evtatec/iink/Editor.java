package com.evtatec.iink;

import com.evtatec.iink.graphics.Point;
import com.evtatec.iink.graphics.Style;
import com.evtatec.iink.text.IFontMetricsProvider;
import com.evtatec.util.IAutoCloseable;
import com.evtatec.util.IPredicate;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.Map;
import java.util.Objects;

/**
 * Editor
 *
 * Editor class cannot be instantiated. It is returned from [Engine](Engine).
 *
 * It provides all needed methods to modify objects on a [ContentPart](ContentPart), plus
 * some methods that pertain to the editor itself (simple pen, undo/redo).
 */
public class Editor implements IAutoCloseable {
	/**
	 * Engine from which this editor has been created
	 */
	private Engine engine;
	/**
	 * Renderer to use
	 */
	private Renderer renderer;
	/**
	 * Native pointer
	 */
	long nativeRef;
	/**
	 * ContentPart in which this editor acts, if any
	 */
	private ContentPart part;
	/**
	 * Listeners
	 */
	private ListenerList<IEditorListener> listeners;
	/**
	 * Content tree reflecting the ContentPart associated to this editor
	 */
	private ContentTree contentTree;
	/**
	 * This editor's configuration
	 */
	private Configuration configuration;

	/*
	 Package-private constructor, called from Engine
	 */
	@SuppressWarnings("ConstantConditions")
	Editor(Engine engine, Renderer renderer) {
		this.engine = engine;
		this.renderer = renderer;
		// The native editor must exist before its configuration can be fetched below. A null
		// engine or renderer throws NullPointerException here.
		nativeRef = NativeFunctions.createEditor(engine.nativeRef, renderer.nativeRef, this);
		// Until setPart is called, blocks handed out by this editor carry a null part.
		part = null;
		listeners = new ListenerList<>();
		contentTree = new ContentTree();
		configuration = new Configuration(NativeFunctions.getEditorConfiguration(nativeRef));
	}

	/*
	 Check if has been closed
	 */
	private final void checkNotClosed() {
		// A handle of 0 marks a closed editor. Public operations call this first, so they fail
		// with IllegalStateException instead of handing 0 to native code.
		if (nativeRef == 0)
			throw new IllegalStateException(getClass().getName() + " closed");
	}

	/*
	 Called back from C++ when active block changes
	 */
	final void activeBlockChanged(final String blockId) {
		// The Java-side tree is rebuilt before listeners run, so block lookups made from a
		// listener see the new state. After close the rebuild is skipped but listeners are still
		// notified.
		if (nativeRef != 0)
			contentTree.setRoot(NativeFunctions.createContentNodes(nativeRef, contentTree));
		listeners.forEach(new ListenerList.Consumer<IEditorListener>() {
			@Override
			public void accept(IEditorListener listener) {
				// Only IEditorListener2 instances receive this event; plain IEditorListener
				// instances are skipped.
				if (listener instanceof IEditorListener2)
					((IEditorListener2) listener).activeBlockChanged(Editor.this, blockId);
			}
		});
	}

	/**
	 * Add a new block onto the editor,
	 *
	 * Add a new block onto the editor, the block is placed at the given coords (x,y), the returned block is the newly
	 * created block.
	 *
	 * @param ox		x coordinate of top-left
	 * @param		oy		y coordinate of top-left
	 * @param		type	the block type
	 * @return	the newly created block
	 * @see #getSupportedAddBlockTypes()
	 */
	public final ContentBlock addBlock(float ox, float oy, String type) {
		checkNotClosed();
		// -1 and an empty string stand for no data mime type and no data.
		String id = NativeFunctions.addBlock(nativeRef, ox, oy, type, -1, "");
		// The new id is resolved through the Java-side tree, so the result is null when that tree
		// holds no node for it.
		ContentNode node = contentTree.getNodeById(id);
		return (node == null) ? null : new ContentBlock(part, node);
	}

	/**
	 * Add a new block onto the editor
	 *
	 * Add a new block onto the editor, the block is placed at the given coords (x,y), the returned block is the newly
	 * created block.
	 *
	 * @param		ox				x coordinate of top-left
	 * @param		oy				y coordinate of top-left
	 * @param		type			the block type
	 * @param		mimeType	the data mime type
	 * @param		data			the data to be added to the block
	 * @return	the newly created block
	 *
	 * @see #getSupportedAddBlockTypes()
	 * @see #getSupportedAddBlockDataMimeTypes(String)
	 */
	public final ContentBlock addBlock(float ox, float oy, String type, MimeType mimeType, String data) {
		checkNotClosed();
		// The mime type reaches native code as its enum ordinal, so the order of the MimeType
		// constants is part of the native contract. A null mimeType throws NullPointerException
		// here.
		String id = NativeFunctions.addBlock(nativeRef, ox, oy, type, mimeType.ordinal(), data);
		ContentNode node = contentTree.getNodeById(id);
		return (node == null) ? null : new ContentBlock(part, node);
	}

	/**
	 * Add a new image block onto the editor
	 *
	 * Add a new image block onto the editor, the block is placed at the given coords (x,y), the returned block is the
	 * newly created block
	 *
	 * @param		ox				x coordinate of top-left
	 * @param		oy				y coordinate of top-left
	 * @param		image			image on local filesystem
	 * @param		mimeType	the image data mime type
	 * @return	the newly created block
	 *
	 * @throws IllegalArgumentException If MimeType is not an image
	 * @see			MimeType
	 */
	public final ContentBlock addImage(float ox, float oy, File image, MimeType mimeType)
	  throws NullPointerException, IllegalArgumentException, IOException {
		checkNotClosed();
		// All arguments are checked before any native call, so a rejected file or type leaves the
		// content untouched.
		Objects.requireNonNull(image, "Input file required");
		Objects.requireNonNull(mimeType, "Mime type required");
		if (!mimeType.isImage())
			throw new IllegalArgumentException("Needs image input format");
		// Native code receives an absolute path, so a relative File is resolved against the
		// working directory.
		final String id = NativeFunctions.addImage(nativeRef, ox, oy, image.getAbsolutePath(), mimeType.ordinal());
		final ContentNode node = contentTree.getNodeById(id);
		return (node == null) ? null : new ContentBlock(part, node);
	}

	/**
	 * Add a listener on this editor
	 *
	 * Add a listener on this editor, the kind of events that you want to listen to, depend on the listener interface.
	 * Active block and selection changes are only notified to [IEditorListener2] listeners.
	 *
	 * @param listener the listener to add
	 */
	public final void addListener(IEditorListener listener) {
		checkNotClosed();
		// Adding needs an open editor, and close does not drop registered listeners.
		listeners.add(listener);
	}

	/**
	 * Can redo
	 *
	 * @return true if the editor can redo.
	 */
	public final boolean canRedo() {
		checkNotClosed();
		return NativeFunctions.canRedo(nativeRef);
	}

	/**
	 * Can undo
	 *
	 * @return true if the editor can undo.
	 */
	public final boolean canUndo() {
		checkNotClosed();
		return NativeFunctions.canUndo(nativeRef);
	}

	/**
	 * Clamp a view offset to minimum/maximum bounds possible by the editor
	 *
	 * Clamp a view offset to minimum/maximum bounds possible by the editor.
	 *
	 * @param viewOffset the view offset to clamp
	 */
	public void clampViewOffset(Point viewOffset) {
		checkNotClosed();
		// Nothing is returned, so any clamped result can only come back through the given Point.
		NativeFunctions.clampViewOffset(nativeRef, viewOffset);
	}

	/**
	 * Clear all content from this editor's part
	 */
	public final void clear() {
		checkNotClosed();
		NativeFunctions.clear(nativeRef);
	}

	/*
	 IAutoCloseable
	 */

	@Override
	public void close() {
		// Close configuration
		if (configuration != null) {
			// Configuration is released before the native editor it came from. Both fields are
			// reset, so a second close does nothing. Listeners and the part reference are kept.
			configuration.close();
			configuration = null;
		}
		if (nativeRef != 0) {
			NativeFunctions.destroyEditor(nativeRef);
			nativeRef = 0;
		}
	}

	/*
	 Called back from C++ when content changes
	 */
	final void contentChanged(final String[] blockIds) {
		// As with active block changes, the tree is rebuilt first so listeners can resolve the
		// given ids.
		if (nativeRef != 0)
			contentTree.setRoot(NativeFunctions.createContentNodes(nativeRef, contentTree));
		listeners.forEach(new ListenerList.Consumer<IEditorListener>() {
			@Override
			public void accept(IEditorListener listener) {
				// Unlike active block and selection events, content changes reach every listener.
				listener.contentChanged(Editor.this, blockIds);
			}
		});
	}

	/**
	 * Convert content
	 *
	 * Convert the given block, or the full content if none is given, into the given state.
	 *
	 * @param block  the block to convert
	 * @param state  the state to convert to
	 */
	public final void convert(ContentBlock block, ConversionState state) {
		checkNotClosed();
		int state1;
		// Each state is sent as a single bit, 1 shifted left by its ordinal, so an ordinal of 2
		// gives 4. A null state throws NullPointerException from the switch. Any state other than
		// these three is sent as 0.
		switch (state) {
			case HANDWRITING:
				state1 = 1 << ConversionState.HANDWRITING.ordinal();
				break;
			case DIGITAL_PUBLISH:
				state1 = 1 << ConversionState.DIGITAL_PUBLISH.ordinal();
				break;
			case DIGITAL_EDIT:
				state1 = 1 << ConversionState.DIGITAL_EDIT.ordinal();
				break;
			default:
				state1 = 0;
				break;
		}
		NativeFunctions.convert(nativeRef, (block == null) ? null : block.getId(), state1);
	}

	/**
	 * Copy blocks
	 *
	 * Copy the given block, or the full content if none is given.
	 *
	 * @param block     block to copy
	 *
	 * @throws IllegalStateException    Thrown if the editor is closed
	 */
	public final void copy(ContentBlock block) throws IllegalStateException {
		checkNotClosed();
		NativeFunctions.copy(nativeRef, (block == null) ? null : block.getId());
	}

	/**
	 * Export to a string
	 *
	 * Export the block into a given mime type, this is done in a blocking way (waiting for any asynchronous
	 * work to be terminated).
	 *
	 * @param block             the block to export, the entire content tree is exported if null
	 * @param mimeType     the textual mime type to export into, examples: - text/plain - application/vnd.myscript
	 *                     .jiix - application/x-latex - application/mathml+xml
	 * @return  the string exported to the given mime type
	 *
	 * @throws NullPointerException       If the given mime type is null
	 * @throws IllegalArgumentException   If the given mime type is not textual
	 * @throws IllegalStateException      Thrown if the editor is closed
	 * @throws UnsupportedOperationException Thrown if unregistered converter for mime type
	 * @throws IOException                Thrown on filesystem error
	 *
	 * @see ParameterSet
	 */
	public final String export_(ContentBlock block, MimeType mimeType)
	throws NullPointerException, IllegalArgumentException, IllegalStateException, UnsupportedOperationException,
	        IOException
	{
		checkNotClosed();
		// Only textual types can come back as a String; other types must be exported to a file or
		// stream.
		Objects.requireNonNull(mimeType, "Mime type required");
		if (!mimeType.isTextual())
			throw new IllegalArgumentException("Needs textual output format");
		// A last argument of 0 means no parameter set.
		return NativeFunctions.doExport1(nativeRef, (block == null) ? null : block.getId(), mimeType.ordinal(), 0);
	}

	/**
	 * Export to a string
	 *
	 * Export the block into a given mime type, this is done in a blocking way (waiting for any asynchronous
	 * work to be terminated).
	 *
	 * @param block             the block to export, the entire content tree is exported if null
	 * @param mimeType     the textual mime type to export into, examples: - text/plain - application/vnd.myscript
	 *                     .jiix - application/x-latex - application/mathml+xml
	 * @param parameterSet the parameter set holding the configuration keys for export
	 *                     (can be null)
	 * @return  the string exported to the given mime type
	 *
	 * @throws NullPointerException       If the given mime type is null
	 * @throws IllegalArgumentException   If the given mime type is not textual
	 * @throws IllegalStateException      Thrown if the editor is closed
	 * @throws UnsupportedOperationException Thrown if unregistered converter for mime type
	 * @throws IOException                Thrown on filesystem error
	 *
	 * @see ParameterSet
	 */
	public final String export_(ContentBlock block, MimeType mimeType, ParameterSet parameterSet)
	throws NullPointerException, IllegalArgumentException, IllegalStateException, UnsupportedOperationException,
	        IOException
	{
		checkNotClosed();
		Objects.requireNonNull(mimeType, "Mime type required");
		if (!mimeType.isTextual())
			throw new IllegalArgumentException("Needs textual output format");
		// A null parameter set is passed as a native handle of 0.
		return NativeFunctions.doExport1(nativeRef, (block == null) ? null : block.getId(),
		  mimeType.ordinal(), (parameterSet == null) ? 0 : parameterSet.nativeRef);
	}

	/**
	 * Export to a file
	 *
	 * Export the block into a given file, this is done in a blocking way (waiting for any asynchronous
	 * work to be terminated).
	 *
	 * @param block      the block to export, the entire content tree is exported if null
	 * @param fileName   the name to give to the file, extension is guessed from
	 *                   filename,
	 * @param imageDrawer the drawer classes to use for image and text generation, it can be IImageDrawer, ITextDrawer or
	 * an aggregate of both
	 *
	 * @throws NullPointerException       If the given filename is null
	 * @throws IllegalArgumentException   If the given filename is not supported
	 * @throws IllegalStateException      Thrown if the editor is closed
	 * @throws UnsupportedOperationException Thrown if unregistered converter for file extension
	 * @throws IOException                Thrown on filesystem error
	 *
	 * @see IImageDrawer
	 */
	public final void export_(ContentBlock block, String fileName, IImageDrawer imageDrawer)
	throws NullPointerException, IllegalArgumentException, IllegalStateException, UnsupportedOperationException,
	        IOException
	{
		checkNotClosed();
		Objects.requireNonNull(fileName, "Output file name required");
		// A mime type of -1 is left unspecified, so the format follows the file name's extension.
		NativeFunctions.doExport2(nativeRef, (block == null) ? null : block.getId(), fileName, -1, imageDrawer, 0);
	}

	/**
	 * Export to a file
	 *
	 * Export the block into a given file, this is done in a blocking way (waiting for any asynchronous
	 * work to be terminated).
	 *
	 * @param block      the block to export, the entire content tree is exported if null
	 * @param fileName   the name to give to the file, extension is guessed from
	 *                   filename,
	 * @param imageDrawer the drawer classes to use for image and text generation, it can be IImageDrawer,ITextDrawer
	 * or an aggregate of both
	 * @param parameterSet   the parameter set holding the configuration keys for export
	 *                   (can be null)
	 *
	 * @throws NullPointerException       If the given filename is null
	 * @throws IllegalArgumentException   If the given filename is not supported
	 * @throws IOException                Thrown on filesystem error
	 *
	 * @see IImageDrawer
	 */
	public final void export_(ContentBlock block, String fileName, IImageDrawer imageDrawer,
	  ParameterSet parameterSet) throws NullPointerException, IllegalArgumentException, IOException {
		checkNotClosed();
		Objects.requireNonNull(fileName, "Output file name required");
		NativeFunctions.doExport2(nativeRef, (block == null) ? null : block.getId(), fileName, -1, imageDrawer,
		  (parameterSet == null) ? 0 : parameterSet.nativeRef);
	}

	/**
	 * Export to a file
	 *
	 * Export the block into a given file, this is done in a blocking way (waiting for any asynchronous
	 * work to be terminated).
	 *
	 * @param block      the block to export, the entire content tree is exported if null
	 * @param fileName   the name to give to the file
	 * @param mimeType   mime type to export into
	 * @param imageDrawer the drawer classes to use for image and text generation, it can be IImageDrawer,ITextDrawer
	 * or an aggregate of both
	 *
	 * @throws NullPointerException       If the given filename or mime type is null
	 * @throws IllegalStateException      Thrown if the editor is closed
	 * @throws UnsupportedOperationException Thrown if unregistered converter for mime type
	 * @throws IOException                Thrown on filesystem error
	 *
	 * @see IImageDrawer
	 */
	public final void export_(ContentBlock block, String fileName, MimeType mimeType,
	  IImageDrawer imageDrawer) throws NullPointerException, IllegalStateException, UnsupportedOperationException,
	  IOException {
		checkNotClosed();
		Objects.requireNonNull(fileName, "Output file name required");
		Objects.requireNonNull(mimeType, "Mime type required");
		NativeFunctions.doExport2(nativeRef, (block == null) ? null : block.getId(), fileName,
		  mimeType.ordinal(), imageDrawer, 0);
	}

	/**
	 * Export to a file
	 *
	 * Export the block into a given file, this is done in a blocking way (waiting for any asynchronous
	 * work to be terminated).
	 *
	 * @param block      the block to export, the entire content tree is exported if null
	 * @param fileName   the name to give to the file
	 * @param mimeType   mime type to export into
	 * @param imageDrawer the drawer classes to use for image and text generation, it can be IImageDrawer,ITextDrawer
	 * or an aggregate of both
	 * @param parameterSet   the parameter set holding the configuration keys for export
	 *                   (can be null)
	 *
	 * @throws NullPointerException       If the given filename or mime type is null
	 * @throws IllegalStateException      Thrown if the editor is closed
	 * @throws UnsupportedOperationException Thrown if unregistered converter for mime type
	 * @throws IOException                Thrown on filesystem error
	 *
	 * @see IImageDrawer
	 */
	public final void export_(ContentBlock block, String fileName, MimeType mimeType,
	  IImageDrawer imageDrawer, ParameterSet parameterSet)
	throws NullPointerException, IllegalStateException, UnsupportedOperationException, IOException
	{
		checkNotClosed();
		Objects.requireNonNull(fileName, "Output file name required");
		Objects.requireNonNull(mimeType, "Mime type required");
		NativeFunctions.doExport2(nativeRef, (block == null) ? null : block.getId(), fileName,
		  mimeType.ordinal(), imageDrawer, (parameterSet == null) ? 0 : parameterSet.nativeRef);
	}

	/**
	 * Export to a stream
	 *
	 * Export the block into a given stream, this is done in a blocking way (waiting for any asynchronous
	 * work to be terminated).
	 *
	 * @param block      the block to export, the entire content tree is exported if null
	 * @param file       the stream that will be written
	 * @param mimeType   mime type to export into
	 * @param imageDrawer the drawer classes to use for image and text generation, it can be IImageDrawer,ITextDrawer
	 * or an aggregate of both
	 *
	 * @throws NullPointerException       If the given stream or mime type is null
	 * @throws IllegalStateException      Thrown if the editor is closed
	 * @throws UnsupportedOperationException Thrown if unregistered converter for mime type
	 * @throws IOException                Thrown on filesystem error
	 *
	 * @see IImageDrawer
	 */
	public final void export_(ContentBlock block, OutputStream file, MimeType mimeType,
	  IImageDrawer imageDrawer) throws NullPointerException, IllegalStateException, UnsupportedOperationException,
	  IOException {
		// This delegates with no parameter set, so for textual types the stream is still closed.
		export_(block, file, mimeType, imageDrawer, null);
	}

	/**
	 * Export to a stream
	 *
	 * Export the block into a given stream, this is done in a blocking way (waiting for any asynchronous
	 * work to be terminated). For textual mime types the stream is closed once written.
	 *
	 * @param block      the block to export, the entire content tree is exported if null
	 * @param file       the stream that will be written
	 * @param mimeType   mime type to export into
	 * @param imageDrawer the drawer classes to use for image and text generation, it can be IImageDrawer,ITextDrawer
	 * or an aggregate of both
	 * @param parameterSet   the parameter set holding the configuration keys for export
	 *                   (can be null)
	 *
	 * @throws NullPointerException       If the given stream or mime type is null
	 * @throws IllegalStateException      Thrown if the editor is closed
	 * @throws UnsupportedOperationException Thrown if unregistered converter for mime type
	 * @throws IOException                Thrown on filesystem error
	 *
	 * @see IImageDrawer
	 */
	public final void export_(ContentBlock block, OutputStream file, MimeType mimeType,
	  IImageDrawer imageDrawer, ParameterSet parameterSet)
	throws NullPointerException, IllegalStateException, UnsupportedOperationException, IOException
	{
		checkNotClosed();
		Objects.requireNonNull(file, "Output stream required");
		Objects.requireNonNull(mimeType, "Mime type required");
		// Textual formats are produced as a String and written out as UTF-8. All other formats are
		// streamed by native code through a channel.
		if (mimeType.isTextual()) {
			final String s = NativeFunctions.doExport1(nativeRef, (block == null) ? null : block.getId(),
			  mimeType.ordinal(), (parameterSet == null) ? 0 : parameterSet.nativeRef);
			// Closing the writer in the finally block also closes the caller's stream, even when
			// the write fails. After a textual export the stream cannot be used again.
			final OutputStreamWriter writer = new OutputStreamWriter(file, "UTF-8");
			try {
				writer.write(s);
				writer.flush();
			} finally {
				writer.close();
			}
		} else {
			// The channel wraps the caller's stream and is not closed here. In this branch the
			// stream stays open, unlike the textual branch above.
			final WritableByteChannel channel = Channels.newChannel(file);
			NativeFunctions.doExport3(nativeRef, (block == null) ? null : block.getId(), channel, mimeType.ordinal(),
			  imageDrawer, (parameterSet == null) ? 0 : parameterSet.nativeRef);
		}
	}

	/**
	 * Export to a file
	 *
	 * Export the block into a given file, this is done in a blocking way (waiting for any asynchronous
	 * work to be terminated).
	 *
	 * @param block      the block to export, the entire content tree is exported if null
	 * @param file       the file that will be written
	 * @param imageDrawer the drawer classes to use for image and text generation, it can be IImageDrawer,ITextDrawer
	 * or an aggregate of both
	 *
	 * @throws NullPointerException       If the given file is null
	 * @throws IllegalArgumentException   If the given file's mime type is not supported
	 * @throws IllegalStateException      Thrown if the editor is closed
	 * @throws UnsupportedOperationException Thrown if unregistered converter for mime type
	 * @throws IOException                Thrown on filesystem error
	 *
	 * @see IImageDrawer
	 */
	@Deprecated
	public final void export_(ContentBlock block, File file, IImageDrawer imageDrawer)
	throws NullPointerException, IllegalArgumentException, IllegalStateException, UnsupportedOperationException,
	        IOException
	{
		checkNotClosed();
		Objects.requireNonNull(file, "Output file required");
		// As above, -1 lets the extension of the absolute path choose the format.
		NativeFunctions
		  .doExport2(nativeRef, (block == null) ? null : block.getId(), file.getAbsolutePath(), -1, imageDrawer, 0);
	}

	/**
	 * Export to a file
	 *
	 * Export the block into a given file, this is done in a blocking way (waiting for any asynchronous
	 * work to be terminated).
	 *
	 * @param block      the block to export, the entire content tree is exported if null
	 * @param file       the file that will be written
	 * @param mimeType   mime type to export into
	 * @param imageDrawer the drawer classes to use for image and text generation, it can be IImageDrawer,ITextDrawer
	 * or an aggregate of both
	 *
	 * @throws NullPointerException       If the given file or mime type is null
	 * @throws IllegalStateException      Thrown on pending asynchronous operation error
	 * @throws UnsupportedOperationException Thrown if unregistered converter for mime type
	 * @throws IOException                Thrown on filesystem error
	 *
	 * @see IImageDrawer
	 */
	@Deprecated
	public final void export_(ContentBlock block, File file, MimeType mimeType,
	  IImageDrawer imageDrawer) throws NullPointerException, IllegalStateException, UnsupportedOperationException,
	  IOException {
		checkNotClosed();
		Objects.requireNonNull(file, "Output file required");
		Objects.requireNonNull(mimeType, "Mime type required");
		NativeFunctions
		  .doExport2(nativeRef, (block == null) ? null : block.getId(), file.getAbsolutePath(), mimeType.ordinal(),
		             imageDrawer, 0);
	}

	/**
	 * Get a content block based on its identifier
	 *
	 * @param id_block block identifier
	 * @return the content block if a block with this identifier exists, otherwise null
	 * @see ContentBlock#getId()
	 */
	public final ContentBlock getBlockById(String id_block) {
		checkNotClosed();
		// The lookup uses the Java-side tree, which is rebuilt only on content, active block and
		// part changes. An id missing from that tree gives null.
		ContentNode node = contentTree.getNodeById(id_block);
		// Every call makes a new ContentBlock wrapper bound to the current part.
		return (node == null) ? null : new ContentBlock(part, node);
	}

	/**
	 * Get Configuration
	 *
	 * @return    this editor's configuration
	 */
	public final Configuration getConfiguration() {
		checkNotClosed();
		// The same Configuration instance is returned on every call, and it becomes unusable once
		// close() runs.
		return configuration;
	}

	/**
	 * Get Engine
	 *
	 * @return    this editor's engine
	 */
	public final Engine getEngine() {
		// This needs no open editor; the engine reference survives close.
		return engine;
	}

	/**
	 * Get ContentPart
	 *
	 * @return    this editor's content part
	 */
	public final ContentPart getPart() {
		// This works after close and is null until setPart is given a part.
		return part;
	}

	/**
	 * Get pen style
	 *
	 * @return the current pen style
	 */
	public final String getPenStyle() {
		checkNotClosed();
		return NativeFunctions.getPenStyle(nativeRef);
	}

	/**
	 * Get pen style classes
	 *
	 * @return    the current pen style classes
	 */
	public final String getPenStyleClasses() {
		checkNotClosed();
		return NativeFunctions.getPenStyleClasses(nativeRef);
	}

	/**
	 * Get the number of possible redo, used to manual tracking of redo stack
	 *
	 * @return the number of possible redo, used to manual tracking of redo stack
	 */
	public final int getPossibleRedoCount() {
		checkNotClosed();
		return NativeFunctions.getPossibleRedoCount(nativeRef);
	}

	/**
	 * Get the number of possible undo, used to manual tracking of undo stack
	 *
	 * @return the number of possible undo, used to manual tracking of undo stack
	 */
	public final int getPossibleUndoCount() {
		checkNotClosed();
		return NativeFunctions.getPossibleUndoCount(nativeRef);
	}

	/**
	 * Get renderer
	 *
	 * @return this editor's renderer
	 */
	public final Renderer getRenderer() {
		return this.renderer;
	}

	/**
	 * Get the root block (the entire content part content)
	 *
	 * @return the root block (the entire content part content)
	 */
	public final ContentBlock getRootBlock() {
		checkNotClosed();
		ContentNode node = contentTree.getRoot();
		// The root is null while no part is set.
		return (node == null) ? null : new ContentBlock(part, node);
	}

	/**
	 * Get the list of mime types supported when adding certain type of blocks with data
	 *
	 * @param type the block type for which we requested supported mime types of data
	 * @return the list of mime types supported when adding certain type of blocks with data
	 * @see #addBlock(float,float,String,MimeType,String)
	 */
	public final MimeType[] getSupportedAddBlockDataMimeTypes(String type) {
		checkNotClosed();
		// The native codes are MimeType ordinals. A code outside the enum range throws
		// ArrayIndexOutOfBoundsException, and an empty native array gives an empty result.
		int[] mimes = NativeFunctions.getSupportedAddBlockDataMimeTypes(nativeRef, type);
		MimeType[] mimeTypes = new MimeType[mimes.length];
		for (int i = 0; i < mimeTypes.length; i++) {
			mimeTypes[i] = MimeType.values()[mimes[i]];
		}
		return mimeTypes;
	}

	/**
	 * Get the list of block types can be added directly on a content part
	 *
	 * @return the list of block types can be added directly on a content part
	 */
	public final String[] getSupportedAddBlockTypes() {
		checkNotClosed();
		return NativeFunctions.getSupportedAddBlockTypes(nativeRef);
	}

	/**
	 * Get the list of mime types for exporting a given block
	 *
	 * @param block the content block for which we requested supported export mime types
	 * @return the list of mime types for exporting a given block
	 * @see #export_(ContentBlock, MimeType)
	 */
	public final MimeType[] getSupportedExportMimeTypes(ContentBlock block) {
		checkNotClosed();
		// A null block is sent as a null id and stands for the whole content.
		int[] mimes = NativeFunctions.getSupportedExportMimeTypes(nativeRef, (block == null) ? null : block.getId());
		MimeType[] mimeTypes = new MimeType[mimes.length];
		for (int i = 0; i < mimeTypes.length; i++) {
			mimeTypes[i] = MimeType.values()[mimes[i]];
		}
		return mimeTypes;
	}

	/**
	 * Get the list of mime types for importing on a given block
	 *
	 * @param block the content block in which we wish to import data, may be `null`
	 * @return the list of mime types for importing on a given block
	 * @see #import_(MimeType, String, ContentBlock)
	 */
	public final MimeType[] getSupportedImportMimeTypes(ContentBlock block) {
		checkNotClosed();
		int[] mimes = NativeFunctions.getSupportedImportMimeTypes(nativeRef, (block == null) ? null : block.getId());
		MimeType[] mimeTypes = new MimeType[mimes.length];
		for (int i = 0; i < mimeTypes.length; i++) {
			mimeTypes[i] = MimeType.values()[mimes[i]];
		}
		return mimeTypes;
	}

	/**
	 * Get the list of possible conversion target for a given block
	 *
	 * @param block the content block for which we requested supported target conversion states
	 * @return the list of possible conversion target for a given block
	 */
	public final ConversionState[] getSupportedTargetConversionStates(ContentBlock block) {
		checkNotClosed();
		int[] states = NativeFunctions
		  .getSupportedTargetConversionStates(nativeRef, (block == null) ? null : block.getId());
		ConversionState[] conversionStates = new ConversionState[states.length];
		for (int i = 0; i < conversionStates.length; i++) {
			// Each native value is a single-bit mask, 1 shifted by the state's ordinal, the same
			// encoding convert sends. The three checks run in turn and each keeps any earlier
			// match. A value equal to one state's bit yields that state; any other value,
			// including 0 or several bits combined, leaves null in that slot.
			conversionStates[i] = (states[i]
			                       == (1 << ConversionState.HANDWRITING.ordinal())) ? ConversionState.HANDWRITING : null;
			conversionStates[i] = (states[i] == (1
			                                     << ConversionState.DIGITAL_PUBLISH.ordinal())) ? ConversionState.DIGITAL_PUBLISH
			  : ((conversionStates[i] == null) ? null : conversionStates[i]);
			conversionStates[i] = (states[i]
			                       == (1 << ConversionState.DIGITAL_EDIT.ordinal())) ? ConversionState.DIGITAL_EDIT
			  : ((conversionStates[i] == null) ? null : conversionStates[i]);
		}
		return conversionStates;

	}

	/**
	 * Get theme
	 *
	 * @return    the current theme
	 */
	public final String getTheme() {
		checkNotClosed();
		return NativeFunctions.getTheme(nativeRef);
	}

	/**
	 * Get the id of a command in the undo or redo stack
	 *
	 * @param index the index position in the undo or redo stack
	 * @return the id of a command in the undo or redo stack
	 */
	public final String getUndoRedoIdAt(int index) {
		checkNotClosed();
		return NativeFunctions.getUndoRedoIdAt(nativeRef, index);
	}

	/**
	 * Get the index of the editor in the undo stack
	 *
	 * @return the index of the editor in the undo stack
	 */
	public final int getUndoStackIndex() {
		checkNotClosed();
		return NativeFunctions.getUndoStackIndex(nativeRef);
	}

	/**
	 * Get view height
	 *
	 * @return    height of canvas that will display rendering
	 */
	public final int getViewHeight() {
		checkNotClosed();
		return NativeFunctions.getViewHeight(nativeRef);
	}

	/**
	 * Get view width
	 *
	 * @return    width of canvas that will display rendering
	 */
	public final int getViewWidth() {
		checkNotClosed();
		return NativeFunctions.getViewWidth(nativeRef);
	}

	/**
	 * Get the block that has been hit by a x,y coordinates.
	 *
	 * @param ox the x coordinate to query
	 * @param oy the y coordinate to query
	 * @return the block that has been hit by a x,y coordinates, or null if none
	 * @see #getBlockById
	 */
	public final ContentBlock hitBlock(float ox, float oy) {
		checkNotClosed();
		String id = NativeFunctions.hitBlock(nativeRef, ox, oy);
		ContentNode node = contentTree.getNodeById(id);
		return (node == null) ? null : new ContentBlock(part, node);
	}

	/**
	 * Import from a string
	 *
	 * Import the input into a given mime type.
	 *
	 * @param inputMimeType the mime type of the input, examples: - text/plain -
	 *                        application/vnd.myscript.jiix - application/x-latex - application/mathml+xml
	 * @param buffer  the input to import, it will be converted according to the input mime type specified
	 * @param block   the block to submit the buffer to, can be null
	 *
	 * @throws IllegalStateException    Thrown if the editor is closed
	 */
	public final void import_(MimeType inputMimeType, String buffer, ContentBlock block)
	throws IllegalStateException {
		checkNotClosed();
		// A null inputMimeType throws NullPointerException from ordinal(). A null block is sent as
		// a null id.
		NativeFunctions.doImport(nativeRef, inputMimeType.ordinal(), buffer, (block == null) ? null : block.getId());
	}

	/**
	 * Is Closed
	 *
	 * @return true when editor is closed.
	 */
	public final boolean isClosed() {
		// This only tests the handle, so it is safe to call after close.
		return nativeRef == 0;
	}

	/**
	 * Is a block empty
	 *
	 * @param	block		the block to check, null if the full content of the part should be treated
	 * @return  true if the block is empty, false otherwise
	 */
	public final boolean isEmpty(ContentBlock block) {
		checkNotClosed();
		return NativeFunctions.isEmpty(nativeRef, (block == null) ? null : block.getId());
	}

	/**
	 * Check if the editor is idle, meaning there's no pending command.
	 *
	 * @return true if the editor is idle, meaning there's no pending command
	 * @see #waitForIdle
	 */
	public final boolean isIdle() {
		checkNotClosed();
		return NativeFunctions.isIdle(nativeRef);
	}

	/**
	 * Is scroll allowed
	 *
	 * @return true when scrolling is authorized according to configuration
	 */
	public final boolean isScrollAllowed() {
		checkNotClosed();
		return NativeFunctions.isScrollAllowed(nativeRef);
	}

	/**
	 * Get a map of style classes against their styles
	 *
	 * Get a map of style classes against their styles, filtered by the provided filter function.
	 *
	 * @param filter the filtering function
	 * @return a map of style classes against their styles, filtered by the provided filter function
	 */
	public final Map<String, Style> listStyleClasses(IPredicate<String> filter) {
		checkNotClosed();
		return NativeFunctions.listStyleClasses(nativeRef, filter);
	}

	/**
	 * Called when an error occurs
	 *
	 * Called when an error occurs during background asynchronous work
	 *
	 * @param blockId       the block on which error occurs (can be the root)
	 * @param message 		the error message
	 */
	final void onError(final String blockId, final String message) {
		// Notify listeners
		listeners.forEach(new ListenerList.Consumer<IEditorListener>() {
			@Override
			public void accept(IEditorListener listener) {
				// Errors go to every listener, and the content tree is left as it is.
				listener.onError(Editor.this, blockId, message);
			}
		});
	}

	/*
	 Called when part is changed
	 */
	final void partChanged() {
		// Reset
		contentTree.setRoot(null);
		// Set
		if (nativeRef != 0)
			contentTree.setRoot(NativeFunctions.createContentNodes(nativeRef, contentTree));
		// Notify listeners
		listeners.forEach(new ListenerList.Consumer<IEditorListener>() {
			@Override
			public void accept(IEditorListener listener) {
				// By now the tree has been cleared and, if the editor is open, rebuilt for the new
				// part, so listeners see its blocks. On a closed editor the tree stays empty and
				// getRootBlock returns null.
				listener.partChanged(Editor.this);
			}
		});
	}

	/*
	 Called when part is changing (with old and new part)
	 */
	final void partChanging(final ContentPart oldPart, final ContentPart newPart) {
		// This is sent before the part field is switched, so getPart() called from a listener
		// still returns oldPart.
		listeners.forEach(new ListenerList.Consumer<IEditorListener>() {
			@Override
			public void accept(IEditorListener listener) {
				listener.partChanging(Editor.this, oldPart, newPart);
			}
		});
	}

	/**
	 * Paste blocks
	 *
	 * @param		ox x coordinate of top-left
	 * @param		oy y coordinate of top-left
	 * @throws	IllegalStateException    Thrown if the editor is closed
	 */
	public final void paste(float ox, float oy)
	throws IllegalStateException {
		checkNotClosed();
		NativeFunctions.paste(nativeRef, ox, oy);
	}

	/**
	 * Pointer cancel
	 *
	 * Notify the cancellation of the given pointer,
	 * You should not send more events related to this pointer afterwards.
	 *
	 * @param pointerId pointer id
	 */
	public final void pointerCancel(int pointerId) {
		checkNotClosed();
		NativeFunctions.pointerCancel(nativeRef, pointerId);
	}

	/**
	 * Pointer down event
	 *
	 * @param		x x coordinate
	 * @param		y y coordinate
	 * @param		t time stamp for the event
	 * @param		f pressure
	 * @param		pt pointer type
	 * @param		i pointer id
	 * @return      The id of the block that has been hit
	 */
	public final String pointerDown(float x, float y, long t, float f, PointerType pt,
	  int i) {
		checkNotClosed();
		// The pointer type is sent as its ordinal, so the order of PointerType is part of the
		// native contract. A null pt throws NullPointerException.
		return NativeFunctions.pointerDown(nativeRef, x, y, t, f, pt.ordinal(), i);
	}

	/**
	 * Pointer events
	 *
	 * Send pointer events array.
	 *
	 * @param events		input event
	 * @param canPredict	allow partial result
	 */
	public final void pointerEvents(PointerEvent[] events, boolean canPredict) {
		checkNotClosed();
		NativeFunctions.pointerEvents(nativeRef, events, canPredict);
	}

	/**
	 * Pointer move event
	 *
	 * @param	x x coordinate
	 * @param	y y coordinate
	 * @param	t time stamp for the event
	 * @param	f pressure
	 * @param	pt pointer type
	 * @param	i pointer id
	 */
	public final void pointerMove(float x, float y, long t, float f, PointerType pt,
	  int i) {
		checkNotClosed();
		// Same encoding as pointerDown: pt travels as its ordinal and must not be null.
		NativeFunctions.pointerMove(nativeRef, x, y, t, f, pt.ordinal(), i);
	}

	/**
	 * Pointer up event
	 *
	 * @param	x x coordinate
	 * @param	y y coordinate
	 * @param	t time stamp for the event
	 * @param	f pressure
	 * @param	pt pointer type
	 * @param	i pointer id
	 */
	public final void pointerUp(float x, float y, long t, float f, PointerType pt, int i) {
		checkNotClosed();
		NativeFunctions.pointerUp(nativeRef, x, y, t, f, pt.ordinal(), i);
	}

	/**
	 * Make a redo step (requires a previous undo on this part),
	 */
	public final void redo() {
		checkNotClosed();
		NativeFunctions.redo(nativeRef);
	}

	/**
	 * Remove a block on the editor,
	 *
	 * @param block Block to remove.
	 */
	public final void removeBlock(ContentBlock block) {
		checkNotClosed();
		// A null block throws NullPointerException here; unlike elsewhere, null does not mean the
		// whole content.
		NativeFunctions.removeBlock(nativeRef, block.getId());
	}

	/**
	 * Remove a listener.
	 *
	 * @param listener the listener to remove
	 */
	public final void removeListener(IEditorListener listener) {
		checkNotClosed();
		listeners.remove(listener);
	}

	/*
	 Called back from C++ when selection changes
	 */
	final void selectionChanged(final String[] blockIds) {
		listeners.forEach(new ListenerList.Consumer<IEditorListener>() {
			@Override
			public void accept(IEditorListener listener) {
				// Only IEditorListener2 receives selection changes, and the content tree is not
				// rebuilt for them.
				if (listener instanceof IEditorListener2)
					((IEditorListener2) listener).selectionChanged(Editor.this, blockIds);
			}
		});
	}

	/**
	 * Sets the interface to resolve font metrics.
	 *
	 * @param fontMetricsProvider to use
	 */
	public final void setFontMetricsProvider(IFontMetricsProvider fontMetricsProvider) {
		checkNotClosed();
		NativeFunctions.setFontMetricsProvider(nativeRef, fontMetricsProvider);
	}

	/**
	 * Set ContentPart
	 *
	 * @param contentPart to use
	 */
	public final void setPart(ContentPart contentPart) {
		checkNotClosed();
		// A closed part is rejected before any field or native state changes.
		if (contentPart != null)
			contentPart.checkNotClosed();
		// Setting the part that is already current, including null when none is set, does nothing
		// and fires no events.
		if (contentPart == part)
			return;
		// The order matters here. Listeners are warned while the old part is still current, the
		// field is switched before the native call, and partChanged then rebuilds the tree for the
		// new part.
		partChanging(part, contentPart);
		part = contentPart;
		// Null detaches the editor by passing a native handle of 0.
		NativeFunctions.setPart(nativeRef, (contentPart == null) ? 0 : contentPart.nativeRef);
		partChanged();
	}

	/**
	 * Set the pen style
	 *
	 * @param penStyle	The pen style.
	 */
	public final void setPenStyle(String penStyle) {
		checkNotClosed();
		NativeFunctions.setPenStyle(nativeRef, penStyle);
	}

	/**
	 * Set the pen style classes
	 *
	 * @param penStyleClasses pen style classes
	 */
	public final void setPenStyleClasses(String penStyleClasses) {
		checkNotClosed();
		NativeFunctions.setPenStyleClasses(nativeRef, penStyleClasses);
	}

	/**
	 * Set Theme
	 *
	 * @param css the theme to apply
	 */
	public final void setTheme(String css) {
		checkNotClosed();
		NativeFunctions.setTheme(nativeRef, css);
	}

	/**
	 * Set view size
	 *
	 * Set the dimensions of the view.
	 *
	 * @param width     the view width
	 * @param height    the view height
	 */
	public final void setViewSize(int width, int height) {
		checkNotClosed();
		NativeFunctions.setViewSize(nativeRef, width, height);
	}

	/**
	 * Make an undo step
	 */
	public final void undo() {
		checkNotClosed();
		NativeFunctions.undo(nativeRef);
	}

	/**
	 * Wait for editor to be idle
	 *
	 * Wait for editor to be idle, meaning there's no pending command.
	 *
	 * @see #isIdle()
	 */
	public final void waitForIdle() {
		checkNotClosed();
		// Blocks the calling thread until the native editor reports no pending command.
		NativeFunctions.waitForIdle(nativeRef);
	}
}
