/*
 * Handles one queued file for processFiles. A file missing on disk is skipped. For an .so file,
 * the owning plugin's extractSymtabFile is asked for a symbol file, using the symbol records
 * shared across the whole loop. When the plugin's upload flag is set, uploadSymbolFile is called
 * with the upload records. Every path returns true.
 */
package com.tencent.bugly.gradle;

import groovy.lang.Closure;
import groovy.lang.Reference;

import java.io.File;

import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;
import org.codehaus.groovy.runtime.typehandling.ShortTypeHandling;

/**
 * 处理类。
 * 
 */
class ProcessFilesClosure extends Closure implements GeneratedClosure {
    private Reference uploadRecordsRef;
    private Reference symbolRecordsRef;
    
    public ProcessFilesClosure(Object owner, Object thisObject, Reference uploadRecordsRef, Reference symbolRecordsRef) {
        super(owner, thisObject);
        this.uploadRecordsRef = uploadRecordsRef;
        this.symbolRecordsRef = symbolRecordsRef;
    }

    /**
     * @param file
     * @return
     */
    public Object doCall(Object file) {
        BuglyPlugin.ArtifactFile af = (BuglyPlugin.ArtifactFile) file;
        Object plugin = getOwner();

        // Entries whose file does not exist are skipped without a log line.
        if (!new File(af.fileName).exists()) {
            return true;
        }

        Logger.info("Processing file: %s", af.fileName);

        // SO文件先解析出符号文件
        if (af.type == BuglyPlugin.ArtifactFile.SYMBOL_TYPE_SYMBOL) {
            // The entry's fileName is replaced by the symbol file path, so the upload step sends
            // that file and not the .so.
            af.fileName = ShortTypeHandling.castToString(InvokerHelper.invokeMethod(plugin, "extractSymtabFile",
                    new Object[]{af.fileName, symbolRecordsRef.get()}));

            // When no symbol file path came back, or the returned path does not exist, the entry
            // is dropped before upload.
            if (af.fileName == null || !new File(af.fileName).exists()) {
                return true;
            }
        }

        // 上传
        if (DefaultTypeTransformation.booleanUnbox(InvokerHelper.getProperty(plugin, "upload"))) {
            // The upload result is not checked, so one failed file does not stop the rest.
            InvokerHelper.invokeMethod(plugin, "uploadSymbolFile", new Object[]{af, uploadRecordsRef.get()});
        }

        return true;
    }
}
