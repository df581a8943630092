/*
 * Wraps one callback payload in a public, untyped field for the receiver.
 */
package com.example.mainlibrary.utils.net;

/**
 * 回调传递的数据：datas 是解析好的 JsonBaseBean
 */
public class TransmitData {
    public Object datas;

    public TransmitData(Object datas) {
        this.datas = datas;
    }
}
