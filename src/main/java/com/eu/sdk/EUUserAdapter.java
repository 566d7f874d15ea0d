/*
 * Subclasses must answer isSupportMethod; login and exit stay empty until a subclass overrides
 * them.
 */
package com.eu.sdk;

/**
 * Base of the user plug-in: a method a channel does not support does nothing.
 */
public abstract class EUUserAdapter {

    public abstract boolean isSupportMethod(String methodName);

    public void login() {
    }

    public void exit() {
    }
}
