/*
 * Builds a rule from its JSON form and validates it: a module, at least one condition, at least
 * one criterion and a fallback action. Any unsupported version or unknown key stops construction
 * early with valid left false, while a missing or mistyped field throws JSONException. The
 * fallback is a Runnable that runFallback starts at most once on its own thread.
 */
package com.mireto.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rule implements Serializable {

	public final String TAG = Rule.class.getSimpleName();

	/**
	 * Set to true only by the last line of the constructor, after every check has passed.
	 */
	public boolean valid;

	public static enum ModuleType {
		RESP_METRICS("resp_m");

		private final String key;
		private static final Map<String, ModuleType> BY_KEY = new HashMap<>();

		ModuleType(String key) {
			this.key = key;
		}

		public static ModuleType fromKey(String key) {
			return BY_KEY.get(key);
		}

		static {
			// Enum constants are built before this block runs, so BY_KEY is filled before fromKey
			// can be called; unknown keys give null.
			for (ModuleType type : EnumSet.allOf(ModuleType.class)) {
				BY_KEY.put(type.key, type);
			}
		}
	}
	ModuleType module;

	/** Collection of rules that can match/miss a series of requests. */
	List<JsonCondition> conditions = new ArrayList<>();

	List<Criterion> criteria = new ArrayList<>();

	private Runnable fallback;

	enum FallbackType {
		ALERT("alert"), BYPASS("bypass"), BLACKLIST("bl"), BLACKLIST_MOBILE("bl_mobile"), BLACKLIST_WIFI("bl_wifi");

		private final String key;
		private static final Map<String, FallbackType> BY_KEY = new HashMap<>();

		FallbackType(String key) {
			this.key = key;
		}

		/**
		 * Types that are not blacklists map to 0, which BlacklistFallback.run treats as no scope
		 * and skips.
		 */
		static int toBlacklistScope(FallbackType type) {
			switch (type) {
				case BLACKLIST:
					return CloudflareProxySelector.BlacklistScope.GENERAL;
				case BLACKLIST_MOBILE:
					return CloudflareProxySelector.BlacklistScope.MOBILE;
				case BLACKLIST_WIFI:
					return CloudflareProxySelector.BlacklistScope.WIFI;
				default:
					return 0;
			}
		}

		public static FallbackType fromKey(String key) {
			return BY_KEY.get(key);
		}

		static {
			for (FallbackType type : EnumSet.allOf(FallbackType.class)) {
				BY_KEY.put(type.key, type);
			}
		}
	}

	/**
	 * Rule constructor, which does some validation on the parameters.
	 * @param jsonRule Input Data
	 * @throws JSONException on a bad field value
	 */
	public Rule(JSONObject jsonRule) throws JSONException {
		this.valid = false;
		// Versions above 1 are rejected, while 1 and below are accepted.
		if (jsonRule.getInt("v") > 1) {
			return;
		}
		this.module = ModuleType.fromKey(jsonRule.getString("m"));
		if (this.module == null) {
			return;
		}

		// process and construct conditions
		JSONArray conditions = jsonRule.getJSONArray("cond");
		// A single invalid condition rejects the whole rule, not just that condition.
		for (int i = 0; i < conditions.length(); i++) {
			JsonCondition cond = new JsonCondition(conditions.getJSONObject(i));
			if (!cond.valid) {
				return;
			}
			this.conditions.add(cond);
		}
		// An empty "cond" array, like an empty "crit" array below, leaves the rule invalid.
		if (this.conditions.isEmpty()) {
			return;
		}

		// process and construct criteria
		JSONArray criteria = jsonRule.getJSONArray("crit");
		for (int i = 0; i < criteria.length(); i++) {
			JSONObject criterion = criteria.getJSONObject(i);
			// An unknown criterion type key rejects the rule, as does a known type that has no
			// case in the switch below.
			Criterion.CriterionType critType = Criterion.CriterionType.fromKey(criterion.getString("t"));
			if (critType == null) {
				return;
			}
			Criterion critValue;
			switch (critType) {
				case MIN_COUNT:
					critValue = new MinCountCriterion(criterion);
					break;
				case PERCENT_OCCURRENCES:
					critValue = new PercentCriterion(criterion);
					break;
				default:
					return;
			}
			this.criteria.add(critValue);
		}
		if (this.criteria.isEmpty()) {
			return;
		}

		// process fallback
		FallbackType fallbackType = FallbackType.fromKey(jsonRule.getString("f"));
		if (fallbackType == null) {
			return;
		}
		switch (fallbackType) {
			case BLACKLIST:
			case BLACKLIST_MOBILE:
			case BLACKLIST_WIFI:
				this.fallback = new BlacklistFallback(FallbackType.toBlacklistScope(fallbackType));
				// A blacklist fallback also needs a host condition; if parsing finds none, the
				// rule stays invalid even though fallback is already set.
				if (!((BlacklistFallback)this.fallback).parseHostCondition(jsonRule)) {
					return;
				}
				break;
			case ALERT:
				this.fallback = new AlertFallback(jsonRule);
				break;
			case BYPASS:
				this.fallback = new BypassFallback();
				break;
			default:
				return;
		}

		this.valid = true;
	}

	/** Runs the fallback once */
	final synchronized void runFallback() {
		// Clearing the field after starting the thread makes repeated calls do nothing, and
		// synchronization keeps two callers from both starting it.
		if (this.fallback != null) {
			new Thread(this.fallback).start();
			this.fallback = null;
		}
	}
}
