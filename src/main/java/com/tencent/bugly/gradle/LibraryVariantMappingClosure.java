/*
 * Filters the library variants of one project for getMappingFile. It appends a variant's mapping
 * file to the shared vector only when the variant flavor equals the requested one and the file
 * exists.
 */
package com.tencent.bugly.gradle;

import groovy.lang.Closure;
import groovy.lang.Reference;

import java.io.File;
import java.util.Vector;

import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.InvokerHelper;

/**
 * 过滤类。
 * 
 *
 */
class LibraryVariantMappingClosure extends Closure implements GeneratedClosure {
    private Reference flavorRef;
    private Reference filesRef;

    public LibraryVariantMappingClosure(Object owner, Object thisObject, Reference flavorRef, Reference filesRef) {
        super(owner, thisObject);
        this.flavorRef = flavorRef;
        this.filesRef = filesRef;
    }

    /**
     * @param lv
     * @return
     */
    public Object doCall(Object lv) {
        String flavor = (String) flavorRef.get();
        Object variantFlavor = InvokerHelper.invokeMethod(lv, "getFlavorName", null);

        // A null requested flavor accepts only variants whose flavor name is empty. A requested
        // "free" accepts only a variant reporting "free".
        if (flavor == null ? "".equals(variantFlavor) : flavor.equals(variantFlavor)) {
            Object mappingFile = InvokerHelper.invokeMethod(lv, "getMappingFile", null);
            // A mapping file that is null or missing on disk is not added.
            if (mappingFile != null && ((File) mappingFile).exists()) {
                ((Vector) filesRef.get()).add(mappingFile);
            }
        }

        return "";
    }

}
