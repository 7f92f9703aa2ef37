/*
 * Contract for a counting rule: callers report each match or miss, then ask isTriggered whether
 * the counts so far meet the rule's threshold. CriterionType maps short JSON keys to the two rule
 * kinds.
 */
package com.mireto.sdk;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

interface Criterion {

	enum CriterionType {
		MIN_COUNT("min_cnt"),
		PERCENT_OCCURRENCES("per");

		private final String key;
		private static final Map<String, CriterionType> BY_KEY = new HashMap<>();

		CriterionType(String key) {
			this.key = key;
		}

		public static CriterionType fromKey(String key) {
			// Returns null for an unknown key, so callers must check the result before use.
			return BY_KEY.get(key);
		}

		static {
			for (CriterionType type : EnumSet.allOf(CriterionType.class)) {
				BY_KEY.put(type.key, type);
			}
		}
	}

	public void recordMatch();

	public void recordMiss();

	public boolean isTriggered();
}
