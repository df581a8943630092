// Stand-in for the NetEase UIKit (com.netease.nim.uikit): a source library that is not served.
package com.netease.nim.uikit.cache;

public class DataCacheManager {
    /**
     * The stand-in cloud keeps no friends, teams or profiles to cache after login.
     */
    public static void buildDataCacheAsync() {
    }
}
