package cn.alletia.nga;

/**
 * The build constants an Android build would generate for this package; BuildInfo reads
 * VERSION_NAME. Kept equal to the manifest's versionName.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "1.0.0";
}
