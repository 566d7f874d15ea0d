/*
 * Pay plug-in: answers support by method name, pays one order and returns an extension string.
 */
package com.eu.sdk;

/**
 * The pay plug-in.
 */
public interface IPay {

    boolean isSupportMethod(String methodName);

    void pay(PayParams params);

    String getExtension();
}
