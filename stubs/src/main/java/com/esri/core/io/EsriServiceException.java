/*
 * Stand-in for the SDK's service exception, written from its uses in this repository: raised for
 * bad task input and for the error object a server answers with (its code and message).
 */
package com.esri.core.io;

public class EsriServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public EsriServiceException(String message) {
		this(-1, message);
	}

	public EsriServiceException(int code, String message) {
		super(message);
		this.code = code;
	}

	/** The server's error code, or -1 when the error did not come from a server. */
	public int getCode() {
		return code;
	}
}
