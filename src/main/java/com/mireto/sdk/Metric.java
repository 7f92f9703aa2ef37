/*
 * Base type for serializable metrics, each rendering itself as a JSONObject.
 */
package com.mireto.sdk;

import java.io.Serializable;

import org.json.JSONObject;

abstract class Metric implements Serializable {
    abstract JSONObject toJson();
}
