/*
 * Applies the bugly Gradle plug-in to a copy of examples/bugly built with ProjectBuilder. Real
 * shared objects are compiled with gcc into the ndkBuild intermediates, and uploads are pointed at
 * a local SymbolUploadServer through a system property. The buglyUploadSymbol tasks' actions are
 * then run directly. Tests check what reached the server, the log lines captured through Logger's
 * printer, and the BuglySymtabLog and BuglyUploadLog files under app/bugly. setUp and tearDown
 * reset the static printers, debug mode and upload URL, since these outlive a single test in the
 * JVM.
 */
package com.tencent.bugly.gradle;

import static org.junit.Assert.*;

import com.android.build.gradle.AppExtension;
import com.tencent.bugly.server.SymbolUploadServer;
import com.tencent.bugly.symtabtool.android.SymtabToolAndroid;
import com.tencent.bugly.symtabtool.common.upload.SymtabFileUploader;
import com.tencent.bugly.symtabtool.common.utils.ErrorLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.api.plugins.ExtensionAware;
import org.gradle.api.plugins.ExtraPropertiesExtension;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the plug-in in Gradle on the example project examples/bugly (an app module with a `compile`
 * dependency on a library module), its SOs built with gcc, uploading to the stand-in server.
 */
public class BuglyPluginTest {

    /**
     * Relative to a module's project directory. loadExample writes the app's copy, and some tests
     * rewrite it to change its content between runs.
     */
    private static final String MAPPING = "build/outputs/mapping/release/mapping.txt";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private SymbolUploadServer server;
    private Project app;
    private Project lib;
    private BuglyPluginExtension bugly;

    @Before
    public void setUp() {
        // Each level gets a one-letter prefix, so tests can look for exact lines such as "E App ID
        // ..." or filter debug lines by "D ".
        Logger.setPrinter(new Logger.LogPrinter() {
            public void printDebug(String s) { log.add("D " + s); }
            public void printInfo(String s) { log.add("I " + s); }
            public void printWarn(String s) { log.add("W " + s); }
            public void printError(String s) { log.add("E " + s); }
        });
        SymtabToolAndroid.setDebugMode(false);
    }

    @After
    public void tearDown() {
        // The upload URL is a JVM-wide system property, so it is cleared before the server stops
        // to keep the next test from using a stale address.
        System.clearProperty(SymtabFileUploader.UPLOAD_URL_PROPERTY);
        if (server != null) server.stop();
        Logger.setPrinter(null);
        ErrorLog.setPrinter(null);
        SymtabToolAndroid.setDebugMode(false);
    }

    private void loadExample() throws Exception {
        loadExample("");
    }

