package com.tencent.bugly.gradle;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the plug-in in Gradle on the example project in examples/bugly (app + lib). */
public class BuglyPluginTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Project app;
    private Project lib;

    /** Copies examples/bugly and evaluates its build scripts as Gradle would. */
    private void loadExample() throws IOException {
        Path root = tmp.getRoot().toPath();
        Path src = Paths.get("examples/bugly");
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = root.resolve(src.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to); else Files.copy(f, to);
            }
        }
        Project rootProject = ProjectBuilder.builder().withProjectDir(root.toFile()).withName("example").build();
        lib = ProjectBuilder.builder().withParent(rootProject).withName("lib").withProjectDir(root.resolve("lib").toFile()).build();
        app = ProjectBuilder.builder().withParent(rootProject).withName("app").withProjectDir(root.resolve("app").toFile()).build();
        lib.apply(Collections.singletonMap("from", "build.gradle"));
        app.apply(Collections.singletonMap("from", "build.gradle"));
    }

    private static Set<String> dependencyNames(Task task) {
        return task.getTaskDependencies().getDependencies(task).stream().map(Task::getName).collect(Collectors.toSet());
    }

    @Test
    public void applyCreatesUploadTasksForNonDebugVariants() throws IOException {
        loadExample();
        assertNotNull(app.getExtensions().findByName("bugly"));
        Task release = app.getTasks().getByName("buglyUploadSymbolRelease");
        assertEquals("bugly", release.getGroup());
        assertEquals(Collections.singleton("assembleRelease"), dependencyNames(release));
        assertNull(app.getTasks().findByName("buglyUploadSymbolDebug"));
        // the library module gets its task through libraryVariants
        assertNotNull(lib.getTasks().findByName("buglyUploadSymbolRelease"));
        assertNull(lib.getTasks().findByName("buglyUploadSymbolDebug"));

        Project plain = ProjectBuilder.builder().withProjectDir(tmp.newFolder("plain")).build();
        plain.getPluginManager().apply("bugly");
        assertNotNull(plain.getExtensions().findByName("bugly"));
        assertTrue(plain.getTasks().matching(t -> t.getName().startsWith("bugly")).isEmpty());
    }
}
