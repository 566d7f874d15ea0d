/*
 * Principal made of a user name and a domain, plus a separate name used for display. getName and
 * toString return that name, while equals and hashCode use only the user name and domain, so two
 * principals that differ only in name are equal and hash alike.
 */
package com.tencent.bugly.symtabtool.proguard;

import java.io.Serializable;
import java.security.Principal;

public final class DomainUserPrincipal implements Serializable, Principal
{
    private String username;
    private String domain;
    private String name;

    public String getDomain()
    {
        return this.domain;
    }

    public String getUserName()
    {
        return this.username;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if ((o instanceof DomainUserPrincipal)) {
            DomainUserPrincipal that = (DomainUserPrincipal) o;
            return (this.username == null ? that.username == null : this.username.equals(that.username)) && (this.domain == null ? that.domain == null : this.domain.equals(that.domain));
        }
        return false;
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public int hashCode()
    {
        int hash = 17;
        // Null fields count as 0; e.g. with both fields null the result is 37 * (37 * 17) = 23273.
        hash = 37 * hash + (this.username != null ? this.username.hashCode() : 0);
        hash = 37 * hash + (this.domain != null ? this.domain.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString()
    {
        return this.name;
    }
}
