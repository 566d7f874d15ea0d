/*
 * Holds configuration values: several string identifiers and an output directory, which start
 * null, plus switches for execute, upload, mapping upload and symbol upload, which start true, and
 * a debug flag, which starts false. It implements GroovyObject, so dynamic property reads, writes
 * and method calls go through a MetaClass. That MetaClass is stored per instance and fetched again
 * whenever it is null.
 */
package com.tencent.bugly.gradle;

import groovy.lang.GroovyObject;
import groovy.lang.MetaClass;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;

public class BuglyPluginExtension implements GroovyObject {
    /**
     * Shared by every instance of exactly this class and filled on first need.
     */
    private static ClassInfo $staticClassInfo;
    private String appId;
    private String appKey;
    private String appPackage;
    private String appVersion;
    private String appChannel;
    private String outputDir;
    /**
     * Boxed, so callers may set these to null; no setter checks the value.
     */
    private Boolean execute;
    private Boolean upload;
    private Boolean uploadMapping;
    private Boolean uploadSymbol;
    /**
     * Primitive, so it can never be null and reads false unless set.
     */
    private boolean debug;
    private transient MetaClass metaClass;

    public BuglyPluginExtension() {
        appId = null;
        appKey = null;
        appPackage = null;
        appVersion = null;
        appChannel = null;
        outputDir = null;
        execute = true;
        upload = true;
        uploadMapping = true;
        uploadSymbol = true;
        debug = false;
        // The meta class is assigned last, once all fields hold their defaults.
        metaClass = $getStaticMetaClass();
    }

    // Subclasses get their own meta class; this class caches its class info.
    protected MetaClass $getStaticMetaClass() {
        // Uses an exact class comparison, so any subclass instance takes the initMetaClass path
        // and never touches the cached class info.
        if (getClass() != BuglyPluginExtension.class) {
            return ScriptBytecodeAdapter.initMetaClass(this);
        }
        ClassInfo info = $staticClassInfo;
        if (info == null) {
            info = ClassInfo.getClassInfo(getClass());
            $staticClassInfo = info;
        }
        return info.getMetaClass();
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public Boolean getExecute() {
        return execute;
    }

    public void setExecute(Boolean execute) {
        this.execute = execute;
    }

    public Boolean getUpload() {
        return upload;
    }

    public void setUpload(Boolean upload) {
        this.upload = upload;
    }

    public Boolean getUploadMapping() {
        return uploadMapping;
    }

    public void setUploadMapping(Boolean uploadMapping) {
        this.uploadMapping = uploadMapping;
    }

    public Boolean getUploadSymbol() {
        return uploadSymbol;
    }

    public void setUploadSymbol(Boolean uploadSymbol) {
        this.uploadSymbol = uploadSymbol;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    /**
     * Both getDebug and isDebug read the same field, so either accessor name finds it.
     */
    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public MetaClass getMetaClass() {
        // A null field, such as after setMetaClass(null), is rebuilt from $getStaticMetaClass and
        // stored again.
        MetaClass metaClass = this.metaClass;
        if (metaClass != null) {
            return metaClass;
        }
        return this.metaClass = $getStaticMetaClass();
    }

    public void setMetaClass(MetaClass metaClass) {
        this.metaClass = metaClass;
    }

    public Object getProperty(String name) {
        // A name such as "appId" is resolved by the meta class, normally to the matching getter.
        return getMetaClass().getProperty(this, name);
    }

    public void setProperty(String name, Object value) {
        getMetaClass().setProperty(this, name, value);
    }

    public Object invokeMethod(String name, Object args) {
        // Method calls made by name are sent to the meta class as well, which looks the method up
        // on this object.
        return getMetaClass().invokeMethod(this, name, args);
    }
}
