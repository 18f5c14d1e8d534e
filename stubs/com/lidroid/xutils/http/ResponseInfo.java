/* Stand-in for xUtils 2's ResponseInfo, which no registry serves: what a finished request yields. */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
