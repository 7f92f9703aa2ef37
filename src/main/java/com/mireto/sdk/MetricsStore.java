/*
 * Keeps a bounded in-memory list of metrics, saves it to a file in the app cache with Java
 * serialization, and uploads it through MetricsSender on a single-thread executor. load reads the
 * saved list back, merges it through add and then calls send. send drains the list into JSON and
 * submits an upload: on success it saves the list as it now stands, and on failure it merges the
 * drained metrics back before saving. Only load or send creates the executor, so persist does
 * nothing until one of them has run. Subclasses may override add, and every merge path goes
 * through that override.
 */
package com.mireto.sdk;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricsStore {

    private static final String TAG = MetricsStore.class.getSimpleName();

    private final Context context;
    public boolean paused = false;
    /**
     * Once this is set, setEnabled can no longer clear paused.
     */
    private boolean shutdown = false; // really really paused
    private ExecutorService executor;

    private final String fileName;

    public final int capacity;
    /**
     * Guarded by the store's monitor in add, drain and the file write; subclasses append to it
     * directly.
     */
    final ArrayList<Metric> metrics = new ArrayList<>();
    private final String metricsKey;
    private final String clientKey;
    private final MetricsSender.MetricType type;

    MetricsStore(Context context, String clientKey, String fileName, String metricsKey, int capacity, MetricsSender.MetricType t) {
        if (context == null) {
            // Only a null context is rejected; fileName and metricsKey are not checked.
            throw new IllegalArgumentException("Invalid filename (" + fileName + ")  or key (" + metricsKey + ")");
        }

        // Limits capacity to 1..100, e.g. 0 or 150 become 100 while 50 stays 50.
        if (capacity <= 0 || capacity > 100) {
            capacity = 100;
        }

        this.clientKey = clientKey;
        this.context = context;
        this.fileName = fileName;
        this.metricsKey = metricsKey;
        this.capacity = capacity;
        this.type = t;
    }

    private synchronized void mergeMetrics(ArrayList<Metric> stored) {
        for (Metric m : stored) {
            add(m);
        }
    }

    private synchronized ArrayList<Metric> drainMetrics() {
        ArrayList<Metric> drained = new ArrayList<>();
        drained.addAll(this.metrics);
        // Clearing under the same lock as add puts a metric added during send in either this batch
        // or the next, never both.
        this.metrics.clear(); // Ensure we drain the old metrics
        return drained;
    }

    @SuppressWarnings("unchecked")
    private void send() {
        // paused and size are read without the lock; the drained batch is checked again below.
        if (this.paused || this.metrics.size() <= 0) {
            return;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        JSONObject json = new JSONObject();
        final ArrayList<Metric> drained = drainMetrics();
        try {
            if (drained.size() == 0) {
                return;
            } else if (drained.size() == 1 && drained.get(0) != null ) {
                json = drained.get(0).toJson();
            } else {
                JSONArray arr = new JSONArray();
                for (Metric m : drained) {
                    if (m != null) {
                        JSONObject obj = m.toJson();
                        if (obj != null) {
                            arr.put(obj);
                        }
                    }
                }
                // E.g. three metrics in an exception store go out as
                // {"exceptions":[{...},{...},{...}]}.
                json.put(this.metricsKey, arr);
            }
        } catch (Exception e) {
            SdkCore.getInstance().reportError(getClass(), e);
            // A JSON-building failure pauses the store for good, and the drained batch is not
            // merged back.
            shutdown();
            return;
        }

        executor.submit(new MetricsSender(this.type, this.clientKey, json, new Runnable() {
            @Override
            public void run() {
                // sent - success callback, still part of MetricSender's thread
                persist();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Not sent - failure callback, still part of MetricSender's thread
                mergeMetrics(drained);
                persist();
            }
        }));
    }

    // writes the current metrics to the cache dir
    private void persist() {
        // Nothing is written before load or send has created the executor.
        if (this.paused || this.context == null || executor == null) {
            return;
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The file is overwritten each time with the full current list.
                try (FileOutputStream fileOutputStream = new FileOutputStream(context.getCacheDir().getPath() + "/" +fileName)) {
                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                    synchronized (MetricsStore.this) {
                        objectOutputStream.writeObject(metrics);
                    }
                    objectOutputStream.close();
                } catch (Exception e) {
                    SdkCore.getInstance().reportError(getClass(), e);
                    // Whops something bad happened, sidelined.
                    send();
                    shutdown();
                }
            }
        });
    }

    public void shutdown() {
        this.paused = true;
        this.shutdown = true;
    }

    public synchronized void add(Metric m) {
        // Metrics beyond capacity and nulls are dropped without notice.
        if (m != null && metrics.size() < this.capacity) {
            metrics.add(m);
        }
    }

    public void setEnabled(boolean enabled) {
        // E.g. setEnabled(true) after shutdown still leaves paused true.
        this.paused = (this.shutdown || !enabled);
    }

    @SuppressWarnings("unchecked") // the casting of deserialized data in this method would not be safe otherwise
    public void load() { // get metrics from disk
        if (paused) {
            return;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        if (context != null) {
            FileInputStream fileInputStream = null;
            ObjectInputStream objectInputStream = null;
            try {
                Object possibleList = null;
                // The file is read on the caller's thread, not on the executor.
                fileInputStream = new FileInputStream(context.getCacheDir().getPath() + "/" + this.fileName);
                objectInputStream = new ObjectInputStream(fileInputStream);
                possibleList = objectInputStream.readObject();
                if (possibleList != null && possibleList instanceof ArrayList) {
                    ArrayList<Metric> aList = (ArrayList<Metric>) possibleList;
                    if (aList.size() > 0) {
                        // Saved metrics merge through add, so subclass rules apply; with the base
                        // add, 60 saved entries into a 50-slot store keep only the first 50.
                        mergeMetrics(aList);
                    }
                }
                fileInputStream.close();
                objectInputStream.close();
            } catch (Exception e) {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                    if (objectInputStream != null) {
                        objectInputStream.close();
                    }
                } catch (IOException n) {
                }
                // a missing file only means nothing was stored yet
                if (!(e instanceof FileNotFoundException)) {
                    SdkCore.getInstance().reportError(getClass(), e);
                    paused = true;
                }
            }
        }
        // Called even after a read error, though a store paused above returns from send at once.
        send(); // regardless
    }

    public void addAndPersist(Metric m) {
        // The size check comes before add because a subclass add may skip it; a duplicate that a
        // subclass merges still triggers a persist.
        if (m != null && metrics.size() < capacity) {
            add(m);
            persist();
        }
    }
}
