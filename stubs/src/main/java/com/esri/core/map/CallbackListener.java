/*
 * Stand-in for the SDK's callback listener, written from its uses in this repository: the public
 * asynchronous calls report a result or an error through it.
 */
package com.esri.core.map;

public interface CallbackListener<T> {

	void onCallback(T result);

	void onError(Throwable e);
}
