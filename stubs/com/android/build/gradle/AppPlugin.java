// Stand-in for the Android Gradle plugin's application plug-in: `android.applicationVariants`.
package com.android.build.gradle;

import org.gradle.api.Project;

public class AppPlugin extends AndroidBasePlugin {

    @Override
    protected BaseExtension createExtension(Project project) {
        return project.getExtensions().create("android", AppExtension.class, project);
    }
}
