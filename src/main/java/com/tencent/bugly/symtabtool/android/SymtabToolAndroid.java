/*
 * Turns the command line into an SO path, an optional output directory and a debug flag. extract
 * then opens the SO as ELF and merges its symbol-table and DWARF functions into one map sorted by
 * address. write prints that map as a text file, which is zipped and then deleted. Results are not
 * returned but left in the two static fields, which main clears first, so a caller reads them
 * after each run. ErrorLog carries every message, so setLogPrinter and setDebugMode must be called
 * before main for their settings to apply.
 */
package com.tencent.bugly.symtabtool.android;

import com.tencent.bugly.gradle.FileHelper;
import com.tencent.bugly.gradle.Logger;
import com.tencent.bugly.symtabtool.common.utils.ErrorLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The native-symbol tool: SymtabToolAndroid -i &lt;so file&gt; [-o &lt;output dir&gt;] [-d].
 *
 * It reads the function symbols of an Android SO (.symtab, else .dynsym) and the functions of its
 * DWARF debug info, writes them to a plain-text symbol file (one "address size name" line per
 * function, in hex) and zips that into the output directory, or beside the SO when there is none.
 */
public class SymtabToolAndroid {

    private static final String USAGE = "Usage: SymtabToolAndroid -i <so file> [-o <output dir>] [-d]";

    /** Whether the last run of main wrote a symbol file. */
    public static boolean extracted = false;

    /** The zip file of the last run of main, or null. */
    public static String symtabFileName = null;

    /**
     * Routes all tool output to the plug-in Logger's printer instead of the console printer
     * ErrorLog starts with.
     */
    public static void setLogPrinter() {
        ErrorLog.setPrinter(Logger.getPrinter());
    }

    public static void setDebugMode(boolean debug) {
        // The flag is static in ErrorLog and stays on for later runs; main only ever turns it on,
        // never off.
        ErrorLog.setDebug(debug);
    }

    /**
     * The SO's GNU build-id in hex, or the MD5 digest of its .text section when it has none; null,
     * after an error line, when the file can't be read as ELF.
     */
    public static String getSoFileUuid(String soPath) {
        ElfFile elf = null;
        try {
            elf = ElfFile.open(soPath);
            return elf.getUuid();
        } catch (IOException e) {
            ErrorLog.error("Failed to read SO file %s: %s", soPath, e.getMessage());
            return null;
        } finally {
            // Closed in finally so the file is released even when getUuid throws.
            if (elf != null) {
                elf.close();
            }
        }
    }

    // Never throws; the result is left in extracted and symtabFileName.
    public static void main(String[] args) {
        // Cleared first so a failed or rejected run never leaves the previous run's zip path
        // visible.
        extracted = false;
        symtabFileName = null;
        String soPath = null;
        String outputDir = null;
        for (int i = 0; i < args.length; i++) {
            // A flag at the end with no value fails the i + 1 check and falls to the
            // unknown-argument branch, e.g. args {"-o"} logs "Unknown argument: -o"; a repeated -i
            // or -o keeps the last value given.
            if ("-i".equals(args[i]) && i + 1 < args.length) {
                soPath = args[++i];
            } else if ("-o".equals(args[i]) && i + 1 < args.length) {
                outputDir = args[++i];
            } else if ("-d".equals(args[i])) {
                setDebugMode(true);
            } else {
                ErrorLog.error("Unknown argument: %s", args[i]);
                ErrorLog.error(USAGE);
                return;
            }
        }
        // The loop accepts -o and -d on their own, so a missing -i is caught only here.
        if (soPath == null) {
            ErrorLog.error(USAGE);
            return;
        }
        String zipPath = extract(soPath, outputDir);
        if (zipPath != null) {
            symtabFileName = zipPath;
            extracted = true;
        }
    }

