// Stand-in for the Android Gradle plugin's library extension: the build script declares its
// variants in `libraryVariants { release { ... } }`.
package com.android.build.gradle;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.Project;

public class LibraryExtension extends BaseExtension {

    private final NamedDomainObjectContainer<Variant> libraryVariants;

    @Inject
    public LibraryExtension(Project project) {
        super(project);
        libraryVariants = project.container(Variant.class,
                name -> project.getObjects().newInstance(Variant.class, name));
    }

    public NamedDomainObjectContainer<Variant> getLibraryVariants() {
        return libraryVariants;
    }

    public void libraryVariants(Action<? super NamedDomainObjectContainer<Variant>> action) {
        action.execute(libraryVariants);
    }
}
