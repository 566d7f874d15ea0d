// Stand-in for the Android Gradle plugin's `android` extension: defaultConfig.versionName and
// sourceSets.main.manifest.srcFile.
package com.android.build.gradle;

import java.io.File;

import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.NamedDomainObjectSet;
import org.gradle.api.Project;

public abstract class BaseExtension {

    /** The variants the build script declares. */
    final NamedDomainObjectContainer<Variant> declaredVariants;
    /** The variants handed on to other plug-ins once the project is evaluated. */
    final NamedDomainObjectSet<Variant> variants;
    private final DefaultConfig defaultConfig = new DefaultConfig();
    private final NamedDomainObjectContainer<SourceSet> sourceSets;

    protected BaseExtension(final Project project) {
        declaredVariants = project.container(Variant.class,
                name -> project.getObjects().newInstance(Variant.class, name));
        variants = project.getObjects().namedDomainObjectSet(Variant.class);
        sourceSets = project.container(SourceSet.class, name -> new SourceSet(project, name));
        sourceSets.create("main");
    }

    public DefaultConfig getDefaultConfig() {
        return defaultConfig;
    }

    public NamedDomainObjectContainer<SourceSet> getSourceSets() {
        return sourceSets;
    }

    public static class DefaultConfig {
        private String versionName;

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }
    }

    public static class SourceSet {
        private final String name;
        private final Manifest manifest;

        SourceSet(Project project, String name) {
            this.name = name;
            this.manifest = new Manifest(project.file("src/" + name + "/AndroidManifest.xml"));
        }

        public String getName() {
            return name;
        }

        public Manifest getManifest() {
            return manifest;
        }
    }

    public static class Manifest {
        private final File srcFile;

        Manifest(File srcFile) {
            this.srcFile = srcFile;
        }

        public File getSrcFile() {
            return srcFile;
        }
    }
}
