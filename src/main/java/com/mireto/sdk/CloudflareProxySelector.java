/*
 * Decides, for each request URI, whether the default Java proxy selector sends it through the
 * configured proxy or connects directly. select runs a chain of global checks (SDK state, enabled
 * and foreground flags, a proxy being set) and then hands host and path to shouldUseProxy.
 * shouldUseProxy applies, in order, the always-proxy whitelist, the blacklist for the current
 * network type, third-party hosts, and glob-based domain rules read according to the list mode.
 * The rules are set by the constructor or reconfigure and can be extended while running: the
 * static blacklistHost finds the installed selector and adds a host through updateBlacklist.
 */
package com.mireto.sdk;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Proxy selector that routes matching requests through the CPX proxy
 * and all other requests directly.
 */
@SuppressWarnings("unchecked")
public class CloudflareProxySelector extends ProxySelector {

	public SdkConfig2.ThirdPartyRequestSettings thirdPartyWhitelist = null;
	private SdkCore sdk;
	private SessionTaskRunner networkState;
	private static final String TAG = CloudflareProxySelector.class.getSimpleName();

	public static class BlacklistScope {
		public static final int GENERAL = 1, MOBILE = 2, WIFI = 3;
		private final static int[] modes = new int[]{GENERAL, MOBILE, WIFI};

		public static int[] values() {
			return modes.clone();
		}
	}

	/**
	 * Volatile so that select, which is not synchronized, sees changes from setEnabled on other
	 * threads; foreground below is volatile for the same reason.
	 */
	private volatile boolean enabled = false;

	/**
	 * The list mode decides how domainRules are read: in BLACKLIST a match sends the request
	 * direct, in WHITELIST only a match is proxied, and in NONE they are ignored.
	 */
	private int mode;
	/**
	 * Maps each host glob to its path globs; an empty path list means every path on that host
	 * matches.
	 */
	private Map<Pattern, List<Pattern>> domainRules = new HashMap<>();
	private List<Pattern> mobileBlacklist = new ArrayList<>();
	private List<Pattern> wifiBlacklist = new ArrayList<>();
	private List<Pattern> whitelist = new ArrayList<>();
	// hosts blacklisted during this session
	public HashSet<String> blacklistedHosts = new HashSet<>();
	// hosts of the configured rules
	public HashSet<String> configuredHosts = new HashSet<>();
	private volatile boolean foreground = true;

	private List<Proxy> cpxProxies = new ArrayList<>();
	private List<Proxy> directProxies = new ArrayList<>();

	public CloudflareProxySelector(SdkCore sdk,
								   SessionTaskRunner networkState,
								   int mode,
								   Map<String, List<String>> rules,
								   List<String> mobileBlackList,
								   List<String> wifiBlackList)
	{
		// Null arguments are replaced by empty collections, so a selector built with nulls has no
		// rules and no blacklists.
		if (rules == null) {
			rules = new HashMap<>();
		}
		if (mobileBlackList == null) {
			mobileBlackList = new ArrayList<>();
		}
		if (wifiBlackList == null) {
			wifiBlackList = new ArrayList<>();
		}
		this.sdk = sdk;
		this.networkState = networkState;
		this.mode = mode;
		// In NONE mode no domain rules are compiled; shouldUseProxy skips domainRules in that mode
		// anyway.
		if (this.mode != SdkConfig2.ListMode.NONE) {
			for (Map.Entry<String, List<String>> rule : rules.entrySet()) {
				List<Pattern> ignorePaths = new ArrayList<>();
				for (int i = 0; i < rule.getValue().size(); i++) {
					ignorePaths.add(CloudflareProxySelector.globToPattern(rule.getValue().get(i)));
				}
				domainRules.put(CloudflareProxySelector.globToPattern(rule.getKey()), ignorePaths);
			}
		}
		// The raw rule host strings are recorded whatever the mode, including NONE.
		this.configuredHosts.addAll(rules.keySet());
		for (String host : mobileBlackList) {
			this.mobileBlacklist.add(globToPattern(host));
		}
		for (String host : wifiBlackList) {
			this.wifiBlacklist.add(globToPattern(host));
		}
		// The one shared direct result: each direct decision in select returns this same list
		// instance.
		this.directProxies.add(Proxy.NO_PROXY);
	}

