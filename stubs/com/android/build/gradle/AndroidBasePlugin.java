// Stand-in for the Android Gradle plugin (com.android.application / com.android.library): only
// what the Bugly plug-in reads. It adds the `android` extension, the `compile` configuration and
// the assemble and assemble<Variant> tasks; the build script declares the variants itself.
package com.android.build.gradle;

import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.plugins.BasePlugin;

abstract class AndroidBasePlugin implements Plugin<Project> {

    /** Creates the `android` extension and returns its variant container. */
    protected abstract NamedDomainObjectContainer<Variant> createExtension(Project project);

    @Override
    public void apply(final Project project) {
        project.getPluginManager().apply(BasePlugin.class);
        project.getConfigurations().maybeCreate("compile");
        final Task assemble = project.getTasks().getByName("assemble");
        // Each declared variant gets its assemble task before later plug-ins see the variant.
        createExtension(project).all(variant -> assemble.dependsOn(project.getTasks().create(
                "assemble" + Character.toUpperCase(variant.getName().charAt(0)) + variant.getName().substring(1))));
    }
}
