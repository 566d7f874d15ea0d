/*
 * Static file utilities: rewriting paths and suffixes, opening UTF-8 readers and writers, creating
 * temp files, listing directories recursively, appending one file to another, memory-mapping a
 * region of a file, and packing and unpacking zip archives. Checked I/O failures are logged
 * through Logger and turned into a null or false return instead of being thrown. The only shared
 * mutable state is the static temp directory name, which setTempFileDirName must set before
 * createTempFile can use it. The class also implements GroovyObject, and a lazily resolved
 * MetaClass backs its dynamic invoke and property calls.
 */
package com.tencent.bugly.gradle;

import groovy.lang.GroovyObject;
import groovy.lang.MetaClass;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;

/**
 * All file operations are static, so an instance is needed only for the GroovyObject methods at
 * the end.
 */
public class FileHelper implements GroovyObject {
    /**
     * Buffer size used when appending one file to another.
     */
    private static final int MERGE_BUFFER_SIZE = 4096;
    
    /**
     * Read buffer size in bytes for each file that zipFiles copies into a zip entry.
     */
    private static final int ZIP_BUFFER = 2048;

    public static final String ZIP_FILE_SUFFIX = ".zip";

    /**
     * Target directory for createTempFile; null means the JVM's default temp directory. Because it
     * is static, one value set here applies to every later call.
     */
    private static String tempFileDirName = null;

    /**
     * Cached once by the first $getStaticMetaClass call on an exact FileHelper instance, and
     * reused by later instances.
     */
    private static ClassInfo $staticClassInfo;

    /**
     * Transient, so it is left out of Java serialization; getMetaClass resolves it again whenever
     * it is null.
     */
    private transient MetaClass metaClass;

    public FileHelper() {
        this.metaClass = this.$getStaticMetaClass();
    }

    /**
     * Moves the file name of {@code path} into the directory {@code newDir}.
     */
    public static String changeFilePath(String path, String newDir) {
        if (path == null || newDir == null) {
            return path;
        }
        String dirPath = newDir + "/";
        // lastIndexOf gives -1 when there is no slash, so nameStart becomes 0 and the whole path
        // is kept. For example, ("a/b/c.txt", "out") gives "out/c.txt", and ("c.txt", "out") also
        // gives "out/c.txt". Only '/' counts as a separator.
        int nameStart = path.lastIndexOf("/") + 1;
        if (nameStart < 0) {
            return newDir + path;
        }
        return dirPath + path.substring(nameStart);
    }

    /**
     * Replaces the extension of {@code fileName} with {@code suffix}.
     */
    public static String changeFileSuffix(String fileName, String suffix) {
        if (fileName == null || fileName.isEmpty()) {
            return fileName;
        }
        // The dot must be after index 0, so a leading dot does not start an extension. With suffix
        // "zip": "a.tar.gz" gives "a.tar.zip", "name" gives "name.zip", and ".hidden" gives
        // ".hidden.zip".
        String baseName = fileName.lastIndexOf(".") > 0 ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
        return baseName + ("." + suffix);
    }

    /**
     * Returns true only if the reader closed without error; null gives false.
     */
    public static boolean closeFile(BufferedReader bufferedReader) {
        if (bufferedReader == null) {
            return false;
        }
        try {
            bufferedReader.close();
            return true;
        }
        catch (IOException iOException) {
            InvokerHelper.invokeStaticMethod(Logger.class, "error", iOException);
            return false;
        }
    }

    public static boolean closeFile(BufferedWriter bufferedWriter) {
        if (bufferedWriter == null) {
            return false;
        }
        try {
            bufferedWriter.flush();
            bufferedWriter.close();
            return true;
        }
        catch (IOException iOException) {
            InvokerHelper.invokeStaticMethod(Logger.class, "error", iOException);
            return false;
        }
    }

    public static boolean closeFile(RandomAccessFile randomAccessFile) {
        if (randomAccessFile == null) {
            return false;
        }
        try {
            randomAccessFile.close();
            return true;
        }
        catch (IOException iOException) {
            InvokerHelper.invokeStaticMethod(Logger.class, "error", iOException);
            return false;
        }
    }

