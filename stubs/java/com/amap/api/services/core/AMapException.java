// Stand-in for the AMap search SDK (its error codes): the real search asks AMap's web service, which can't be
// reached here. Only the code a search answers with on success.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
