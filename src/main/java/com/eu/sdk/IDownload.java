/*
 * Download plug-in contract: three download overloads, each taking fewer details than the last,
 * all with silent and force flags, plus a support query by method name.
 */
package com.eu.sdk;

/**
 * The download plug-in.
 */
public interface IDownload {

    void download(String packageName, String name, String url, String version, String md5, boolean slience, boolean force);

    void download(String packageName, String name, String url, String md5, boolean slience, boolean force);

    void download(String url, boolean slience, boolean force);

    boolean isSupportMethod(String methodName);
}
