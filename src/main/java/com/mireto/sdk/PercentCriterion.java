/*
 * Criterion that fires when the share of matches among all recorded events reaches per_d, compared
 * as a ratio from 0 to 1.
 */
package com.mireto.sdk;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

final class PercentCriterion implements Criterion, Serializable {

	private double hits;
	private double total;
	private double percent;

	PercentCriterion(JSONObject json) throws JSONException {
		this.percent = json.getDouble("per_d");
	}

	public final void recordMatch() {
		this.hits++;
		this.total++;
	}

	public final void recordMiss() {
		this.total++;
	}

	public final boolean isTriggered() {
		// total > 0 avoids dividing by zero before any event. For example, 3 matches and 1 miss
		// give 0.75, which triggers for any per_d of 0.75 or lower.
		return this.total > 0 && (this.hits/this.total >= this.percent);
	}
}
