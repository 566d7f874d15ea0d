// Stand-in for the Android Gradle plugin's application and library variants: name, flavor,
// version name, application id and ProGuard mapping file. Made by Gradle's ObjectFactory, so each
// has `ext`.
package com.android.build.gradle;

import java.io.File;

import javax.inject.Inject;

public class Variant {

    private final String name;
    private String flavorName = "";
    private String versionName;
    private String applicationId;
    private File mappingFile;

    @Inject
    public Variant(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getFlavorName() {
        return flavorName;
    }

    public void setFlavorName(String flavorName) {
        this.flavorName = flavorName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public File getMappingFile() {
        return mappingFile;
    }

    public void setMappingFile(File mappingFile) {
        this.mappingFile = mappingFile;
    }
}
