package com.evtatec.iink;

import com.evtatec.util.IAutoCloseable;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

/**
 * Engine
 *
 * This is the root class for all entry points.
 * From the engine you can spawn editors on which you will do all the work of getting content.
 *
 * @see Editor
 */
public class Engine implements IAutoCloseable {
	/**
	 * Native pointer
	 */
	long nativeRef;
	/**
	 * Configuration
	 */
	private Configuration configuration;

	/**
	 * Private constructor, with validated parameters
	 *
	 * @param certificate	vendor supplied  certificate
	 */
	private Engine(byte[] certificate) {
		// The native engine must exist before its configuration can be fetched. The certificate
		// bytes are checked only on the native side.
		nativeRef = NativeFunctions.createEngine(certificate);
		// Build configuration
		configuration = new Configuration(NativeFunctions.getConfiguration(nativeRef));
	}

	/**
	 * Check if has been closed
	 */
	private final void checkNotClosed() {
		// A handle of 0 marks a closed engine.
		if (nativeRef == 0)
			throw new IllegalStateException(getClass().getName() + " closed");
	}

	/**
	 * Create engine.
	 *
	 * @param		certificate	vendor supplied  certificate
	 * @return	A new Engine
	 *
	 * @throws IllegalArgumentException when the certificate is not valid
	 */
	public static final Engine create(byte[] certificate)
	  throws IllegalArgumentException {
		// Only null is rejected here; the certificate's content is left to native code.
		Objects.requireNonNull(certificate, "certificate is required");
		return new Engine(certificate);
	}

	/*
	 IAutoCloseable
	 */

	@Override
	public final void close() {
		// Configuration is released before the native engine. Resetting both makes a repeated
		// close a no-op. Editors, renderers and packages made from this engine are not closed
		// here.
		if (configuration != null) {
			configuration.close();
			configuration = null;
		}
		if (nativeRef != 0) {
			NativeFunctions.destroyEngine(nativeRef);
			nativeRef = 0;
		}
	}

	/**
	 * Create an editor
	 *
	 * Create an editor on which you can add a content part.
	 *
	 * @param		renderer	the renderer to use
	 * @return	the newly created editor
	 */
	@SuppressWarnings("ConstantConditions")
	public final Editor createEditor(Renderer renderer) {
		// Check assertions
		checkNotClosed();
		// Create
		return new Editor(this, renderer);
	}

	/**
	 * Create a package
	 *
	 * @param		file		on local filesystem, will be created
	 * @return	the newly created package
	 *
	 * @throws IOException in case of filesystem error
	 */
	public final ContentPackage createPackage(File file)
	  throws IOException {
		checkNotClosed();
		// CREATE_NEW is sent as its ordinal. A null file throws NullPointerException from
		// getAbsolutePath().
		return new ContentPackage(this, NativeFunctions.openPackage(nativeRef, file.getAbsolutePath(),
		  PackageOpenOption.CREATE_NEW.ordinal()));
	}

	/**
	 * Create a package with a filename
	 *
	 * @param		filename	filename on local filesystem, will be created
	 * @return	the newly created package
	 *
	 * @throws IOException in case of filesystem error
	 */
	public final ContentPackage createPackage(String filename)
	  throws IOException {
		checkNotClosed();
		return new ContentPackage(this, NativeFunctions.openPackage(nativeRef, filename,
		  PackageOpenOption.CREATE_NEW.ordinal()));
	}

	/**
	 * Create a parameter set
	 *
	 * @return	the newly created parameter set
	 */
	public final ParameterSet createParameterSet() {
		checkNotClosed();
		// This local shadows the field, so this.nativeRef is the engine handle passed to native
		// code.
		long nativeRef = NativeFunctions.createParameterSet(this.nativeRef);
		return new ParameterSet(nativeRef);
	}

	/**
	 * Create an assets file builder
	 *
	 * @return	 the newly created recognition assets builder
	 */
	public final RecognitionAssetsBuilder createRecognitionAssetsBuilder() {
		checkNotClosed();
		long nativeRef = NativeFunctions.createRecognitionAssetsBuilder(this.nativeRef);
		return new RecognitionAssetsBuilder(nativeRef);
	}

