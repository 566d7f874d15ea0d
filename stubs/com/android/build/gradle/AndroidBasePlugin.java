// Stand-in for the Android Gradle plugin (com.android.application / com.android.library): only
// what the Bugly plug-in reads. It adds the `android` extension, the `compile` configuration and
// the assemble and assemble<Variant> tasks; the build script declares the variants itself.
package com.android.build.gradle;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.plugins.BasePlugin;

/**
 * Variants come only from the build script's declarations, unlike the Android Gradle plugin, which
 * derives them from build types and product flavors.
 */
abstract class AndroidBasePlugin implements Plugin<Project> {

    /** Creates the `android` extension. */
    protected abstract BaseExtension createExtension(Project project);

    @Override
    public void apply(final Project project) {
        project.getPluginManager().apply(BasePlugin.class);
        project.getConfigurations().maybeCreate("compile");
        final Task assemble = project.getTasks().getByName("assemble");
        final BaseExtension android = createExtension(project);
        // As the real plug-in does, the declared variants are handed on after the project is
        // evaluated, each with its assemble task made before later plug-ins see the variant.
        project.afterEvaluate(p -> android.declaredVariants.all(variant -> {
            assemble.dependsOn(project.getTasks().create(
                    "assemble" + Character.toUpperCase(variant.getName().charAt(0)) + variant.getName().substring(1)));
            android.variants.add(variant);
        }));
    }
}