	/** Adds a host to the blacklist of the installed proxy selector **/
	public static void blacklistHost(String host, int blacklistScope) {
		// Does nothing unless the installed default selector is an instance of this class.
		ProxySelector selectorProxy = ProxySelector.getDefault();
		if (selectorProxy != null && selectorProxy instanceof CloudflareProxySelector) {
			((CloudflareProxySelector) selectorProxy).updateBlacklist(host, blacklistScope);
		}
	}

	/**
	 * Pattern does not override equals, so duplicates are found by comparing regex source strings.
	 */
	private static void addPatternIfAbsent(List<Pattern> patternList, Pattern pattern) {
		String patternStr = pattern.toString();
		for (Pattern existingPattern : patternList) {
			if (existingPattern.toString().equals(patternStr)) {
				return;
			}
		}
		patternList.add(pattern);
	}

	/**
	 * Keys are matched by regex source, since two Patterns compiled from the same glob are not
	 * equal. With add true, a missing domain gets an empty path list (all paths); with add false,
	 * an existing entry is removed; otherwise nothing changes.
	 */
	private static void updateDomainRules(Map<Pattern, List<Pattern>> rules, Pattern domain, boolean add) {
		String domainStr = domain.toString();
		for (Pattern loopedDomain : rules.keySet()) {
			if (loopedDomain.toString().equals(domainStr)) {
				if (!add) {
					rules.remove(loopedDomain);
				}
				return;
			}
		}
		if (add) {
			rules.put(domain, new ArrayList<Pattern>());
		}
	}

	public static boolean isCloudflareHost(String host) {
		return host.toLowerCase().contains("cloudflarebolt.com") ||
				host.toLowerCase().contains("cloudflarebolt.net");
	}

	/**
	 * Lowercases the glob and anchors it at both ends, so "*.example.com" becomes a regex that
	 * matches "api.example.com" but not "example.com", because '*' needs at least one character.
	 * Callers lowercase the host before matching.
	 */
	private static Pattern globToPattern(String glob) {
		StringBuilder regex = new StringBuilder();
		regex.append("^");
		for (char part : glob.toLowerCase().toCharArray()) {
			if (part == '*') {
				regex.append("[a-zA-Z0-9-_\\.\\/]+");
			} else if (part == '/') {
				regex.append("\\/");
			} else if (part == '.') {
				regex.append("\\.");
			} else {
				regex.append(part);
			}
		}
		regex.append("$");
		return Pattern.compile(regex.toString());
	}

	/**
	 * Adds a host to the blacklist of the given scope
	 */
	private synchronized void updateBlacklist(String host, int scope) {
		// Recorded in every case, even when the scope matches no case of the switch below and
		// nothing else changes.
		this.blacklistedHosts.add(host);
		if (this.thirdPartyWhitelist != null &&
				this.thirdPartyWhitelist.thirdPartyHosts.contains(host)) {
			this.thirdPartyWhitelist.thirdPartyHosts.remove(host);
		}
		Pattern p = globToPattern(host);
		// GENERAL scope acts on domainRules according to the mode: adding a rule in NONE or
		// BLACKLIST (switching NONE to BLACKLIST so the rule takes effect), removing it in
		// WHITELIST; either way the host then goes direct, unless one of the earlier checks in
		// shouldUseProxy applies.
		switch(scope) {
			case BlacklistScope.GENERAL:
				switch (this.mode) {
					case SdkConfig2.ListMode.NONE: {
						updateDomainRules(this.domainRules, p, true);
						this.mode = SdkConfig2.ListMode.BLACKLIST;
						break;
					}
					case SdkConfig2.ListMode.BLACKLIST:{
						updateDomainRules(this.domainRules, p, true);
						break;
					}
					// In WHITELIST mode, removing the host's rule stops it from matching, so the
					// final check in shouldUseProxy sends it direct.
					case SdkConfig2.ListMode.WHITELIST: {
						updateDomainRules(this.domainRules, p, false);
						break;
					}
				}
				break;
			case BlacklistScope.MOBILE: {
				addPatternIfAbsent(this.mobileBlacklist, p);
				break;
			}
			case BlacklistScope.WIFI: {
				addPatternIfAbsent(this.wifiBlacklist, p);
				break;
			}
		}
	}

