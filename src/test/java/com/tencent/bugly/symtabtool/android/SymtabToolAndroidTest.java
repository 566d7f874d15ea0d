/*
 * Builds the demo SO with gcc and drives SymtabToolAndroid.main as the plug-in would. Its zip
 * output is checked against nm and strip results, and its uuid against the readelf build ID or an
 * MD5 of .text. buildSo, run, recorder and extract are static so the other test classes reuse
 * them. The tool reports through static state (extracted, symtabFileName) and the static ErrorLog
 * printer, so each test installs a recorder in setUp and removes it in tearDown.
 */
package com.tencent.bugly.symtabtool.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.bugly.gradle.Logger;
import com.tencent.bugly.symtabtool.common.utils.ErrorLog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The symbol tool run as the plug-in and a user run it, on SO files built here with gcc. */
public class SymtabToolAndroidTest {

    // f gets an inline DWARF name, the longer names .debug_str offsets; helper_function is static.
    static final String DEMO_C = "static int helper_function(int x) { return x * 3 + 1; }\n"
            + "int f(int a) { return a + 1; }\n"
            + "int demo_add(int a, int b) { return helper_function(a) + b; }\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Lines ErrorLog printed during the current test, each prefixed with its level.
     */
    final List<String> log = new ArrayList<>();

    /** A printer that keeps the lines ErrorLog prints, "LEVEL text". */
    public static Logger.LogPrinter recorder(List<String> lines) {
        return new Logger.LogPrinter() {
            public void printDebug(String str) { lines.add("DEBUG " + str); }
            public void printInfo(String str) { lines.add("INFO " + str); }
            public void printWarn(String str) { lines.add("WARN " + str); }
            public void printError(String str) { lines.add("ERROR " + str); }
        };
    }

    @Before
    public void setUp() {
        // The printer is static, so each test routes it into its own list.
        ErrorLog.setPrinter(recorder(log));
    }

    @After
    public void tearDown() {
        // Without this, later tests in the same JVM would keep writing into this instance's list.
        ErrorLog.setPrinter(null);
    }

    public static String run(String... command) throws Exception {
        // Merging stderr lets one read drain the process, and puts compiler errors into the
        // failure message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit fails with the command line and its full output as the message.
        assertEquals(String.join(" ", command) + "\n" + output, 0, process.waitFor());
        return output;
    }

    /** gcc -shared -fPIC [options] -o dir/name demo.c */
    public static File buildSo(File dir, String name, String... options) throws Exception {
        File source = new File(dir, "demo.c");
        // demo.c is always rewritten, so builds in one directory share the same source.
        Files.writeString(source.toPath(), DEMO_C);
        File so = new File(dir, name);
        List<String> command = new ArrayList<>(List.of("gcc", "-shared", "-fPIC"));
        // Options come before -o, so extra sources passed among them (second.c, an .s file) are
        // compiled together with demo.c.
        command.addAll(Arrays.asList(options));
        command.addAll(List.of("-o", so.getPath(), source.getPath()));
        run(command.toArray(new String[0]));
        return so;
    }

    /** Runs the tool as the plug-in does and reads its results as the plug-in does (Groovy properties). */
    public static File extract(String... args) {
        SymtabToolAndroid.main(args);
        // extracted must be TRUE before symtabFileName is read as the output path.
        assertEquals(Boolean.TRUE, InvokerHelper.getProperty(SymtabToolAndroid.class, "extracted"));
        return new File((String) InvokerHelper.getProperty(SymtabToolAndroid.class, "symtabFileName"));
    }

