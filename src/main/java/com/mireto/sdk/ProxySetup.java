package com.mireto.sdk;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.util.List;
import java.util.Map;

/** Builds the SDK's proxy selector, with the local CProxy as its proxy, and installs it as the default. */
public final class ProxySetup {
    private final SdkCore sdk;
    private final SessionTaskRunner networkState;
    private final int port;
    private final int listMode;
    private final Map<String, List<String>> hostRules;
    private final List<String> mobileBlacklist;
    private final List<String> wifiBlacklist;

    public ProxySetup(SdkCore sdk, SessionTaskRunner networkState, int port, int listMode,
                      Map<String, List<String>> hostRules, List<String> mobileBlacklist, List<String> wifiBlacklist) {
        this.sdk = sdk;
        this.networkState = networkState;
        this.port = port;
        this.listMode = listMode;
        this.hostRules = hostRules;
        this.mobileBlacklist = mobileBlacklist;
        this.wifiBlacklist = wifiBlacklist;
    }

    public CloudflareProxySelector build() {
        CloudflareProxySelector selector = new CloudflareProxySelector(sdk, networkState, listMode, hostRules, mobileBlacklist, wifiBlacklist);
        selector.setProxy(createProxy(port));
        ProxySelector.setDefault(selector);
        return selector;
    }

    /** An HTTP proxy at 127.0.0.1:port; none for a port that is not one. */
    public static Proxy createProxy(int port) {
        return port <= 0 ? null : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
    }
}
