/*
 * Parses one comparison condition from JSON: a left property and its declared type, a right-hand
 * side that is either another property or a literal, an operator and an optional case sensitivity.
 * Malformed input never escapes the constructor as an exception; it is reported to SdkCore and
 * valid stays false, so callers must check valid before trusting any field. The hash is taken from
 * the JSON text, so conditions with identical JSON get the same hash.
 */
package com.mireto.sdk;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonCondition implements Serializable {

	enum ValueType {
		BOOLEAN("bool"), STRING("str"), INT("num_i"), DOUBLE("num_d");

		private final String key;
		private static final Map<String, ValueType> BY_KEY = new HashMap<>();

		ValueType(String key) {
			this.key = key;
		}

		public static ValueType fromKey(String key) {
			return BY_KEY.get(key);
		}

		static {
			for (ValueType type : EnumSet.allOf(ValueType.class)) {
				BY_KEY.put(type.key, type);
			}
		}
	}
	ValueType valueType;

	enum Operator {
		EQUALS("eq"), NOT_EQUALS("neq"), GREATER_THAN("gt"), GREATER_THAN_OR_EQUAL_TO("gte"),
		LESS_THAN("lt"), LESS_THAN_OR_EQUAL_TO("lte");

		private final String key;
		private static final Map<String, Operator> BY_KEY = new HashMap<>();

		Operator(String key) {
			this.key = key;
		}

		public static Operator fromKey(String key) {
			return BY_KEY.get(key);
		}

		static {
			for (Operator op : EnumSet.allOf(Operator.class)) {
				BY_KEY.put(op.key, op);
			}
		}
	}
	Operator operator;

	enum Sensitivity {
		INSENSITIVE("c_i"), SENSITIVE("c_s");

		private final String key;
		private static final Map<String, Sensitivity> BY_KEY = new HashMap<>();

		Sensitivity(String key) {
			this.key = key;
		}

		public static Sensitivity fromKey(String key) {
			return BY_KEY.get(key);
		}

		static {
			for (Sensitivity s : EnumSet.allOf(Sensitivity.class)) {
				BY_KEY.put(s.key, s);
			}
		}
	}
	Sensitivity sensitivity = Sensitivity.INSENSITIVE;

	boolean ignoreCount = false;
	String property;
	Object value;
	String compareProperty;
	int hash;
	boolean valid = false;

	JsonCondition(JSONObject json) {
		try {
			// Built once and thrown from several checks below; its message carries the whole input
			// JSON.
			JSONException badFormatEx = new JSONException("Invalid jsonCondition "+json.toString());
			this.property = json.getString("p_a");
			this.valueType = ValueType.fromKey(json.getString("p_a_t"));

			ValueType rightHandType = null;
			if (json.has("p_b")) {
				this.compareProperty = json.getString("p_b");
				rightHandType = ValueType.fromKey(json.getString("p_b_t"));
			} else if (json.has("str")) {
				this.value = json.getString("str");
				rightHandType = ValueType.STRING;
			} else if (json.has("num_i")) {
				this.value = json.getInt("num_i");
				rightHandType = ValueType.INT;
			} else if (json.has("num_d")) {
				this.value = json.getDouble("num_d");
				rightHandType = ValueType.DOUBLE;
			} else if (json.has("bool")) {
				this.value = json.getBoolean("bool");
				rightHandType = ValueType.BOOLEAN;
			} else {
				throw badFormatEx;
			}

			// The declared left type must equal the right-hand type; for example, p_a_t "num_i"
			// with a str literal is rejected here.
			if (this.valueType != rightHandType) {
				throw badFormatEx;
			}

			this.operator = Operator.fromKey(json.getString("op"));
			if (this.operator == null) {
				throw badFormatEx;
			}

			// A missing or empty case keeps the INSENSITIVE default, while any other unrecognised
			// key is rejected.
			String jsoncase = json.optString("case", null);
			if (jsoncase != null && jsoncase.length() > 0) {
				sensitivity = Sensitivity.fromKey(jsoncase);
				if (sensitivity == null) {
					throw badFormatEx;
				}
			}

			this.ignoreCount = json.optBoolean("i_cnt", false);
			// i_cnt is removed from the caller's JSON object before hashing, so a condition with
			// i_cnt true hashes the same as the one without it.
			if (this.ignoreCount) {
				json.remove("i_cnt");
			}

			this.hash = json.toString().hashCode();
			this.valid = true;
		} catch (JSONException e) {
			// valid stays false, and fields set before the failure keep their values.
			SdkCore.getInstance().reportError(getClass(), e);
		}
	}

}
