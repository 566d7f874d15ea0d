/*
 * Credentials combining a DomainUserPrincipal, a workstation name and a password; the user name
 * and domain are read through the principal. equals and hashCode use the principal, compared by
 * user name and domain, and the workstation, leaving the password out, and toString shows only the
 * principal and workstation.
 */
package com.tencent.bugly.symtabtool.proguard;

import java.io.Serializable;
import java.security.Principal;

public final class WorkstationCredentials implements Credentials, Serializable
{
    private DomainUserPrincipal principal;
    private String workstation;
    private String password;

    @Override
    public Principal getUserPrincipal()
    {
        return this.principal;
    }

    @Override
    public String getPassword()
    {
        return password;
    }

    public String getUserName()
    {
        // Throws NullPointerException when principal is null; getDomain behaves the same way.
        return this.principal.getUserName();
    }

    public String getDomain()
    {
        return this.principal.getDomain();
    }

    public String getWorkstation()
    {
        return this.workstation;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if ((o instanceof WorkstationCredentials)) {
            WorkstationCredentials that = (WorkstationCredentials) o;
            return (this.principal == null ? that.principal == null : this.principal.equals(that.principal)) && (this.workstation == null ? that.workstation == null : this.workstation.equals(that.workstation));
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        int hash = 17;
        hash = 37 * hash + (this.principal != null ? this.principal.hashCode() : 0);
        hash = 37 * hash + (this.workstation != null ? this.workstation.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString()
    {
        // Output looks like "[principal: NAME][workstation: HOST]", where the principal part is
        // its display name from toString and a null field prints as "null".
        StringBuilder buffer = new StringBuilder();
        buffer.append("[principal: ");
        buffer.append(this.principal);
        buffer.append("][workstation: ");
        buffer.append(this.workstation);
        buffer.append("]");
        return buffer.toString();
    }
}
