// Stand-in for the Android Gradle plugin's library extension: the build script declares its
// variants in `libraryVariants { release { ... } }`, handed on after evaluation.
package com.android.build.gradle;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.NamedDomainObjectSet;
import org.gradle.api.Project;

public class LibraryExtension extends BaseExtension {

    @Inject
    public LibraryExtension(Project project) {
        super(project);
    }

    public NamedDomainObjectSet<Variant> getLibraryVariants() {
        return variants;
    }

    public void libraryVariants(Action<? super NamedDomainObjectContainer<Variant>> action) {
        action.execute(declaredVariants);
    }
}
