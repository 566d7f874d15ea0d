/*
 * Computes hex digests for files: getFileSha1 streams a file through a SHA-1 MessageDigest and
 * hands the digest bytes to byteArrayToHexString, which renders two lowercase hex digits per byte.
 * Both static methods call through a cached, softly held table of call sites indexed by position
 * in a name list, and rethrow$ lets any throwable leave them without a throws clause. The instance
 * members only support Groovy metaclass lookup; the static methods use no instance state.
 */
package com.tencent.bugly.gradle;

import groovy.lang.GroovyObject;
import groovy.lang.MetaClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;
import org.codehaus.groovy.runtime.typehandling.ShortTypeHandling;

public class Utils implements GroovyObject {
    private static /* synthetic */ SoftReference $callSiteArray;
    private static /* synthetic */ ClassInfo $staticClassInfo;
    private static /* synthetic */ ClassInfo $staticClassInfo$;
    public static transient /* synthetic */ boolean __$stMC;
    private transient /* synthetic */ MetaClass metaClass;

    /**
     * Only sets up the metaclass; both utility methods are static, so no instance is needed to
     * call them.
     */
    public Utils() {
        CallSite[] callSites = $getCallSiteArray();
        this.metaClass = $getStaticMetaClass();
    }

    private static /* synthetic */ CallSiteArray $createCallSiteArray() {
        // 29 entries, one for each index from 0 to 28.
        String[] strings = new String[29];
        $createCallSiteArray_1(strings);
        return new CallSiteArray(Utils.class, strings);
    }

    private static /* synthetic */ void $createCallSiteArray_1(String[] strings) {
        // Positions are fixed: byteArrayToHexString reads indices 0 to 6 and getFileSha1 indices
        // from 7 upward, so reordering these names breaks dispatch.
        strings[0] = "<$constructor$>";
        strings[1] = "iterator";
        strings[2] = "and";
        strings[3] = "append";
        strings[4] = "append";
        strings[5] = "toHexString";
        strings[6] = "toString";
        strings[7] = "<$constructor$>";
        strings[8] = "<$constructor$>";
        strings[9] = "getInstance";
        strings[10] = "read";
        strings[11] = "update";
        strings[12] = "byteArrayToHexString";
        strings[13] = "digest";
        strings[14] = "close";
        strings[15] = "error";
        strings[16] = "error";
        strings[17] = "close";
        strings[18] = "error";
        strings[19] = "error";
        strings[20] = "close";
        strings[21] = "error";
        strings[22] = "error";
        strings[23] = "close";
        strings[24] = "error";
        strings[25] = "close";
        strings[26] = "error";
        strings[27] = "close";
        strings[28] = "error";
    }

    private static /* synthetic */ CallSite[] $getCallSiteArray() {
        CallSiteArray callSiteArray;
        // Rebuilds the table when it was never created or its soft reference was cleared, keeping
        // a strong local reference until it is returned.
        if (Utils.$callSiteArray == null || (callSiteArray = (CallSiteArray)Utils.$callSiteArray.get()) == null) {
            Utils.$callSiteArray = new SoftReference<CallSiteArray>(callSiteArray = $createCallSiteArray());
        }
        return callSiteArray.array;
    }

