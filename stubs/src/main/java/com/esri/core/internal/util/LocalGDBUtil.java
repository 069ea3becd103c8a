/*
 * Stand-in for the SDK's native geodatabase queries, written from their uses in this repository:
 * plain Java over the geodatabase engine that the JNI stand-in forwards to (gdbengine.GdbEngine).
 */
package com.esri.core.internal.util;

import gdbengine.GdbEngine;

public final class LocalGDBUtil {

	private LocalGDBUtil() {
	}

	public static long[] nativeQueryIds(long handle, int layerId, String queryJson) {
		return GdbEngine.queryIds(handle, layerId, queryJson);
	}

	public static String nativeQueryAggregate(long handle, int layerId, String queryJson) {
		return GdbEngine.queryAggregate(handle, layerId, queryJson);
	}

	public static String nativeRelatedQueryIds(long handle, int layerId, String queryJson) {
		return GdbEngine.relatedQueryIds(handle, layerId, queryJson);
	}

	/** The engine opens no feature cursors (no caller here asks for one), so none can be read. */
	public static String nativeQueryNextFeature(long cursor) {
		throw new IllegalStateException("No open feature cursor " + cursor + ".");
	}
}
