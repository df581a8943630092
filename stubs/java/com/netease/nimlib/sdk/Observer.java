// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): the real SDK needs NetEase's cloud.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
