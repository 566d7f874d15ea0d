/*
 * Wraps a user name as a serializable Principal whose identity is the name alone.
 */
package com.tencent.bugly.symtabtool.proguard;

import java.io.Serializable;
import java.security.Principal;

public final class UserPrincipal implements Principal, Serializable
{
    private final String username;

    public UserPrincipal(String username)
    {
        // Null is refused here, so equals and hashCode never see a null name.
        this.username = CommonUtils.notNull(username, "User name");
    }

    @Override
    public String getName()
    {
        return this.username;
    }

    @Override
    public boolean equals(Object o)
    {
        // Names are compared case-sensitively; a Principal of any other class is never equal.
        return this == o || (o instanceof UserPrincipal && this.username.equals(((UserPrincipal) o).username));
    }

    @Override
    public int hashCode()
    {
        return this.username.hashCode();
    }

    @Override
    public String toString()
    {
        return "[principal: " + this.username + "]";
    }
}
