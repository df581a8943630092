// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): the real SDK needs NetEase's cloud.
package com.netease.nimlib.sdk;

/**
 * The stand-in answers at once: setCallback calls the callback before it returns.
 */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
