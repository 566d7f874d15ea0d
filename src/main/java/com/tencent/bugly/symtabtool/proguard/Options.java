package com.tencent.bugly.symtabtool.proguard;

// Named only by Authorizer's signature.
public interface Options
{
}