	/** Reconfigure proxy selector with new blacklists */
	public final synchronized void reconfigure(int mode,
												  Map<String, List<String>> rules,
												  List<String> mobileBlackList,
												  List<String> wifiBlackList)
	{
		// Everything is built into new collections first and swapped in at the end, so an
		// exception while building leaves the old configuration in place. Unlike the constructor,
		// the lists must be non-null, and so must rules unless mode is NONE.
		HashMap<Pattern, List<Pattern>> newDomainRules = new HashMap<>();
		ArrayList<Pattern> newMobileBlacklist = new ArrayList<>();
		ArrayList<Pattern> newWifiBlacklist = new ArrayList<>();

		if (mode != SdkConfig2.ListMode.NONE) {
			for (Map.Entry<String, List<String>> rule : rules.entrySet()) {
				List<Pattern> ignorePaths = new ArrayList<>();
				for (int i = 0; i < rule.getValue().size(); i++) {
					ignorePaths.add(CloudflareProxySelector.globToPattern(rule.getValue().get(i)));
				}
				newDomainRules.put(CloudflareProxySelector.globToPattern(rule.getKey()), ignorePaths);
			}
		}
		for (String host : mobileBlackList) {
			newMobileBlacklist.add(globToPattern(host));
		}
		for (String host : wifiBlackList) {
			newWifiBlacklist.add(globToPattern(host));
		}
		// Hosts added at runtime through updateBlacklist are dropped here, because the lists are
		// replaced, not merged.
		this.mode = mode;
		this.domainRules = newDomainRules;
		this.mobileBlacklist = newMobileBlacklist;
		this.wifiBlacklist = newWifiBlacklist;
	}

	/** Sets the CPX proxy; null removes it */
	public final void setProxy(Proxy proxy) {
		// At most one proxy is held; hasProxy and select read this list.
		this.cpxProxies.clear();
		if (proxy != null) {
			this.cpxProxies.add(proxy);
		}
	}

	/** Set the hosts that are always proxied */
	public final void setWhitelist(List<String> whitelist) {
		this.whitelist.clear();
		HashSet<String> addedWhitelistHosts = new HashSet<>();
		// Duplicates are skipped by raw string before compiling, so "A.com" and "a.com" still
		// yield two identical patterns.
		for (String host : whitelist) {
			if (!addedWhitelistHosts.contains(host)) {
				this.whitelist.add(globToPattern(host));
				addedWhitelistHosts.add(host);
			}
		}
	}

	/** Turn proxying on or off */
	public final synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** In the background requests go direct; routing resumes in the foreground */
	public final void setForeground(boolean foreground) {
		this.foreground = foreground;
	}

	public final boolean hasProxy() {
		return this.cpxProxies.size() > 0;
	}

