/*
 * Adds the include pattern held in patternRef to the given file tree and returns it.
 * getMappingFile uses it first, over buildDir with the flavor-specific *mapping*.txt pattern.
 */
package com.tencent.bugly.gradle;

import groovy.lang.Closure;
import groovy.lang.Reference;

import org.codehaus.groovy.runtime.GeneratedClosure;
import org.gradle.api.file.ConfigurableFileTree;

/**
 * 执行文件表达式，查找当前项目的mapping文件。
 * 
 *
 */
class MappingFileTreeClosure extends Closure implements GeneratedClosure {
    private Reference patternRef;

    public MappingFileTreeClosure(Object owner, Object thisObject, Reference patternRef) {
        super(owner, thisObject);
        this.patternRef = patternRef;
    }

    /**
     * @param element
     * 
     * @return
     */
    public Object doCall(Object element) {
        ((ConfigurableFileTree) element).include((String) patternRef.get());
        return element;
    }

}
