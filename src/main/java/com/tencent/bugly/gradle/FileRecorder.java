/*
 * Stores maps of string pairs in a plain text file as blocks of key=value lines, each block
 * followed by a blank line, and reads them back in the same shape. The constructor opens a writer
 * and then a reader on the same file through FileHelper. The hasOpened flag guards close, delete
 * and recreate, so they act only on an open instance. record and recordAll append blocks through
 * the writer, while readRecord and readAllRecords consume blocks from the reader in file order.
 * Most calls go through Groovy call sites, looked up by index in a cached table of method names,
 * with direct calls used when the standard metaclass is active.
 */
package com.tencent.bugly.gradle;

import groovy.lang.GroovyObject;
import groovy.lang.MetaClass;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.BytecodeInterface8;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;
import org.codehaus.groovy.runtime.typehandling.ShortTypeHandling;

public class FileRecorder implements GroovyObject {
    /**
     * Soft reference to the cached call-site table, so the table can be reclaimed under memory
     * pressure and rebuilt by $getCallSiteArray.
     */
    private static /* synthetic */ SoftReference $callSiteArray;
    private static /* synthetic */ ClassInfo $staticClassInfo;
    private static /* synthetic */ ClassInfo $staticClassInfo$;
    /**
     * When true, delete and recreate route their inner calls through call sites instead of calling
     * the methods directly.
     */
    public static transient /* synthetic */ boolean __$stMC;
    private transient /* synthetic */ MetaClass metaClass;
    public File recordFile;
    public BufferedReader reader;
    public BufferedWriter writer;
    /**
     * Set only after open has created both reader and writer, and cleared by close; close, delete
     * and recreate read it to decide whether there is anything to release.
     */
    public boolean hasOpened = false;

    private static /* synthetic */ CallSiteArray $createCallSiteArray() {
        // Size 40 matches indices 0 to 39 filled below; each callSites[i] dispatches the method
        // named at position i, so adding a call means growing both the array and this count.
        String[] array = new String[40];
        FileRecorder.$createCallSiteArray_1(array);
        return new CallSiteArray(FileRecorder.class, array);
    }

    private static /* synthetic */ void $createCallSiteArray_1(final String[] stringArray) {
        // Positions are fixed: the methods below read callSites by index, e.g. callSites[17] must
        // stay readRecord for readAllRecords to work.
        stringArray[0] = "open";
        stringArray[1] = "exists";
        stringArray[2] = "openFileWriter";
        stringArray[3] = "openFileWriter";
        stringArray[4] = "openFileReader";
        stringArray[5] = "<$constructor$>";
        stringArray[6] = "readLine";
        stringArray[7] = "size";
        stringArray[8] = "contains";
        stringArray[9] = "split";
        stringArray[10] = "length";
        stringArray[11] = "debug";
        stringArray[12] = "put";
        stringArray[13] = "getAt";
        stringArray[14] = "getAt";
        stringArray[15] = "warn";
        stringArray[16] = "<$constructor$>";
        stringArray[17] = "readRecord";
        stringArray[18] = "size";
        stringArray[19] = "add";
        stringArray[20] = "iterator";
        stringArray[21] = "format";
        stringArray[22] = "getKey";
        stringArray[23] = "getValue";
        stringArray[24] = "write";
        stringArray[25] = "write";
        stringArray[26] = "write";
        stringArray[27] = "warn";
        stringArray[28] = "warn";
        stringArray[29] = "iterator";
        stringArray[30] = "call";
        stringArray[31] = "warn";
        stringArray[32] = "closeFile";
        stringArray[33] = "closeFile";
        stringArray[34] = "info";
        stringArray[35] = "getName";
        stringArray[36] = "close";
        stringArray[37] = "delete";
        stringArray[38] = "delete";
        stringArray[39] = "open";
    }

    private static /* synthetic */ CallSite[] $getCallSiteArray() {
        CallSiteArray callSiteArray;
        // Rebuilds the table when it was never created or its soft reference was cleared; the
        // local variable keeps a strong reference so the returned array cannot be cleared before
        // use.
        if (FileRecorder.$callSiteArray == null || (callSiteArray = (CallSiteArray)FileRecorder.$callSiteArray.get()) == null) {
            FileRecorder.$callSiteArray = new SoftReference<CallSiteArray>(callSiteArray = $createCallSiteArray());
        }
        return callSiteArray.array;
    }

