/*
 * Credentials parsed from one "user:password" string: the text before the first colon becomes a
 * UserPrincipal and the rest becomes the password. Equality, hash and toString depend only on the
 * principal, so the password never affects comparison or output.
 */
package com.tencent.bugly.symtabtool.proguard;

import java.io.Serializable;
import java.security.Principal;

public final class UsernamePasswordCredentials implements Credentials, Serializable
{
    private final String password;
    private final UserPrincipal userPrincipal;

    public UsernamePasswordCredentials(String usernamePassword)
    {
        CommonUtils.notNull(usernamePassword, "Username:password string");
        // Splits at the first colon only, e.g. "user:a:b" gives the password "a:b", "user:" gives
        // an empty password, and no colon at all leaves the password null.
        int atColon = usernamePassword.indexOf(':');
        if (atColon >= 0) {
            this.userPrincipal = new UserPrincipal(usernamePassword.substring(0, atColon));
            this.password = usernamePassword.substring(atColon + 1);
        }
        else {
            this.userPrincipal = new UserPrincipal(usernamePassword);
            this.password = null;
        }
    }

    @Override
    public Principal getUserPrincipal()
    {
        return this.userPrincipal;
    }

    @Override
    public String getPassword()
    {
        return this.password;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }

        if ((o instanceof UsernamePasswordCredentials)) {
            UsernamePasswordCredentials that = (UsernamePasswordCredentials) o;
            return this.userPrincipal == null ? that.userPrincipal == null : this.userPrincipal.equals(that.userPrincipal);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // The constructor always sets userPrincipal, so this cannot hit a null.
        return this.userPrincipal.hashCode();
    }

    @Override
    public String toString()
    {
        return this.userPrincipal.toString();
    }
}
