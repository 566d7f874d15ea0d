// Stand-in for the Android Gradle plugin's application extension: the build script declares its
// variants in `applicationVariants { release { ... } }`, handed on after evaluation.
package com.android.build.gradle;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.NamedDomainObjectSet;
import org.gradle.api.Project;

public class AppExtension extends BaseExtension {

    @Inject
    public AppExtension(Project project) {
        super(project);
    }

    public NamedDomainObjectSet<Variant> getApplicationVariants() {
        return variants;
    }

    public void applicationVariants(Action<? super NamedDomainObjectContainer<Variant>> action) {
        action.execute(declaredVariants);
    }
}
