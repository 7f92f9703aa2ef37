/*
 * Criterion that fires once the number of recorded matches reaches min_i; misses are not counted.
 */
package com.mireto.sdk;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

final class MinCountCriterion implements Criterion, Serializable {

	private int count = 0;
	private int minCount;

	MinCountCriterion(JSONObject json) throws JSONException {
		this.minCount = json.getInt("min_i");
	}

	public final void recordMatch() {
		this.count++;
	}

	public final void recordMiss() { }

	public final boolean isTriggered() {
		// count > 0 means at least one match is always needed; for example, min_i 0 fires after
		// one match and min_i 3 after three.
		return this.count > 0 && (this.count >= this.minCount);
	}
}