    /**
     * Copies examples/bugly, appends appScript to the app's build script, evaluates the build
     * scripts as Gradle would (with the after-evaluation hooks) and builds its SOs.
     */
    private void loadExample(String appScript) throws Exception {
        Path root = tmp.newFolder().toPath();
        Path src = Paths.get("examples/bugly");
        try (Stream<Path> files = Files.walk(src)) {
            // Files.walk visits a directory before its contents, so each directory is created
            // before files are copied into it.
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = root.resolve(src.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to); else Files.copy(f, to);
            }
        }
        Project rootProject = ProjectBuilder.builder().withProjectDir(root.toFile()).withName("example").build();
        lib = ProjectBuilder.builder().withParent(rootProject).withName("lib").withProjectDir(root.resolve("lib").toFile()).build();
        app = ProjectBuilder.builder().withParent(rootProject).withName("app").withProjectDir(root.resolve("app").toFile()).build();
        // appScript is appended after the shipped script, so it runs after the android block, as
        // "bugly { debug = true }" does in the debug test.
        Files.write(root.resolve("app/build.gradle"), ("\n" + appScript + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        for (Project project : Arrays.asList(lib, app)) {
            // ProjectBuilder does not evaluate the projects itself. The script is applied and the
            // after-evaluate hooks are fired by hand, library first, as Gradle would after
            // evaluating each module.
            project.apply(Collections.singletonMap("from", "build.gradle"));
            ((ProjectInternal) project).getProjectEvaluationBroadcaster().afterEvaluate(project, project.getState());
        }
        bugly = (BuglyPluginExtension) app.getExtensions().getByName("bugly");
        // Each module gets one SO with its own function, so the symbol log can show liblib.so and
        // libapp.so separately.
        buildSo(lib, "release", "int lib_add(int a, int b) { return a + b; }");
        buildSo(app, "release", "int app_mul(int a, int b) { return a * b; }");
        // Only the app gets a mapping file here; the library test writes its own before running
        // the library task.
        write(new File(app.getProjectDir(), MAPPING), "com.example.Demo -> a.a:\n");
    }

    private File buildSo(Project project, String variantDir, String code) throws Exception {
        // The SO lands at build/intermediates/ndkBuild/<variantDir>/obj/local/abi/lib<name>.so. A
        // variantDir of "free/release" therefore puts a flavored SO beside the plain one.
        File so = new File(project.getBuildDir(), "intermediates/ndkBuild/" + variantDir + "/obj/local/"
                + "abi/lib" + project.getName() + ".so");
        File c = new File(tmp.getRoot(), project.getName() + ".c");
        write(c, code + "\n");
        so.getParentFile().mkdirs();
        // -gdwarf-4 gives the SO debug info to extract, and inheritIO shows gcc's messages in the
        // test output. A non-zero exit fails the test.
        Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-gdwarf-4", "-o", so.getPath(), c.getPath())
                .inheritIO().start();
        assertEquals(0, gcc.waitFor());
        return so;
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void startServer(String appId, String appKey) throws IOException {
        server = SymbolUploadServer.start(0, appId, appKey);
        // The uploader reads its target from this property, so every task in the test sends to
        // this server.
        System.setProperty(SymtabFileUploader.UPLOAD_URL_PROPERTY, server.getUrl());
    }

    private void runRelease() {
        run(app, "buglyUploadSymbolRelease");
    }

    /** Runs the task's actions as Gradle runs them. */
    private void run(Project project, String taskName) {
        Task task = project.getTasks().getByName(taskName);
        // Only the task's own actions run, without dependencies such as assembleRelease, so no
        // real Android build is needed.
        for (Action<? super Task> action : task.getActions()) {
            action.execute(task);
        }
    }

    /** The fileName fields of the uploads the server holds, in order, symbol zips without their ABI. */
    private List<String> uploaded() {
        // Worked example: "liblib.arm64-v8a.zip" loses ".arm64-v8a" and becomes "liblib.zip".
        // "store-mapping.txt" does not end in .zip and stays as it is.
        return server.getUploads().stream().map(u -> u.fields.get("fileName").replaceAll("\\.[^.]+\\.zip$", ".zip"))
                .collect(Collectors.toList());
    }

    private String bugly(String name) throws IOException {
        File file = new File(app.getProjectDir(), "bugly/" + name);
        // A missing log file reads as "", so tests can assert that nothing was written.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static Set<String> dependencyNames(Task task) {
        return task.getTaskDependencies().getDependencies(task).stream().map(Task::getName).collect(Collectors.toSet());
    }

    @Test
    public void applyCreatesUploadTasksForNonDebugVariants() throws Exception {
        loadExample();
        Task release = app.getTasks().getByName("buglyUploadSymbolRelease");
        assertEquals("bugly", release.getGroup());
        // The release task depends only on assembleRelease, and the debug variant gets no task at
        // all.
        assertEquals(Collections.singleton("assembleRelease"), dependencyNames(release));
        assertNull(app.getTasks().findByName("buglyUploadSymbolDebug"));
        // the library module gets its task through libraryVariants
        assertEquals(Collections.singleton("assembleRelease"),
                dependencyNames(lib.getTasks().getByName("buglyUploadSymbolRelease")));
        assertNull(lib.getTasks().findByName("buglyUploadSymbolDebug"));

        // A project with no android setup gets the bugly extension when the plug-in is applied,
        // but no bugly tasks.
        Project plain = ProjectBuilder.builder().withProjectDir(tmp.newFolder("plain")).build();
        plain.getPluginManager().apply("bugly");
        assertTrue(plain.getExtensions().findByName("bugly") instanceof BuglyPluginExtension);
        assertTrue(plain.getTasks().matching(t -> t.getName().startsWith("bugly")).isEmpty());
    }

    @Test
    public void releaseTaskUploadsMappingAndBothSymbolFilesOnce() throws Exception {
        loadExample();
        startServer("demo-app-id", "demo-app-key");
        runRelease();

        // The mapping file is uploaded first, prefixed with its channel, followed by the library's
        // SO and then the app's.
        assertEquals(Arrays.asList("store-mapping.txt", "liblib.zip", "libapp.zip"), uploaded());
        SymbolUploadServer.Upload mapping = server.getUploads().get(0);
        assertEquals("1", mapping.fields.get("symbolType"));
        assertEquals("demo-app-id", mapping.query.get("app_id"));
        assertEquals("demo-app-key", mapping.query.get("app_key"));
        assertEquals("com.example.demo", mapping.fields.get("bundleId"));
        assertEquals("1.0", mapping.fields.get("productVersion")); // from the manifest
        assertEquals("store", mapping.fields.get("channel")); // the variant's ext wins over bugly.appChannel
        assertEquals("com.example.Demo -> a.a:\n", new String(mapping.file, StandardCharsets.UTF_8));
        for (SymbolUploadServer.Upload symbols : server.getUploads().subList(1, 3)) {
            assertEquals("3", symbols.fields.get("symbolType"));
            assertEquals("com.example.demo", symbols.fields.get("bundleId"));
            assertEquals("1.0", symbols.fields.get("productVersion"));
        }
        String symtabLog = bugly("BuglySymtabLog.txt");
        assertTrue(symtabLog, symtabLog.contains("liblib.so") && symtabLog.contains("libapp.so"));
        String uploadLog = bugly("BuglyUploadLog.txt");
        assertTrue(uploadLog, uploadLog.contains("mapping.txt") && uploadLog.contains("appChannel=store"));

        // Only the second run's log lines are counted below.
        log.clear();
        runRelease();
        assertEquals(3, server.getUploads().size());
        // The second run uploads nothing: each of the three files is reported as uploaded before,
        // and neither log file changes.
        assertEquals(3, log.stream().filter(l -> l.contains("had been uploaded before")).count());
        assertEquals(symtabLog, bugly("BuglySymtabLog.txt"));
        assertEquals(uploadLog, bugly("BuglyUploadLog.txt"));
    }

    @Test
    public void executeFalseDoesNothing() throws Exception {
        loadExample();
        startServer("demo-app-id", "demo-app-key");
        bugly.setExecute(false);
        runRelease();
        assertTrue(server.getUploads().isEmpty());
        // With execute false, the task does not even create the bugly directory.
        assertFalse(new File(app.getProjectDir(), "bugly").exists());
    }

    @Test
    public void uploadFalseOnlyExtracts() throws Exception {
        loadExample();
        startServer("demo-app-id", "demo-app-key");
        bugly.setUpload(false);
        runRelease();
        assertTrue(server.getUploads().isEmpty());
        assertEquals("", bugly("BuglyUploadLog.txt"));
        // With upload off, the two SOs are still extracted into zips, but there is no upload log.
        assertEquals(2, new File(app.getProjectDir(), "bugly").list((dir, name) -> name.endsWith(".zip")).length);
        assertTrue(bugly("BuglySymtabLog.txt").contains("libapp.so"));
    }

    @Test
    public void uploadSymbolAndUploadMappingSwitchTheirOwnFiles() throws Exception {
        loadExample();
        startServer("demo-app-id", "demo-app-key");
        bugly.setUploadSymbol(false);
        runRelease();
        assertEquals(Collections.singletonList("store-mapping.txt"), uploaded());

        bugly.setUploadSymbol(true);
        bugly.setUploadMapping(false);
        // The mapping content is changed so that an unchanged file cannot explain why it is
        // skipped. The server ends with the first run's mapping plus the two symbol zips: 1 + 2 =
        // 3.
        write(new File(app.getProjectDir(), MAPPING), "com.example.Demo -> a.b:\n");
        runRelease();
        assertEquals(3, server.getUploads().size());
        assertTrue(server.getUploads().subList(1, 3).stream().allMatch(u -> "3".equals(u.fields.get("symbolType"))));
    }

    @Test
    public void missingAppKeyStopsTheTask() throws Exception {
        loadExample();
        startServer("demo-app-id", "demo-app-key");
        bugly.setAppKey(null);
        runRelease();
        assertTrue(server.getUploads().isEmpty());
        // The key check stops the task before extraction, so no symbol log is written either.
        assertTrue(log.contains("E App ID or App key has not been set, please check your setting!"));
        assertEquals("", bugly("BuglySymtabLog.txt"));
    }

    @Test
    public void settingsPrecedence() throws Exception {
        loadExample();
        bugly.setUploadSymbol(false);
        startServer("demo-app-id", "demo-app-key");
        AppExtension android = (AppExtension) app.getExtensions().getByName("android");
        android.getDefaultConfig().setVersionName("1.2"); // over the manifest's
        bugly.setAppPackage("com.example.bugly"); // over the variant's applicationId
        runRelease();
        assertEquals("com.example.bugly", server.getUploads().get(0).fields.get("bundleId"));
        assertEquals("1.2", server.getUploads().get(0).fields.get("productVersion"));

        android.getApplicationVariants().getByName("release").setVersionName("1.3"); // over defaultConfig's
        runRelease();
        assertEquals("1.3", server.getUploads().get(1).fields.get("productVersion"));

        bugly.setAppVersion("2.0"); // over the variant's
        runRelease();
        assertEquals("2.0", server.getUploads().get(2).fields.get("productVersion"));

        // A new server expecting a different id and key shows that the variant's extra properties
        // reach the upload. Its upload list starts empty, so the first entry belongs to this run.
        server.stop();
        startServer("ext-id", "ext-key");
        ExtraPropertiesExtension ext = ((ExtensionAware) android.getApplicationVariants().getByName("release"))
                .getExtensions().getExtraProperties();
        ext.set("buglyAppId", "ext-id");
        ext.set("buglyAppKey", "ext-key");
        ext.set("buglyAppPackage", "com.example.ext");
        ext.set("buglyAppVersion", "3.0");
        // The variant's extra properties win over the bugly extension: "3.0" beats the "2.0" set
        // above, and "com.example.ext" beats "com.example.bugly".
        runRelease();
        SymbolUploadServer.Upload upload = server.getUploads().get(0);
        assertEquals("ext-id", upload.fields.get("app_id"));
        assertEquals("com.example.ext", upload.fields.get("bundleId"));
        assertEquals("3.0", upload.fields.get("productVersion"));
    }

    @Test
    public void debugSettingAfterTheAndroidBlockLogsDebugLinesAndRunsTheToolInDebugMode() throws Exception {
        loadExample("bugly { debug = true }");
        bugly.setUpload(false);
        runRelease();
        // ErrorLog's debug flag is read after the run: debug = true from the script turns it on.
        assertTrue(ErrorLog.isDebug());
        assertTrue(log.contains("D Init local infos."));

        // a module without debug, built next in the same JVM, prints no debug lines
        log.clear();
        // The second module loads in the same JVM right after the debug one, so any debug flag
        // left over from the first would show here.
        loadExample();
        bugly.setUpload(false);
        runRelease();
        assertTrue(log.toString(), log.stream().noneMatch(l -> l.startsWith("D ")));
    }

    @Test
    public void mappingFileWithoutChannelPackageOrVersionIsUploadedOnceUntilItChanges() throws Exception {
        loadExample();
        startServer("demo-app-id", "demo-app-key");
        // Both channel sources are cleared, so the mapping upload is named plain "mapping.txt".
        bugly.setAppChannel(null);
        AppExtension android = (AppExtension) app.getExtensions().getByName("android");
        ((ExtensionAware) android.getApplicationVariants().getByName("release")).getExtensions().getExtraProperties()
                .set("buglyAppChannel", null);
        runRelease();
        // The second run uploads nothing new, so only three entries are listed.
        runRelease();
        assertEquals(Arrays.asList("mapping.txt", "liblib.zip", "libapp.zip"), uploaded());
        write(new File(app.getProjectDir(), MAPPING), "com.example.Demo -> a.c:\n");
        // Changed content makes the mapping count as new, so it is uploaded a second time.
        runRelease();
        assertEquals(Arrays.asList("mapping.txt", "liblib.zip", "libapp.zip", "mapping.txt"), uploaded());

        // the library module's own task: no channel or package
        BuglyPluginExtension libBugly = (BuglyPluginExtension) lib.getExtensions().getByName("bugly");
        libBugly.setAppId("demo-app-id");
        libBugly.setAppKey("demo-app-key");
        libBugly.setAppVersion("1.0");
        write(new File(lib.getProjectDir(), MAPPING), "com.example.Lib -> b.a:\n");
        run(lib, "buglyUploadSymbolRelease");
        run(lib, "buglyUploadSymbolRelease");
        // Worked example: after the app's four uploads, the library's first run adds its mapping
        // and liblib.zip at positions 4 and 5, and its second run adds nothing. The library's
        // upload carries no bundleId.
        assertEquals(Arrays.asList("mapping.txt", "liblib.zip"), uploaded().subList(4, uploaded().size()));
        assertNull(server.getUploads().get(4).fields.get("bundleId"));
    }

    @Test
    public void rebuiltSoIsExtractedAndUploadedAgain() throws Exception {
        loadExample();
        startServer("demo-app-id", "demo-app-key");
        bugly.setUploadMapping(false);
        runRelease();
        // With mapping off, only the two symbol zips are uploaded.
        assertEquals(2, server.getUploads().size());

        // A changed function body makes a different libapp.so, so only that SO is extracted and
        // uploaded again.
        buildSo(app, "release", "int app_mul(int a, int b) { return a * b + 1; }");
        runRelease();
        assertEquals(3, server.getUploads().size());
        assertEquals("libapp.zip", uploaded().get(2));
    }

    @Test
    public void refusedUploadIsNotRecordedAndIsRetried() throws Exception {
        loadExample();
        startServer("demo-app-id", "demo-app-key");
        bugly.setUploadSymbol(false);
        server.setRefusing(true);
        runRelease();
        // The refusal is only logged as a warning and leaves the upload log empty, so the next run
        // does not treat the mapping as already uploaded.
        assertTrue(log.contains("W Failed to upload."));
        assertEquals("", bugly("BuglyUploadLog.txt"));

        server.setRefusing(false);
        runRelease();
        // The retried mapping shows up as the server's only accepted upload.
        assertEquals(Collections.singletonList("store-mapping.txt"), uploaded());
    }

    @Test
    public void flavoredVariantCollectsItsFlavorsFilesAndUsesTheFlavorAsChannel() throws Exception {
        loadExample();
        startServer("demo-app-id", "demo-app-key");
        ((AppExtension) app.getExtensions().getByName("android")).applicationVariants(
                variants -> variants.create("freeRelease", v -> v.setFlavorName("free")));
        bugly.setAppChannel(null);
        // The flavored mapping lives under build/outputs/mapping/free/release.
        write(new File(app.getProjectDir(), "build/outputs/mapping/free/release/mapping.txt"), "free\n");
        buildSo(app, "free/release", "int app_free(void) { return 1; }");
        run(app, "buglyUploadSymbolFreeRelease");
        // the mapping file is found by the flavor's name; the library has no free SO: its obj/ SO is taken
        assertEquals(Arrays.asList("free-mapping.txt", "liblib.zip", "libapp.zip"), uploaded());
        assertEquals("free\n", new String(server.getUploads().get(0).file, StandardCharsets.UTF_8));
        assertEquals("free", server.getUploads().get(0).fields.get("channel"));
        // The symbol log names the free/release obj path, so the flavored SO was the one
        // extracted.
        assertTrue(bugly("BuglySymtabLog.txt").contains("free/release/obj"));
    }

    // The file helpers: a plain file lists no files; an SO's zips are found by its name taken literally.
    @Test
    public void fileHelperListsNoFilesOfAPlainFileAndFindsAnSosZipsByItsLiteralName() throws Exception {
        File file = tmp.newFile("libc++_shared.so");
        // A plain file gives an empty list rather than null.
        assertEquals(Collections.emptyList(), FileHelper.getDirFileList(file));

        File zip = tmp.newFile("libc++_shared.arm64-v8a.zip");
        tmp.newFile("libc_shared.arm64-v8a.zip");
        // Read as a regular expression, "c++" would also match the single c in libc_shared. Only
        // the zip whose name starts with the SO's exact base name is returned.
        assertEquals(Collections.singletonList(zip), FileHelper.getRelativeSymtabZipFileName(file.getPath(), null));
    }
}