    /**
     * Returns an empty string when no bytes are given.
     */
    public static String byteArrayToHexString(final byte... bytes) {
        final CallSite[] callSites = $getCallSiteArray();
        try {
            final StringBuilder builder = (StringBuilder)ScriptBytecodeAdapter.castToType(callSites[0].callConstructor(StringBuilder.class), StringBuilder.class);
            final Iterator iterator = (Iterator)ScriptBytecodeAdapter.castToType(callSites[1].call(bytes), Iterator.class);
            while (iterator.hasNext()) {
                final byte next = DefaultTypeTransformation.byteUnbox(iterator.next());
                // Masking with 255 turns the signed byte into 0 to 255, e.g. byte -1 becomes 255
                // and is written as 'ff'.
                final int n = DefaultTypeTransformation.intUnbox(callSites[2].call(Byte.valueOf(next), 255));
                // pad single hex digits with a leading zero
                if (n < 16) {
                    callSites[3].call(builder, "0");
                }
                // Integer.toHexString gives lowercase digits, so bytes 0x0A and 0xFF produce
                // '0aff', two characters per byte.
                callSites[4].call(builder, callSites[5].call(Integer.class, n));
            }
            return ShortTypeHandling.castToString(callSites[6].call(builder));
        }
        catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Returns the SHA-1 hash of the file at path as 40 hex characters, or null when path is null.
     * The stream is closed on every path, and errors while closing are only logged.
     */
    public static String getFileSha1(final String path) {
        try {
            final CallSite[] callSites = $getCallSiteArray();
            // A null path returns null before any stream is opened.
            if (ScriptBytecodeAdapter.compareEqual(null, path)) {
                return ShortTypeHandling.castToString(null);
            }
            FileInputStream fileInputStream = (FileInputStream)ScriptBytecodeAdapter.castToType(null, FileInputStream.class);
            try {
                try {
                    // If the constructor throws, fileInputStream stays null, which is why the
                    // not-found branch checks for null before closing.
                    fileInputStream = (FileInputStream)ScriptBytecodeAdapter.castToType(callSites[7].callConstructor(FileInputStream.class, callSites[8].callConstructor(File.class, path)), FileInputStream.class);
                    // If the 'SHA1' algorithm name is not available, control lands in the
                    // NoSuchAlgorithmException branch.
                    final MessageDigest messageDigest = (MessageDigest)ScriptBytecodeAdapter.castToType(callSites[9].call(MessageDigest.class, "SHA1"), MessageDigest.class);
                    // Reads in 4096-byte chunks; read returns -1 at end of file, which ends the
                    // loop, and only the first count bytes of each chunk are hashed, since the
                    // last chunk is usually partial.
                    final byte[] buffer = new byte[4096];
                    Object count;
                    while (ScriptBytecodeAdapter.compareGreaterThan(count = callSites[10].call(fileInputStream, buffer), 0)) {
                        callSites[11].call(messageDigest, buffer, 0, count);
                    }
                    // digest yields 20 bytes, which become 40 hex characters.
                    final String sha1 = ShortTypeHandling.castToString(callSites[12].callStatic(Utils.class, callSites[13].call(messageDigest)));
                    try {
                        // A close failure is logged but does not discard the computed hash.
                        callSites[14].call(fileInputStream);
                    }
                    catch (IOException e) {
                        callSites[15].call(Logger.class, e);
                    }
                    return sha1;
                }
                catch (FileNotFoundException e) {
                    final String result = ShortTypeHandling.castToString(callSites[16].call(Logger.class, e));
                    try {
                        if (fileInputStream != null) {
                            callSites[17].call(fileInputStream);
                        }
                    }
                    catch (IOException closeError) {
                        callSites[18].call(Logger.class, closeError);
                    }
                    return result;
                }
                catch (IOException e) {
                    final String result = ShortTypeHandling.castToString(callSites[19].call(Logger.class, e));
                    try {
                        callSites[20].call(fileInputStream);
                    }
                    catch (IOException closeError) {
                        callSites[21].call(Logger.class, closeError);
                    }
                    return result;
                }
                catch (NoSuchAlgorithmException e) {
                    final String result = ShortTypeHandling.castToString(callSites[22].call(Logger.class, e));
                    try {
                        callSites[23].call(fileInputStream);
                    }
                    catch (IOException closeError) {
                        callSites[24].call(Logger.class, closeError);
                    }
                    return result;
                }
            }
            catch (Throwable thrown) {
                // Any other throwable still closes an opened stream before the original is
                // rethrown; a close error is only logged, so it does not replace the original.
                try {
                    if (fileInputStream != null) {
                        callSites[27].call(fileInputStream);
                    }
                }
                catch (IOException closeError) {
                    callSites[28].call(Logger.class, closeError);
                }
                throw thrown;
            }
        }
        catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    protected MetaClass $getStaticMetaClass() {
        // Subclasses get a metaclass built for their own type; only the exact class uses the
        // cached ClassInfo.
        if (this.getClass() != Utils.class) {
            return ScriptBytecodeAdapter.initMetaClass(this);
        }
        ClassInfo info;
        if ((info = Utils.$staticClassInfo) == null) {
            info = (Utils.$staticClassInfo = ClassInfo.getClassInfo(this.getClass()));
        }
        return info.getMetaClass();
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
        // declared RuntimeException return lets callers write throw rethrow$(thrown).
        throw (T) thrown;
    }
}