    /**
     * closeFile logs and absorbs each failure, so a failed close does not stop the loop and the
     * result is always true. A null vector is accepted.
     */
    public static boolean closeFiles(Vector<BufferedReader> readers) {
        if (readers != null) {
            for (BufferedReader reader : readers) {
                FileHelper.closeFile(reader);
            }
        }
        return true;
    }

    public static File createTempFile(String prefix, String suffix) {
        try {
            File file;
            if (tempFileDirName != null) {
                File tempDir = new File(tempFileDirName);
                if (!tempDir.exists()) {
                    // The result of mkdirs is not checked; if the directory still can't be used,
                    // File.createTempFile throws an IOException, which the catch below handles by
                    // returning null.
                    tempDir.mkdirs();
                }
                file = File.createTempFile(prefix, suffix, tempDir);
            } else {
                file = File.createTempFile(prefix, suffix);
            }
            // Deletion happens at normal JVM exit, so the file lasts only as long as the process.
            file.deleteOnExit();
            return file;
        }
        catch (IOException iOException) {
            InvokerHelper.invokeStaticMethod(Logger.class, "error", iOException);
        }
        return null;
    }

    /**
     * Collects all regular files below {@code dir}, descending into sub directories.
     */
    public static Vector<File> getDirFileList(File dir) {
        if (dir == null) {
            return null;
        }
        Vector<File> files = new Vector<>();
        File[] entries = dir.listFiles();
        // A plain file, a missing path or an unreadable directory has no list: no files.
        if (entries == null) {
            return files;
        }
        for (int n = 0; n < entries.length; n++) {
            if (entries[n].isFile()) {
                files.add(entries[n]);
            }
            if (entries[n].isDirectory()) {
                // Directories themselves are never added, only their files, at any depth; the
                // recursion is as deep as the directory nesting.
                files.addAll(FileHelper.getDirFileList(entries[n]));
            }
        }
        return files;
    }

    /**
     * The File class applies the platform's separator rules, and a null path throws
     * NullPointerException.
     */
    public static String getFileNameFromPath(String path) {
        return new File(path).getName();
    }

    /**
     * Finds the zip files that belong to the given symbol file, looked up in {@code zipDir}
     * if it is a directory, otherwise next to the symbol file.
     */
    public static Vector<File> getRelativeSymtabZipFileName(String symtabPath, String zipDir) {
        File file = new File(symtabPath);
        if (!file.exists()) {
            Logger.error("File not exsist.");
            return null;
        }
        // Every ".so" in the name is removed, not only a trailing one. For example, "libfoo.so"
        // gives the pattern "libfoo.*\.zip" (the name taken literally), and find() also accepts
        // names that merely contain that text, such as "xlibfoo-arm64.zip".
        String baseName = file.getName().replace(".so", "");
        Pattern pattern = Pattern.compile(Pattern.quote(baseName) + ".*\\.zip");
        File searchDir = file.getParentFile();
        // zipDir is used only if it names an existing directory; otherwise the search falls back
        // to the symbol file's own folder without logging anything.
        if (zipDir != null && new File(zipDir).isDirectory()) {
            searchDir = new File(zipDir);
        }
        // An unreadable search directory gives an empty vector, while a missing symbol file gives
        // null, so callers must handle both results.
        File[] files = searchDir.listFiles();
        Vector<File> zips = new Vector<>();
        if (files != null) {
            for (File candidate : files) {
                Matcher matcher = pattern.matcher(candidate.getName());
                if (matcher.find()) {
                    zips.add(candidate);
                }
            }
        }
        return zips;
    }

