package com.mireto.sdk;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BlacklistFallback implements Serializable, Runnable {

    public static final String TAG = BlacklistFallback.class.getSimpleName();

    private int scope;
    private String host;

    BlacklistFallback(int blacklistScope) {
        this.scope = blacklistScope;
    }

    /**
     * Reads the host to blacklist from the rule's conditions
     * @param jsonObject Blacklist rule JSON object
     * @return true if a host was found
     */
    final boolean parseHostCondition(JSONObject jsonObject) {
        // Only the first condition that has a "p_a" key decides. A property other than host, an
        // empty "str" or any JSON error returns false and leaves host unset.
        try {
            JSONArray conditionArr = jsonObject.getJSONArray("cond");
            // find the first cond with a property
            for(int i = 0; i < conditionArr.length(); i ++){
                JSONObject cond = conditionArr.getJSONObject(i);
                if (!cond.has("p_a")){
                    continue;
                }
                String prop = cond.getString("p_a");
                if (!prop.equalsIgnoreCase("host")){
                    return false;
                }
                if (cond.getString("str").length() > 0) {// the host to blacklist
                    host = cond.getString("str");
                }else {
                    return false;
                }
                return true;
            }
        } catch (JSONException e) { }
        return false;
    }

    /** Blacklist the host */
    public void run() {
        // Scope 0 comes from non-blacklist fallback types. With it, or with no parsed host, this
        // does nothing.
        if (this.host != null && this.scope != 0) {
            CloudflareProxySelector.blacklistHost(this.host, this.scope);
        }
    }
}