    private static String extract(String soPath, String outputDir) {
        ErrorLog.info("Extracting symbols of %s", soPath);
        ElfFile elf = null;
        try {
            elf = ElfFile.open(soPath);
            // Symbol table entries first; a DWARF function fills in an address they don't have.
            Map<Long, ElfFile.Function> functions = new TreeMap<Long, ElfFile.Function>();
            List<ElfFile.Function> symbols = elf.readFunctions();
            List<ElfFile.Function> dwarf = elf.readDwarfFunctions();
            // TreeMap keeps keys sorted, so the file lists functions by ascending address;
            // putIfAbsent keeps the first function seen for an address, which is why the symbol
            // table is merged before DWARF.
            for (ElfFile.Function function : symbols) {
                putIfAbsent(functions, function);
            }
            for (ElfFile.Function function : dwarf) {
                putIfAbsent(functions, function);
            }
            ErrorLog.debug("Functions: %d from the symbol table, %d from DWARF, %d in all",
                    symbols.size(), dwarf.size(), functions.size());

            // getAbsoluteFile makes a bare name such as libdemo.so resolve to the working
            // directory; getParent on the relative File would give null.
            String dir = outputDir != null ? outputDir : new File(soPath).getAbsoluteFile().getParent();
            // isDirectory is checked first because mkdirs returns false for a directory that
            // already exists.
            if (!new File(dir).isDirectory() && !new File(dir).mkdirs()) {
                ErrorLog.error("Failed to create output directory: %s", dir);
                return null;
            }
            // libdemo.so gives libdemo.<arch>.symbol, zipped into libdemo.<arch>.zip.
            String symbolName = FileHelper.changeFileSuffix(FileHelper.getFileNameFromPath(soPath), elf.getArchName() + ".symbol");
            String symbolPath = FileHelper.changeFilePath(symbolName, dir);
            String zipPath = FileHelper.changeFilePath(FileHelper.changeFileSuffix(symbolName, "zip"), dir);
            // write returns false only when the file can't be opened; an IOException while writing
            // goes to the catch below.
            if (!write(symbolPath, elf, functions)) {
                return null;
            }
            boolean zipped = FileHelper.zipFile(symbolPath, zipPath);
            // The plain symbol file is deleted whether or not zipping worked, so only the zip is
            // ever left behind.
            new File(symbolPath).delete();
            if (!zipped) {
                ErrorLog.error("Failed to zip symbol file: %s", zipPath);
                return null;
            }
            ErrorLog.info("Symbol file: %s", zipPath);
            return zipPath;
        } catch (IOException e) {
            ErrorLog.error("Failed to read SO file %s: %s", soPath, e.getMessage());
            return null;
        } finally {
            if (elf != null) {
                elf.close();
            }
        }
    }

    /**
     * Only the first function for an address is stored; a later one at the same address, even with
     * a different name or size, is dropped.
     */
    private static void putIfAbsent(Map<Long, ElfFile.Function> functions, ElfFile.Function function) {
        if (!functions.containsKey(function.address)) {
            functions.put(function.address, function);
        }
    }

    private static boolean write(String path, ElfFile elf, Map<Long, ElfFile.Function> functions) throws IOException {
        BufferedWriter writer = FileHelper.openFileWriter(path);
        if (writer == null) {
            ErrorLog.error("Failed to write symbol file: %s", path);
            return false;
        }
        // Addresses are zero-padded to the ELF class width, sizes are not: on a 32-bit SO, address
        // 0x1234, size 0x20, name foo gives 00001234 20 foo; on a 64-bit one it gives
        // 0000000000001234 20 foo.
        String addressFormat = elf.is64 ? "%016x %x %s" : "%08x %x %s";
        try {
            // Four header lines start with # so they stand apart from the function lines; the
            // count is the merged total, after duplicate addresses were dropped.
            writer.write("# SO: " + FileHelper.getFileNameFromPath(elf.path));
            writer.newLine();
            writer.write("# Arch: " + elf.getArchName());
            writer.newLine();
            writer.write("# UUID: " + elf.getUuid());
            writer.newLine();
            writer.write("# Functions: " + functions.size());
            writer.newLine();
            for (ElfFile.Function function : functions.values()) {
                writer.write(String.format(addressFormat, function.address, function.size, function.name));
                writer.newLine();
            }
        } finally {
            // Closed in finally so the writer is released even when a write throws.
            FileHelper.closeFile(writer);
        }
        return true;
    }
}
