/*
 * A user principal paired with the password that goes with it.
 */
package com.tencent.bugly.symtabtool.proguard;

import java.security.Principal;

public interface Credentials
{
    Principal getUserPrincipal();

    String getPassword();
}
