// Stand-in for the Android Gradle plugin's library plug-in: `android.libraryVariants`.
package com.android.build.gradle;

import org.gradle.api.Project;

public class LibraryPlugin extends AndroidBasePlugin {

    @Override
    protected BaseExtension createExtension(Project project) {
        return project.getExtensions().create("android", LibraryExtension.class, project);
    }
}
