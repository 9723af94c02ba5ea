/*
 * Caches authorization entries per package and checks codes and signatures against them. putEntry
 * resets, refreshes and stores an entry. verifyEntry later accepts a code only for an unexpired
 * entry whose stored values match both the given code and a code freshly computed for the key. The
 * platform signature of the "android" package is looked up lazily and shared by both signature
 * checks.
 */
package com.oplus.shield.authcode;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import cache.AuthCacheEntry;
import utils.CodeHasher;
import utils.PackageSignatureUtil;
import config.CacheConfig;

public class AuthCache {
    public final Context context;
    /**
     * When the cache holds more than CacheConfig.MAX_SIZE entries, the least recently accessed
     * ones are evicted. Reads through getEntry and verifyEntry count as accesses.
     */
    public final LruCache<String, AuthCacheEntry> entryCache = new LruCache<>(CacheConfig.MAX_SIZE);
    /**
     * Stays null until the first signature check. If the lookup returns empty, it is fetched again
     * on the next check.
     */
    public String platformSignature;

    public AuthCache(Context context) {
        this.context = context;
    }

    public AuthCacheEntry getEntry(String key) {
        return this.entryCache.get(key);
    }

    public boolean verifyEntry(String key, String code) {
        // Computed before the lookup, even when the entry turns out to be missing. The call
        // succeeds only when the entry exists and has not expired, getKey equals the supplied
        // code, and getCode equals this computed value.
        String codeComputeCode = CodeHasher.computeCode(this.context, key);
        AuthCacheEntry entry = this.entryCache.get(key);
        if (entry == null || entry.isExpired()) {
            return false;
        }
        if (!TextUtils.equals(code, entry.getKey())) {
            return false;
        }
        return TextUtils.equals(codeComputeCode, entry.getCode());
    }

    public boolean isPlatformSignatureValid() {
        if (TextUtils.isEmpty(this.platformSignature)) {
            this.platformSignature = PackageSignatureUtil.getPackageSignature(this.context, "android");
        }
        return TextUtils.equals(this.platformSignature,
                "72:8E:6B:5E:6D:3F:AA:00:E2:DE:12:CC:46:4D:02:7B:FF:E2:DD:87:32:99:67:F7:20:28:F2:FD:13:C1:22:E9");
    }

    public boolean matchesPlatformSignature(String signature) {
        if (TextUtils.isEmpty(this.platformSignature)) {
            this.platformSignature = PackageSignatureUtil.getPackageSignature(this.context, "android");
        }
        return TextUtils.equals(this.platformSignature, signature);
    }

    public void putEntry(String packageName, AuthCacheEntry entry, String signature) {
        // The caller's entry object is changed in place before it is stored, and it replaces any
        // earlier entry under the same package name.
        entry.reset();
        entry.touch();
        entry.setSignature(signature);
        this.entryCache.put(packageName, entry);
    }
}
