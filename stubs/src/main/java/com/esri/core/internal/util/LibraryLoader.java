/*
 * Stand-in for the SDK's native library loader, written from its uses in this repository: it loads
 * the geodatabase's JNI library (stubs/src/main/c/gdbengine.c, built by Maven) once, from the
 * system property gdb.library, else from target/native/libgdbengine.so under the working folder.
 */
package com.esri.core.internal.util;

import java.io.File;

public final class LibraryLoader {

	private static final LibraryLoader INSTANCE = new LibraryLoader();
	private boolean loaded;

	private LibraryLoader() {
	}

	public static LibraryLoader getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize() {
		if (!loaded) {
			String path = System.getProperty("gdb.library", "target/native/libgdbengine.so");
			System.load(new File(path).getAbsolutePath());
			loaded = true;
		}
	}
}