    /**
     * Returns null on an IOException. FileChannel.map rejects a size above Integer.MAX_VALUE with
     * an unchecked exception, which this catch does not handle.
     */
    public static MappedByteBuffer mapSymtabIndexFile(String path, long position, long size) {
        // Mode "rw" opens the file for reading and writing and creates it if it is missing;
        // try-with-resources closes it when the block is left.
        try (RandomAccessFile raf = new RandomAccessFile(path, "rw")) {
            FileChannel fc = raf.getChannel();
            MappedByteBuffer mappedByteBuffer = fc.map(FileChannel.MapMode.READ_WRITE, position, size);
            // The mapping stays valid after the file and its channel are closed, so closing them
            // on leaving the try does not invalidate the returned buffer. A READ_WRITE mapping past
            // the current end of the file grows the file to position + size.
            return mappedByteBuffer;
        }
        catch (IOException iOException) {
            InvokerHelper.invokeStaticMethod(Logger.class, "error", iOException);
        }
        return null;
    }

    /**
     * Appends the content of {@code source} to {@code target}.
     */
    public static boolean mergeFiles(File target, File source) {
        if (target == null || source == null) {
            return false;
        }
        FileOutputStream out = null;
        FileInputStream in;
        try {
            // Append mode keeps the target's existing bytes and writes the source after them.
            out = new FileOutputStream(target, true);
            in = new FileInputStream(source);
        }
        catch (FileNotFoundException fileNotFoundException) {
            InvokerHelper.invokeStaticMethod(Logger.class, "error", fileNotFoundException);
            // The source failed to open: the target opened before it is closed.
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException iOException) {
                    InvokerHelper.invokeStaticMethod(Logger.class, "error", iOException);
                }
            }
            return false;
        }
        boolean merged = false;
        try {
            byte[] b = new byte[MERGE_BUFFER_SIZE];
            int length;
            // Copies in 4096-byte chunks, so a 10000-byte source is written as 4096, 4096 and 1808
            // bytes.
            while ((length = in.read(b)) > 0) {
                out.write(b, 0, length);
            }
            // merged is set only after the whole copy, so a read or write error returns false even
            // though the bytes written so far stay in the target.
            merged = true;
        }
        catch (IOException iOException) {
            InvokerHelper.invokeStaticMethod(Logger.class, "error", iOException);
        }
        finally {
            try {
                out.close();
                in.close();
            }
            catch (IOException iOException) {
                InvokerHelper.invokeStaticMethod(Logger.class, "error", iOException);
            }
        }
        return merged;
    }

    public static BufferedReader openFileReader(File file) {
        try {
            // The stream is always decoded as UTF-8, whatever the platform default. The caller
            // owns the returned reader and can close it with closeFile.
            return new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            InvokerHelper.invokeStaticMethod(Logger.class, "error", unsupportedEncodingException);
        }
        catch (FileNotFoundException fileNotFoundException) {
            InvokerHelper.invokeStaticMethod(Logger.class, "error", fileNotFoundException);
        }
        return null;
    }

    public static BufferedReader openFileReader(String path) {
        return FileHelper.openFileReader(new File(path));
    }

    public static BufferedWriter openFileWriter(File file) {
        // append=false truncates any existing content of the file.
        return FileHelper.openFileWriter(file, false);
    }

    public static BufferedWriter openFileWriter(File file, boolean append) {
        try {
            // FileOutputStream creates a missing file, but a missing parent directory raises
            // FileNotFoundException, which gives null here.
            return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), "utf-8"));
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            InvokerHelper.invokeStaticMethod(Logger.class, "error", unsupportedEncodingException);
        }
        catch (FileNotFoundException fileNotFoundException) {
            InvokerHelper.invokeStaticMethod(Logger.class, "error", fileNotFoundException);
        }
        return null;
    }

    public static BufferedWriter openFileWriter(String path) {
        return FileHelper.openFileWriter(new File(path));
    }

    public static BufferedWriter openFileWriter(String path, boolean append) {
        return FileHelper.openFileWriter(new File(path), append);
    }

    /**
     * Readers are returned in the same order as the files. The first file that fails to open makes
     * the whole call return null rather than a partial list; a null vector gives an empty list.
     */
    public static Vector<BufferedReader> openFiles(Vector<File> files) {
        Vector<BufferedReader> readers = new Vector<>();
        if (files != null) {
            for (File file : files) {
                BufferedReader reader = FileHelper.openFileReader(file);
                if (reader == null) {
                    Logger.error("Failed to open file!");
                    return null;
                }
                readers.add(reader);
            }
        }
        return readers;
    }

    /**
     * A missing file is created empty first. Returns null when it can't be created or opened, for
     * example when its parent directory does not exist.
     */
    public static RandomAccessFile openRandomAccessFile(File file) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            return new RandomAccessFile(file, "rw");
        }
        catch (IOException iOException) {
            InvokerHelper.invokeStaticMethod(Logger.class, "error", iOException);
        }
        return null;
    }

    public static RandomAccessFile openRandomAccessFile(String path) {
        return FileHelper.openRandomAccessFile(new File(path));
    }

    /**
     * Affects only later createTempFile calls; passing null restores the default temp directory.
     */
    public static void setTempFileDirName(String dirName) {
        tempFileDirName = dirName;
    }

    /**
     * Extracts the entries of a zip file flat into {@code destDir}; if {@code suffix} is given,
     * only entries ending with it are extracted. Returns the paths of the extracted files.
     */
    public static Vector<String> unzipFile(String zipPath, String destDir, String suffix) {
        // One 1024-byte buffer is reused for every extracted entry.
        byte[] buffer = new byte[1024];
        Vector<String> paths = new Vector<>();
        // Only the name is checked, and the check is case-sensitive, so "a.ZIP" is rejected.
        if (!zipPath.endsWith(ZIP_FILE_SUFFIX)) {
            Logger.error("Not a zip file");
            return null;
        }
        File dir = new File(destDir);
        if (!dir.isDirectory()) {
            Logger.error("Not a directory" + destDir);
            return null;
        }
        // On a directory, execute permission means the right to enter it and create files in it.
        if (!dir.canExecute()) {
            Logger.error("No right to access the directory" + destDir);
            return null;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = enumeration.nextElement();
                // Directory entries are skipped because the output is flat.
                if (zipEntry.isDirectory()) continue;
                if (suffix != null && !zipEntry.getName().endsWith(suffix)) continue;

                // Only the entry's last name segment is kept, so "lib/arm64/libfoo.so" is written
                // to destDir/libfoo.so. Two entries with the same base name map to the same path,
                // and the one written later replaces the earlier.
                String fileName = new File(destDir, FileHelper.getFileNameFromPath(zipEntry.getName())).getAbsolutePath();
                // The path is recorded before the copy; if the copy fails, the whole call returns
                // null anyway.
                paths.add(fileName);
                OutputStream out = null;
                InputStream in = null;
                try {
                    out = new BufferedOutputStream(new FileOutputStream(fileName));
                    in = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                    int n;
                    while ((n = in.read(buffer, 0, 1024)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                finally {
                    // Closing out also flushes its buffer. An exception from either close reaches
                    // the outer catch, which logs it and returns null.
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
            }
            // If no entry matches the suffix, the result is an empty vector, not null.
            return paths;
        }
        catch (IOException iOException) {
            InvokerHelper.invokeStaticMethod(Logger.class, "error", iOException);
            return null;
        }
        finally {
            // Runs after the return value has been chosen, on both the success path and the error
            // path.
            if (zipFile != null) {
                try {
                    zipFile.close();
                }
                catch (IOException iOException) {
                    InvokerHelper.invokeStaticMethod(Logger.class, "error", iOException);
                }
            }
        }
    }

    /**
     * Extracts next to the zip file itself. A missing zip gives null before any of unzipFile's
     * checks.
     */
    public static Vector<String> upZipFile(String zipPath) {
        File file = new File(zipPath);
        if (!file.exists()) {
            return null;
        }
        return FileHelper.unzipFile(zipPath, file.getParent(), null);
    }

    public static Vector<String> upZipFile(String zipPath, String destDir) {
        return FileHelper.unzipFile(zipPath, destDir, null);
    }

    /**
     * Wraps the single file in a one-element vector so it shares zipFiles' handling.
     */
    public static boolean zipFile(File file, String zipPath) {
        Vector<File> files = new Vector<>();
        files.add(file);
        return FileHelper.zipFiles(files, zipPath);
    }

    public static boolean zipFile(String path, String zipPath) {
        return FileHelper.zipFile(new File(path), zipPath);
    }

    public static boolean zipFiles(Vector<File> files, String zipPath) {
        return FileHelper.zipFiles(files, zipPath, null);
    }

    /**
     * Writes the given files into a zip file; if {@code entryDir} is given, the entries are
     * placed below that directory.
     */
    public static boolean zipFiles(Vector<File> files, String zipPath, String entryDir) {
        // An empty vector still produces a valid zip with no entries and returns true.
        if (files == null || zipPath == null) {
            return false;
        }
        byte[] buffer = new byte[ZIP_BUFFER];
        ZipOutputStream zipOut = null;
        try {
            // FileOutputStream truncates any existing file at zipPath.
            zipOut = new ZipOutputStream(new FileOutputStream(zipPath));
            for (int i = 0; i < files.size(); i++) {
                File file = files.elementAt(i);
                ZipEntry zipEntry;
                if (entryDir != null) {
                    // Entry names use only base names: entryDir "symbols" and file "x/a.so" give
                    // "symbols/a.so". Two files with the same name give a duplicate entry, which
                    // makes putNextEntry throw a ZipException; that is logged and the call returns
                    // false.
                    zipEntry = new ZipEntry(entryDir + "/" + file.getName());
                } else {
                    zipEntry = new ZipEntry(file.getName());
                }
                // The entry's size and timestamp are read from the source file at this moment.
                zipEntry.setSize(file.length());
                zipEntry.setTime(file.lastModified());
                zipOut.putNextEntry(zipEntry);
                InputStream origin = new BufferedInputStream(new FileInputStream(file));
                try {
                    int length;
                    while ((length = origin.read(buffer, 0, ZIP_BUFFER)) != -1) {
                        zipOut.write(buffer, 0, length);
                    }
                }
                finally {
                    origin.close();
                }
            }
            // true is reached only after every file has been copied into its entry.
            return true;
        }
        catch (IOException iOException) {
            InvokerHelper.invokeStaticMethod(Logger.class, "error", iOException);
            return false;
        }
        finally {
            // Closing writes the zip's central directory, so the archive is complete only once
            // this finally block has run.
            if (zipOut != null) {
                try {
                    zipOut.close();
                }
                catch (IOException iOException) {
                    InvokerHelper.invokeStaticMethod(Logger.class, "error", iOException);
                }
            }
        }
    }

    protected MetaClass $getStaticMetaClass() {
        // Subclasses get a fresh meta-class from ScriptBytecodeAdapter each time; only exact
        // FileHelper instances use the cached ClassInfo.
        if (this.getClass() != FileHelper.class) {
            return ScriptBytecodeAdapter.initMetaClass(this);
        }
        ClassInfo info = $staticClassInfo;
        if (info == null) {
            info = ClassInfo.getClassInfo(this.getClass());
            $staticClassInfo = info;
        }
        return info.getMetaClass();
    }

    public MetaClass getMetaClass() {
        // Resolved lazily: a null field, for example after deserialization, is filled again on
        // first use.
        MetaClass metaClass = this.metaClass;
        if (metaClass != null) {
            return metaClass;
        }
        this.metaClass = this.$getStaticMetaClass();
        return this.metaClass;
    }

    public void setMetaClass(MetaClass metaClass) {
        this.metaClass = metaClass;
    }

    /**
     * Dynamic calls, property reads and property writes all go through the current meta-class, so
     * replacing it with setMetaClass changes how these three methods resolve.
     */
    public Object invokeMethod(String name, Object args) {
        return this.getMetaClass().invokeMethod(this, name, args);
    }

    public Object getProperty(String name) {
        return this.getMetaClass().getProperty(this, name);
    }

    public void setProperty(String name, Object value) {
        this.getMetaClass().setProperty(this, name, value);
    }
}