	/**
	 * Whether to use proxy for given request
	 * @param host request host name
	 * @param path request path
	 * @return true if proxy should be used, false if direct connection should be used
	 */
	public final synchronized boolean shouldUseProxy(String host, String path) {
		// The whitelist is checked first, so a whitelisted host is proxied even if it is also
		// blacklisted or the mode would send it direct.
		for (Pattern p : this.whitelist) {
			if (p.matcher(host.toLowerCase()).matches()) {
				return true;
			}
		}

		// Any network type other than WIFI uses the mobile blacklist.
		List<Pattern> blackList = this.mobileBlacklist;
		if (this.networkState.networkType == NetworkUtils.NetworkType.WIFI) {
			blackList = this.wifiBlacklist;
		}
		for (Pattern p : blackList) {
			if (p.matcher(host.toLowerCase()).matches()) {
				return false;
			}
		}

		boolean matchFound = false;
		// Only in WHITELIST mode do third-party hosts and the edge proxy host count as a match
		// without consulting domainRules.
		boolean thirdPartyUrl = this.mode == SdkConfig2.ListMode.WHITELIST &&
				this.thirdPartyWhitelist != null &&
				(this.thirdPartyWhitelist.thirdPartyHosts.contains(host) ||
				 this.thirdPartyWhitelist.edgeProxyHost.equalsIgnoreCase(host));
		if (thirdPartyUrl) {
			matchFound = true;
			// accelerated third-party hosts must be accepted by the accelerator
			if (this.thirdPartyWhitelist.thirdPartyHosts.contains(host) &&
				SdkCore.getInstance().isAccelerated() &&
				!SdkCore.getInstance().sslAccelerator.shouldTerminate(host))
			{
				return false;
			}
		}

		if (!matchFound && this.mode != SdkConfig2.ListMode.NONE) {
			outerloop:
			for (Pattern k : this.domainRules.keySet()) {
				if (k.matcher(host.toLowerCase()).matches()) {
					// with path patterns, only a matching path counts as a match
					if (this.domainRules.get(k).size() > 0) {
						for (Pattern path_k : this.domainRules.get(k)) {
							if (path_k.matcher(path).matches()) {
								matchFound = true;
								break outerloop;
							}
						}
						// No path pattern matched; this ends the search over host keys with
						// matchFound still false.
						break;
					}
					matchFound = true;
					break;
				}
			}
		}

		// BLACKLIST proxies only without a match, WHITELIST only with one, and NONE always
		// proxies, because matchFound can only be set in the other two modes.
		return (this.mode != SdkConfig2.ListMode.BLACKLIST || !matchFound) &&
				(this.mode != SdkConfig2.ListMode.WHITELIST || matchFound);
	}

	/**
	 * Check if proxy is configured for given URL
	 * @param url in question
	 * @return true if an HTTP proxy is configured for the URL, otherwise false
	 */
	public final boolean isHttpProxied(URL url) {
		try {
			List<Proxy> activeProxies = this.select(url.toURI());
			// A direct decision yields Proxy.NO_PROXY, whose type is DIRECT, so the result is
			// false.
			return activeProxies.size() > 0 && activeProxies.get(0).type() == Proxy.Type.HTTP;
		} catch (URISyntaxException e) {
			return false;
		}
	}

	@Override
	public void connectFailed(URI uri, SocketAddress address, IOException ioe) {}

	@Override
	public List<Proxy> select(URI uri) {
		// Each check below returns the direct list, so the configured proxy is used only when all
		// of them pass.
		try {
			if (uri == null) {
				return this.directProxies;
			}
			if (!this.sdk.initialized) {
				return this.directProxies;
			}
			if (!this.sdk.isAccelerated() && this.sdk.bypassMode) {
				return this.directProxies;
			}
			String urlString = uri.toString();
			String host = uri.getHost();
			String path = uri.getPath();
			if (urlString == null) {
				return this.directProxies;
			}
			// In the background every request goes direct, even when proxying is enabled.
			if (!this.enabled || !this.foreground) {
				return this.directProxies;
			}
			if (!this.hasProxy()) {
				return this.directProxies;
			}
			// Hosts matched by isCloudflareHost always go direct.
			if (CloudflareProxySelector.isCloudflareHost(host)) {
				return this.directProxies;
			}
			if (!this.shouldUseProxy(host, path)) {
				return this.directProxies;
			}

			return this.cpxProxies;
		} catch (Exception e) {
			// Any routing error is logged and reported, and the request still goes out directly
			// instead of failing.
			Logger.warn(TAG, "Error routing request", e);
			SdkCore.getInstance().reportError(this.getClass(), e);
			return this.directProxies;
		}
	}
}