    /** name -> address of the "address size name" lines of the zip's one symbol file. */
    static Map<String, Long> symbols(File zip) throws Exception {
        Map<String, Long> symbols = new HashMap<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            // Exactly one entry is expected, and nextElement then reads it.
            assertEquals(1, zipFile.size());
            String text = new String(zipFile.getInputStream(zipFile.entries().nextElement()).readAllBytes(),
                    StandardCharsets.UTF_8);
            for (String line : text.split("\n")) {
                String[] fields = line.split(" ");
                // Lines starting with # are headers; the others are "address size name" with a hex
                // address.
                if (!line.startsWith("#")) {
                    // parseUnsignedLong accepts addresses with the top bit set.
                    symbols.put(fields[2], Long.parseUnsignedLong(fields[0], 16));
                }
            }
        }
        return symbols;
    }

    /** name -> address of the functions nm lists. */
    static Map<String, Long> nm(File so) throws Exception {
        Map<String, Long> symbols = new HashMap<>();
        // --defined-only drops undefined imports, which nm prints without an address.
        for (String line : run("nm", "--defined-only", so.getPath()).split("\n")) {
            String[] fields = line.trim().split(" ");
            // T and t are global and local text symbols; requiring three fields skips blank or
            // other lines.
            if (fields.length == 3 && "Tt".contains(fields[1])) {
                symbols.put(fields[2], Long.parseUnsignedLong(fields[0], 16));
            }
        }
        return symbols;
    }

    @Test
    public void extractsFunctionsIntoZipInOutputDir() throws Exception {
        File so = buildSo(tmp.getRoot(), "libdemo.so", "-gdwarf-4");
        File out = new File(tmp.getRoot(), "out");

        File zip = extract("-i", so.getPath(), "-o", out.getPath());

        // Both sides are made absolute, so a relative or absolute result compares alike.
        assertEquals(out.getAbsoluteFile(), zip.getAbsoluteFile().getParentFile());
        assertTrue(zip.getName(), zip.getName().startsWith("libdemo.") && zip.getName().endsWith(".zip"));
        Map<String, Long> expected = nm(so);
        Map<String, Long> actual = symbols(zip);
        // helper_function is static, so finding it shows that the full .symtab is read and not
        // only the exports.
        for (String name : List.of("demo_add", "f", "helper_function")) {
            assertNotNull(name, actual.get(name));
            assertEquals(name, expected.get(name), actual.get(name));
        }
    }

    @Test
    public void strippedSoGivesExportedFunctionsAndDwarfAddsTheRest() throws Exception {
        File so = buildSo(tmp.getRoot(), "libdemo.so", "-gdwarf-4");
        Map<String, Long> expected = nm(so);
        File stripped = new File(tmp.getRoot(), "libstripped.so");
        // strip drops .symtab and the debug sections but keeps .dynsym, which lists only exported
        // functions.
        run("strip", "-o", stripped.getPath(), so.getPath());

        // Beside the SO when there is no -o.
        File zip = extract("-i", stripped.getPath());
        assertEquals(tmp.getRoot().getAbsoluteFile(), zip.getAbsoluteFile().getParentFile());
        Map<String, Long> exported = symbols(zip);
        assertEquals(expected.get("demo_add"), exported.get("demo_add"));
        assertEquals(expected.get("f"), exported.get("f"));
        // The static helper has no dynamic symbol and no DWARF is left, so it must be absent.
        assertFalse(exported.containsKey("helper_function"));

        // No .symtab, but the DWARF sections kept: the static function comes from DWARF.
        File debug = new File(tmp.getRoot(), "libdebug.so");
        // --strip-all removes .symtab, while the three kept sections are all the DWARF reader
        // needs.
        run("strip", "--strip-all", "--keep-section=.debug_info", "--keep-section=.debug_abbrev",
                "--keep-section=.debug_str", "-o", debug.getPath(), so.getPath());
        Map<String, Long> withDwarf = symbols(extract("-i", debug.getPath(), "-o", tmp.getRoot().getPath()));
        // helper_function can only come from DWARF here, and must match the address nm gave for
        // the unstripped SO.
        assertEquals(expected.get("helper_function"), withDwarf.get("helper_function"));
        assertEquals(expected.get("demo_add"), withDwarf.get("demo_add"));
    }

    @Test
    public void missingAndNonElfInputFailCleanly() throws Exception {
        File notElf = tmp.newFile("libnot.so");
        // Source text under an .so name: the file exists but is not ELF.
        Files.writeString(notElf.toPath(), DEMO_C);
        for (File input : List.of(new File(tmp.getRoot(), "libmissing.so"), notElf)) {
            // Cleared per input, so each check sees only that run's lines.
            log.clear();
            SymtabToolAndroid.main(new String[] {"-i", input.getPath(), "-o", tmp.getRoot().getPath()});
            assertFalse(SymtabToolAndroid.extracted);
            assertNull(SymtabToolAndroid.symtabFileName);
            assertTrue(log.toString(), log.stream().anyMatch(l -> l.startsWith("ERROR") && l.contains(input.getPath())));
            assertNull(SymtabToolAndroid.getSoFileUuid(input.getPath()));
        }
        // Output went to the temp root, so a listing that holds only the input shows no zip or
        // partial file was left.
        assertEquals(List.of("libnot.so"), Arrays.asList(tmp.getRoot().list()));
    }

    @Test
    public void uuidIsBuildIdElseDigestOfText() throws Exception {
        File so = buildSo(tmp.getRoot(), "libdemo.so", "-gdwarf-4");
        // readelf -n prints the build-id note as lower-case hex, the form the tool must return.
        Matcher buildId = Pattern.compile("Build ID: ([0-9a-f]+)").matcher(run("readelf", "-n", so.getPath()));
        assertTrue(buildId.find());
        assertEquals(buildId.group(1), SymtabToolAndroid.getSoFileUuid(so.getPath()));

        File noId = buildSo(tmp.getRoot(), "libnoid.so", "-Wl,--build-id=none");
        File text = new File(tmp.getRoot(), "text.bin");
        // objcopy dumps the raw .text bytes; their MD5 in lower-case hex is the expected uuid when
        // there is no build-id note.
        run("objcopy", "-O", "binary", "--only-section=.text", noId.getPath(), text.getPath());
        String digest = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(text.toPath())));
        assertEquals(digest, SymtabToolAndroid.getSoFileUuid(noId.getPath()));
    }
}
