/*
 * Keeps the app identity and the latest network status, and submits SessionInitTask instances to a
 * single-thread executor. Requests therefore run one at a time, off the caller's thread. submit
 * copies the fields as they stand at that moment, so refresh should run first; before any refresh
 * the network fields are null.
 */
package com.mireto.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Task runner for session init API.
 */
public class SessionTaskRunner {
    private static final String TAG = SessionTaskRunner.class.getSimpleName();

    /**
     * Empty rather than null, so SessionInitTask sends a clientIP parameter unless a caller sets
     * this to null.
     */
    public String clientIp = "";

    private Context context;
    private String clientKey, appVersion, packageName;
    /**
     * Created lazily on the first submit and reused for every later one.
     */
    private ExecutorService executor;

    public NetworkUtils.NetworkType networkType;
    public NetworkUtils.NetworkSubType networkSubType;
    public String networkOperator;
    public String deviceInfo;

    // Constructor
    public SessionTaskRunner(Context appCtx, String clientKey, String appVersion, String packageName) {
        super();
        this.context = appCtx;
        this.clientKey = clientKey;
        this.appVersion = appVersion;
        this.packageName = packageName;
    }

    /**
     * Stores the operator name in the field and returns it; if the lookup fails it returns "",
     * which refresh then writes over the field.
     */
    private String readNetworkOperator(Context ctx) {
        try {
            TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            networkOperator = telManager.getNetworkOperatorName();
            return networkOperator;
        } catch(Exception e) {
            SdkCore.getInstance().reportError(this.getClass(), e);
        }
        return "";
    }


    /**
     * Execute the task
     *
     * @param initParams Initialization parameters for customer preferences.
     */
    public final synchronized Future<SdkConfig2> submit(JSONObject initParams) {
        // Because submit is synchronized, concurrent first calls still create only one executor.
        if (executor == null)
            executor = Executors.newSingleThreadExecutor();

        // DeviceInfo.getSdkVersion() fills the task's osVersion parameter, and the platform comes
        // from ApiConfig.
        return executor.submit(new SessionInitTask(initParams,
                this.clientKey, this.appVersion, this.packageName,
                ApiConfig.getPlatform(), DeviceInfo.getDeviceId(), DeviceInfo.getModel(), DeviceInfo.getSdkVersion(),
                this.networkType, this.networkSubType, this.networkOperator, this.clientIp));
    }

    /**
     * Manually refresh device status properties
     */
    public final void refresh() {
        // Updates all four status fields from the app context; submits made before this call see
        // the old values.
        this.networkType = NetworkUtils.getNetworkType(this.context);
        this.networkSubType = NetworkUtils.getNetworkSubType(this.context);
        this.deviceInfo = NetworkUtils.getDeviceInfo(this.context);
        this.networkOperator = readNetworkOperator(this.context);
    }

}
