/*
 * Collects exception reports and folds repeats of the same failure site into one entry with a
 * running count, on top of the generic metric store that saves and uploads them. A site is
 * identified by computeKey, which hashes the reporting class, the first matching stack frame's
 * method and line, and the exception's simple class name. The map indexes each first occurrence by
 * key, and the inherited list holds the same object for serializing and sending, so add fills both
 * together.
 */
package com.mireto.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionMetrics extends MetricsStore {

    public static final String TAG = ExceptionMetrics.class.getSimpleName();

    /**
     * Holds the same instances that go into the inherited list, so raising count here changes the
     * metric that will be sent.
     */
    public final Map<Integer, ExceptionMetric> exceptionMetrics = new HashMap<>();

    public ExceptionMetrics(Context context, String clientKey) {
        // Up to 50 metrics, sent under the "exceptions" key.
        super(context, clientKey, "com.neumob.NMExceptionsFile.ser", "exceptions", 50, MetricsSender.MetricType.EXCEPTION);
    }

    @Override
    public final synchronized void add(Metric m) {
        if (m instanceof ExceptionMetric) {
            ExceptionMetric metric = (ExceptionMetric) m;
            // The message is not part of the key, so one site throwing with different messages
            // counts as one entry that keeps the first message.
            int key = metric.computeKey();
            if (!this.exceptionMetrics.containsKey(key)) {
                this.exceptionMetrics.put(key, metric);
                this.metrics.add(m);
            } else {
                // This override does no capacity check; addAndPersist still checks size before
                // calling it.
                exceptionMetrics.get(key).count += 1;
            }
        }
    }


    public final static class ExceptionMetric extends Metric {
        int count = 1;
        String className, methodName = "?";
        int lineNumber = -1;
        String exceptionClass, message;

        public ExceptionMetric(Class clazz, Exception e) {
            this.className = clazz.getName();
            this.exceptionClass = e.getClass().getSimpleName();
            this.message = e.getMessage();
            // Only an exact class-name match counts, so frames from nested or anonymous classes
            // (Foo$1 for Foo) are passed over; with no match, method stays "?" and line stays -1.
            for (StackTraceElement s : e.getStackTrace()) {
                if (s.getClassName().equals(this.className)) {
                    this.methodName = s.getMethodName();
                    this.lineNumber = s.getLineNumber();
                    break;
                }
            }
        }

        final int computeKey() {
            return (className + methodName + lineNumber + exceptionClass).hashCode();
        }

        @Override
        final JSONObject toJson() {
            try {
                JSONObject obj = new JSONObject();
                obj.put("id", this.computeKey());
                obj.put("count", this.count);
                obj.put("class", this.className);
                obj.put("method", this.methodName);
                obj.put("line", this.lineNumber);
                obj.put("e_class", this.exceptionClass);
                obj.put("e_msg", this.message);
                return obj;
            } catch (JSONException e) {
                // A null result makes the store leave this metric out when it builds an array.
                return null;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
