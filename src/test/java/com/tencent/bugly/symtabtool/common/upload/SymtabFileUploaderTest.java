/*
 * Runs SymtabFileUploader.uploadSymtabFile against a local SymbolUploadServer whose URL is passed
 * through a system property. The tests check what reaches the server, what is rejected before any
 * request is made, and the retry after a refused upload. setUp starts the server, sets the
 * property and records ErrorLog output; tearDown undoes all three, since the property and printer
 * are JVM-wide. info builds a complete UploadInfo, which tests then break one field at a time.
 */
package com.tencent.bugly.symtabtool.common.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.bugly.server.SymbolUploadServer;
import com.tencent.bugly.symtabtool.android.SymtabToolAndroidTest;
import com.tencent.bugly.symtabtool.common.utils.ErrorLog;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Uploads against the stand-in server, pointed at by the bugly.upload.url setting. */
public class SymtabFileUploaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    final List<String> log = new ArrayList<>();
    SymbolUploadServer server;

    @Before
    public void setUp() throws Exception {
        // The same app id and key that info() sends, so only a field a test nulls can make
        // validation fail.
        server = SymbolUploadServer.start(0, "app-id", "app key");
        // Points the uploader at this server for every upload in the test.
        System.setProperty(SymtabFileUploader.UPLOAD_URL_PROPERTY, server.getUrl());
        ErrorLog.setPrinter(SymtabToolAndroidTest.recorder(log));
    }

    @After
    public void tearDown() {
        ErrorLog.setPrinter(null);
        // Cleared so later tests do not post to a stopped server.
        System.clearProperty(SymtabFileUploader.UPLOAD_URL_PROPERTY);
        server.stop();
    }

    SymtabFileUploader.UploadInfo info(File file, String symbolType) {
        SymtabFileUploader.UploadInfo info = new SymtabFileUploader.UploadInfo();
        info.appId = "app-id";
        info.appKey = "app key";
        info.appVersion = "1.0";
        info.appPackage = "cn.alletia.nga";
        info.file = file;
        info.fileName = file.getName();
        info.symbolType = symbolType;
        return info;
    }

    @Test
    public void uploadsSymbolZipAndMappingFile() throws Exception {
        File so = SymtabToolAndroidTest.buildSo(tmp.getRoot(), "libdemo.so", "-gdwarf-4");
        File zip = SymtabToolAndroidTest.extract("-i", so.getPath());
        File mapping = tmp.newFile("mapping.txt");
        Files.writeString(mapping.toPath(), "a.b.C -> a:\n");

        // The zip comes from a real extraction, so its bytes are an actual symbol file.
        assertTrue(SymtabFileUploader.uploadSymtabFile(info(zip, "3")));
        assertTrue(SymtabFileUploader.uploadSymtabFile(info(mapping, "1")));

        // Uploads are kept in request order: index 0 is the zip and index 1 is the mapping file.
        List<SymbolUploadServer.Upload> uploads = server.getUploads();
        assertEquals(2, uploads.size());
        assertArrayEquals(Files.readAllBytes(zip.toPath()), uploads.get(0).file);
        assertEquals("3", uploads.get(0).fields.get("symbolType"));
        assertEquals(zip.getName(), uploads.get(0).fields.get("fileName"));
        assertArrayEquals(Files.readAllBytes(mapping.toPath()), uploads.get(1).file);
        assertEquals("1", uploads.get(1).fields.get("symbolType"));
        assertEquals("1.0", uploads.get(1).fields.get("productVersion"));
        // The app key travels in the query string; the other values are form fields.
        assertEquals("app key", uploads.get(1).query.get("app_key"));
    }

    @Test
    public void incompleteInfoFailsWithItsWarningAndNoRequest() throws Exception {
        File mapping = tmp.newFile("mapping.txt");
        SymtabFileUploader.UploadInfo noId = info(mapping, "1");
        // Each info lacks exactly one field, so each warning traces back to it.
        noId.appId = null;
        SymtabFileUploader.UploadInfo noKey = info(mapping, "1");
        noKey.appKey = null;
        SymtabFileUploader.UploadInfo noVersion = info(mapping, "1");
        noVersion.appVersion = null;

        assertFalse(SymtabFileUploader.uploadSymtabFile(noId));
        assertFalse(SymtabFileUploader.uploadSymtabFile(noKey));
        assertFalse(SymtabFileUploader.uploadSymtabFile(noVersion));

        assertTrue(log.toString(), log.contains("WARN Uploading info is missing: APP ID"));
        assertTrue(log.toString(), log.contains("WARN Uploading info is missing: APP key"));
        assertTrue(log.toString(), log.contains("WARN Uploading info is missing: APP version"));
        // No "Uploading.." line means validation stopped all three before any request was made.
        assertFalse(log.toString(), log.contains("INFO Uploading.."));
    }

    @Test
    public void refusedUploadFailsAfterRetry() throws Exception {
        File mapping = tmp.newFile("mapping.txt");
        // From here on the server refuses every upload.
        server.setRefusing(true);

        assertFalse(SymtabFileUploader.uploadSymtabFile(info(mapping, "1")));

        // Two identical warnings, one for the first attempt and one for the retry, before the call
        // reports failure.
        assertEquals(log.toString(), 2, log.stream().filter("WARN ReponseCode from server is 1."::equals).count());
        // Refused uploads are not stored.
        assertTrue(server.getUploads().isEmpty());
    }
}
