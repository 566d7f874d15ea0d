/*
 * Contract for request security: authenticate builds a Response or throws AuthenticationException,
 * and isAuthorized gives a yes/no answer.
 */
package com.tencent.bugly.symtabtool.proguard;

public abstract interface Authorizer
{
    public abstract Response authenticate(Request request, Session session, Options options)
        throws AuthenticationException;

    public abstract boolean isAuthorized(Request request, Session session);
}
