/*
 * Checks two things under Robolectric: BuildInfo reports the build's version name and an SDK
 * version read through the application, and ConfigFileLoader.loadFile rejects null, empty, absent,
 * directory and undecodable paths. The TemporaryFolder rule gives each test a fresh directory, so
 * the config file exists only after the test writes it.
 */
package cn.alletia.nga.shell.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.alletia.nga.BuildConfig;
import cn.alletia.nga.shell.core.util.ConfigFileLoader;

@RunWith(RobolectricTestRunner.class)
public class BuildInfoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void versionsComeFromBuildConfigAndTheSdkAsset() {
        assertEquals(BuildConfig.VERSION_NAME, BuildInfo.getVersionName());
        // The SDK version is read through the application context, so it needs the Robolectric
        // application rather than a plain JVM.
        assertEquals("1.0.0", BuildInfo.getSdkVersion(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void configFilesThatAreMissingOrDoNotDecryptDoNotLoad() throws Exception {
        assertFalse(ConfigFileLoader.loadFile(null));
        assertFalse(ConfigFileLoader.loadFile(""));
        assertFalse(ConfigFileLoader.loadFile(new File(tmp.getRoot(), "NGLog.conf").getPath()));
        // A directory path exists but is not a file, and it is refused like an absent one.
        assertFalse(ConfigFileLoader.loadFile(tmp.getRoot().getPath()));

        File conf = tmp.newFile("NGLog.conf");
        Files.write(conf.toPath(), Arrays.asList("# comment", "c=TRACE"), StandardCharsets.UTF_8);
        // Even a readable key=value line with a comment is rejected, so plain text never loads.
        assertFalse(ConfigFileLoader.loadFile(conf.getPath()));
        // A single encoded-looking line is rejected as well.
        Files.write(conf.toPath(), Arrays.asList("QUJDREVGR0g="), StandardCharsets.UTF_8);
        assertFalse(ConfigFileLoader.loadFile(conf.getPath()));
        // After every failed load the config map is still null, so no failed attempt leaves a map
        // behind.
        assertNull(ConfigFileLoader.getConfigMap());
    }
}
