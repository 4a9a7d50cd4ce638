// Replacement of the nE2 controller's client library: a one-argument callback.
package com.renvotro.ifnetclient.utils;

@FunctionalInterface
public interface Action1Param<T> {
    void invoke(T arg);
}
