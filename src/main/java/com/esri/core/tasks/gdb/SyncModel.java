/*
 * Names the two sync models, per replica and per layer, each tied to the text it is sent as, which
 * toString also returns.
 */
package com.esri.core.tasks.gdb;

import com.esri.core.annotations.Beta;

/**
 * Describes how layers sync. 
 *
 */
@Beta
public enum SyncModel {
	REPLICA("perReplica"),
	LAYER("perLayer");

	private String _value;

	private SyncModel(String value) {
		_value = value;
	}

	public String getValue() {
		return _value;
	}

	/**
	 * Prints a warning on every call and accepts an exact match only. "perLayer" gives LAYER,
	 * while anything else, null included, gives null.
	 */
	public static SyncModel fromString(String value) {
		System.out.println("WARNING: SyncModel is marked as Beta functionality at the 10.2 release. Please send us your feedback on this functionality through the public forums. Please see license information.");

		SyncModel model = null;
		if( SyncModel.REPLICA.getValue().equals(value)) {
			model = SyncModel.REPLICA;
		} else if( SyncModel.LAYER.getValue().equals(value)) {
			model = SyncModel.LAYER;
		}
		return model;
	}

	@Override
	public String toString() {
		return _value;
	}
}
