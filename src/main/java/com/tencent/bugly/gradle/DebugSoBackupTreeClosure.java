package com.tencent.bugly.gradle;

import groovy.lang.Closure;
import groovy.lang.Reference;

import org.codehaus.groovy.runtime.GeneratedClosure;
import org.gradle.api.file.ConfigurableFileTree;

/**
 * 执行文件表达式，查找当前项目的调试版本SO文件的备选方案。
 * 
 *
 */
class DebugSoBackupTreeClosure extends Closure implements GeneratedClosure {
    private Reference patternRef;

    public DebugSoBackupTreeClosure(Object owner, Object thisObject, Reference patternRef) {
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
        // The include just added limits the tree; without it, every file under the root would
        // match.
        return element;
    }

}
