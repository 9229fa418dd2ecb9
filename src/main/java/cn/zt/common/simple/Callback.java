package cn.zt.common.simple;

/**
 * Hands one value back to the caller.
 */
public interface Callback<T> {
    /**
     * A single method, so it can be given as a lambda.
     */
    void callback(T t);
}
