// Stand-in for the Android Gradle plugin's application extension: the build script declares its
// variants in `applicationVariants { release { ... } }`.
package com.android.build.gradle;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.Project;

public class AppExtension extends BaseExtension {

    private final NamedDomainObjectContainer<Variant> applicationVariants;

    @Inject
    public AppExtension(Project project) {
        super(project);
        applicationVariants = project.container(Variant.class,
                name -> project.getObjects().newInstance(Variant.class, name));
    }

    public NamedDomainObjectContainer<Variant> getApplicationVariants() {
        return applicationVariants;
    }

    public void applicationVariants(Action<? super NamedDomainObjectContainer<Variant>> action) {
        action.execute(applicationVariants);
    }
}
