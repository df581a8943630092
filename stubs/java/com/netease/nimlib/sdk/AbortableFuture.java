// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): the real SDK needs NetEase's cloud.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
}