	/**
	 * Create a renderer
	 *
	 * Create a renderer to use to display rendering.
	 *
	 * @param		dpix 				the horizontal dots (ou pixels) per inch
	 * @param		dpiy				the vertical dots (ou pixels) per inch
	 * @param		renderTarget	the render target
	 * @return	the newly created renderer
	 */
	@SuppressWarnings("ConstantConditions")
	public final Renderer createRenderer(float dpix, float dpiy, IRenderTarget renderTarget) {
		checkNotClosed();
		// Create
		return new Renderer(this, dpix, dpiy, renderTarget);
	}

	/**
	 * Delete a package
	 *
	 * @param		file							on local filesystem
	 * @throws IOException                      in case of filesystem error
	 * @throws IllegalArgumentException         if the file isn't a package file
	 */
	public final void deletePackage(File file)
	  throws IOException, IllegalArgumentException {
		checkNotClosed();
		NativeFunctions.deletePackage(nativeRef, file.getAbsolutePath());
	}

	/**
	 * Delete a package with a filename
	 *
	 * @param		fileName  on local filesystem
	 * @throws IOException in case of filesystem error
	 * @throws IllegalArgumentException if the file isn't a package file
	 */
	public final void deletePackage(String fileName)
	  throws IOException, IllegalArgumentException {
		checkNotClosed();
		NativeFunctions.deletePackage(nativeRef, fileName);
	}

	/**
	 * Get configuration
	 *
	 * @return this engine's configuration
	 */
	public final Configuration getConfiguration() {
		checkNotClosed();
		return configuration;
	}

	/**
	 * Get supported content part types
	 *
	 * @return the list of content types
	 */
	public final String[] getSupportedPartTypes() {
		checkNotClosed();
		return NativeFunctions.getSupportedPartTypes(nativeRef);
	}

	/**
	 * Is closed
	 *
	 * @return true if the engine has been closed
	 */
	public final boolean isClosed() {
		return nativeRef == 0;
	}

	/**
	 * Open a package
	 *
	 * @param		file             on local filesystem, must exist
	 * @return	the previously created package
	 *
	 * @throws IOException in case of filesystem error
	 */
	public final ContentPackage openPackage(File file)
	  throws IOException {
		checkNotClosed();
		// EXISTING is sent as its ordinal, so the package file must already be there.
		return new ContentPackage(this, NativeFunctions.openPackage(nativeRef, file.getAbsolutePath(),
		  PackageOpenOption.EXISTING.ordinal()));
	}

	/**
	 * Open a package with an option
	 *
	 * @param		file						on local filesystem
	 * @param		option					the open option
	 * @return	the opened package
	 *
	 * @throws IOException in case of filesystem error
	 */
	public final ContentPackage openPackage(File file, PackageOpenOption option)
	  throws IOException {
		checkNotClosed();
		// A null option throws NullPointerException from ordinal().
		return new ContentPackage(this, NativeFunctions.openPackage(nativeRef, file.getAbsolutePath(),
		  option.ordinal()));
	}

	/**
	 * Open a package with a filename
	 *
	 * @param		filename       on local filesystem, must exist
	 * @return	the previously created package
	 *
	 * @throws IOException in case of filesystem error
	 */
	public final ContentPackage openPackage(String filename)
	  throws IOException {
		checkNotClosed();
		return new ContentPackage(this, NativeFunctions.openPackage(nativeRef, filename,
		  PackageOpenOption.EXISTING.ordinal()));
	}

	/**
	 * Open a package with a filename and an option
	 *
	 * @param		filename       on local filesystem
	 * @param		option					the open option
	 * @return	the opened package
	 *
	 * @throws IOException in case of filesystem error
	 */
	public final ContentPackage openPackage(String filename, PackageOpenOption option)
	  throws IOException {
		checkNotClosed();
		return new ContentPackage(this, NativeFunctions.openPackage(nativeRef, filename,
		  option.ordinal()));
	}
}