    public FileRecorder(final File recordFile) {
        final CallSite[] callSites = $getCallSiteArray();
        try {
            // Fields start null before the file is assigned, so a failure inside open leaves
            // reader or writer null and hasOpened false.
            this.recordFile = (File)ScriptBytecodeAdapter.castToType(null, File.class);
            this.reader = (BufferedReader)ScriptBytecodeAdapter.castToType(null, BufferedReader.class);
            this.writer = (BufferedWriter)ScriptBytecodeAdapter.castToType(null, BufferedWriter.class);
            this.metaClass = this.$getStaticMetaClass();
            this.recordFile = recordFile;
            // Opens immediately, so a new instance is ready for reading and writing; the call-site
            // branch performs the same open when the standard metaclass is disabled.
            if (!BytecodeInterface8.disabledStandardMetaClass()) {
                this.open();
            }
            else {
                callSites[0].callCurrent(this);
            }
        }
        catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private void open() {
        final CallSite[] callSites = $getCallSiteArray();
        try {
            // Existence is checked before any stream is opened; for an existing file the writer
            // call gets an extra true argument, for a new file it does not.
            if (DefaultTypeTransformation.booleanUnbox(callSites[1].call(this.recordFile))) {
                this.writer = (BufferedWriter)ScriptBytecodeAdapter.castToType(callSites[2].call(FileHelper.class, this.recordFile, Boolean.TRUE), BufferedWriter.class);
            }
            else {
                this.writer = (BufferedWriter)ScriptBytecodeAdapter.castToType(callSites[3].call(FileHelper.class, this.recordFile), BufferedWriter.class);
            }
            // The reader is opened after the writer on the same file; hasOpened is set last, so if
            // either call throws the flag stays false.
            this.reader = (BufferedReader)ScriptBytecodeAdapter.castToType(callSites[4].call(FileHelper.class, this.recordFile), BufferedReader.class);
            this.hasOpened = true;
        }
        catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    protected MetaClass $getStaticMetaClass() {
        // Subclasses get a metaclass built for their own type; only the exact class uses the
        // cached ClassInfo.
        if (this.getClass() != FileRecorder.class) {
            return ScriptBytecodeAdapter.initMetaClass(this);
        }
        ClassInfo info;
        if ((info = FileRecorder.$staticClassInfo) == null) {
            info = (FileRecorder.$staticClassInfo = ClassInfo.getClassInfo(this.getClass()));
        }
        return info.getMetaClass();
    }

    public void close() {
        final CallSite[] callSites = $getCallSiteArray();
        // Returns early when not open, so a second close does nothing once the first has reset the
        // flag.
        if (!this.hasOpened) {
            return;
        }
        try {
            callSites[32].call(FileHelper.class, this.reader);
            callSites[33].call(FileHelper.class, this.writer);
            // Dropping the references after closing means a later open must create new streams.
            this.reader = (BufferedReader)ScriptBytecodeAdapter.castToType(null, BufferedReader.class);
            this.writer = (BufferedWriter)ScriptBytecodeAdapter.castToType(null, BufferedWriter.class);
            this.hasOpened = false;
        }
        catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public void delete() {
        final CallSite[] callSites = $getCallSiteArray();
        // Does nothing when the recorder is not open, even if the file exists on disk.
        if (!this.hasOpened) {
            return;
        }
        try {
            // Logs at info level with the file name from File.getName.
            callSites[34].call(Logger.class, "Delete record file: %s", callSites[35].call(this.recordFile));
            // Streams are closed before the file is deleted; hasOpened is still true here, so the
            // close branch always runs.
            if (__$stMC || BytecodeInterface8.disabledStandardMetaClass()) {
                if (this.hasOpened) {
                    callSites[36].callCurrent(this);
                }
            }
            else if (this.hasOpened) {
                this.close();
            }
            // The result of File.delete is not checked; by now hasOpened is false because close
            // reset it.
            callSites[37].call(this.recordFile);
        }
        catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public MetaClass getMetaClass() {
        final MetaClass metaClass = this.metaClass;
        if (metaClass != null) {
            return metaClass;
        }
        // Lazily restores the metaclass if it was set to null.
        return this.metaClass = this.$getStaticMetaClass();
    }

    public Object getProperty(final String name) {
        return this.getMetaClass().getProperty(this, name);
    }

    public Object invokeMethod(final String name, final Object args) {
        return this.getMetaClass().invokeMethod(this, name, args);
    }

    /**
     * Collects records in file order until readRecord returns null, at end of file or after a read
     * error. Empty maps, returned when a line without '=' arrives before any pair was collected
     * (for example a second blank line in a row), are skipped.
     */
    public Vector<Map<String, String>> readAllRecords() {
        final CallSite[] callSites = $getCallSiteArray();
        try {
            final Vector records = (Vector)ScriptBytecodeAdapter.castToType(callSites[16].callConstructor(Vector.class), Vector.class);
            while (true) {
                final Map record = (Map)ScriptBytecodeAdapter.castToType(callSites[17].callCurrent(this), Map.class);
                if (ScriptBytecodeAdapter.compareEqual(record, null)) {
                    return records;
                }
                if (ScriptBytecodeAdapter.compareGreaterThan(callSites[18].call(record), 0)) {
                    callSites[19].call(records, record);
                }
            }
        }
        catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Reads one record from the current reader position: key=value lines are collected in order
     * into a LinkedHashMap until a line without '=' or the end of the file. Returns that map,
     * which is empty when the first line read has no '='; returns null at end of file with nothing
     * collected, and also when reading throws, after a warning.
     */
    public Map<String, String> readRecord() {
        final CallSite[] callSites = $getCallSiteArray();
        try {
            final Map record = (Map)ScriptBytecodeAdapter.castToType(callSites[5].callConstructor(LinkedHashMap.class), LinkedHashMap.class);
            try {
                while (true) {
                    final String line = ShortTypeHandling.castToString(callSites[6].call(this.reader));
                    if (!ScriptBytecodeAdapter.compareEqual(line, null)) {
                        // a line without "=" ends the current record
                        if (!DefaultTypeTransformation.booleanUnbox(callSites[8].call(line, "="))) {
                            return record;
                        }
                        // Split treats '=' as a pattern: 'name=app' gives ['name', 'app'] and is
                        // stored, while 'a=b=c' gives three parts and 'a=' gives one, since
                        // trailing empty strings are dropped, so both are logged at debug level
                        // and skipped.
                        final String[] parts = (String[])ScriptBytecodeAdapter.castToType(callSites[9].call(line, "="), String[].class);
                        if (!(!ScriptBytecodeAdapter.compareEqual(parts, null) && !ScriptBytecodeAdapter.compareNotEqual(callSites[10].callGetProperty(parts), 2))) {
                            callSites[11].call(Logger.class, "Record line is invalid: %s", line);
                            continue;
                        }
                        // A repeated key in one record overwrites the earlier value but keeps its
                        // first position in the map.
                        callSites[12].call(record, callSites[13].call(parts, 0), callSites[14].call(parts, 1));
                    }
                    else {
                        // End of file: return what was collected, or null when nothing was, which
                        // tells readAllRecords to stop.
                        if (ScriptBytecodeAdapter.compareGreaterThan(callSites[7].call(record), 0)) {
                            return record;
                        }
                        return (Map<String, String>)ScriptBytecodeAdapter.castToType(null, Map.class);
                    }
                }
            }
            catch (Exception ex) {
                callSites[15].call(Logger.class, "Failed to read record.");
                return (Map<String, String>)ScriptBytecodeAdapter.castToType(null, Map.class);
            }
        }
        catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Appends one record as key=value lines in the map's iteration order, then an empty line.
     * Returns false after logging a message and the exception when any step throws; lines written
     * before the failure stay in the writer. A key or value containing '=' is written unchanged
     * and will not split into two parts on reading.
     */
    public boolean record(final Map<String, String> map) {
        final CallSite[] callSites = $getCallSiteArray();
        try {
            try {
                final Iterator iterator = (Iterator)ScriptBytecodeAdapter.castToType(callSites[20].call(map), Iterator.class);
                while (iterator.hasNext()) {
                    final Map.Entry entry = (Map.Entry)ScriptBytecodeAdapter.castToType(iterator.next(), Map.Entry.class);
                    // An entry with key 'version' and value '1.0' becomes the line 'version=1.0'.
                    final String line = ShortTypeHandling.castToString(callSites[21].call(String.class, "%s=%s", callSites[22].call(entry), callSites[23].call(entry)));
                    callSites[24].call(this.writer, line);
                    callSites[25].call(this.writer, "\n");
                }
                // an empty line separates records
                callSites[26].call(this.writer, "\n");
            }
            catch (Exception ex) {
                callSites[27].call(Logger.class, "Failed to record infos.");
                callSites[28].call(Logger.class, ex);
                return false;
            }
            return true;
        }
        catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Writes each map in order with record and stops at the first failure, returning false;
     * records written before it stay written. An empty vector writes nothing and returns true.
     */
    public boolean recordAll(final Vector<Map<String, String>> records) {
        final CallSite[] callSites = $getCallSiteArray();
        try {
            final Iterator iterator = (Iterator)ScriptBytecodeAdapter.castToType(callSites[29].call(records), Iterator.class);
            while (iterator.hasNext()) {
                final Map map = (Map)ScriptBytecodeAdapter.castToType(iterator.next(), Map.class);
                if (!this.record(map)) {
                    callSites[31].call(Logger.class, "Failed to record all.");
                    return false;
                }
            }
            return true;
        }
        catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * When open, deletes the file (closing both streams first) and then opens again; when not open
     * it only opens, so an existing file is kept. Both branches run the same steps, one through
     * call sites and one by direct calls.
     */
    public void recreate() {
        final CallSite[] callSites = $getCallSiteArray();
        try {
            if (__$stMC || BytecodeInterface8.disabledStandardMetaClass()) {
                if (this.hasOpened) {
                    callSites[38].callCurrent(this);
                }
                callSites[39].callCurrent(this);
            }
            else {
                if (this.hasOpened) {
                    this.delete();
                }
                this.open();
            }
        }
        catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public void setMetaClass(final MetaClass metaClass) {
        this.metaClass = metaClass;
    }

    public void setProperty(final String name, final Object value) {
        this.getMetaClass().setProperty(this, name, value);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(final Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable leaves unchanged; the
        // declared RuntimeException return lets callers write throw rethrow$(thrown) so each
        // method body ends in a throw.
        throw (T) thrown;
    }
}
