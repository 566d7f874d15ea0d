/*
 * Runs once for each project dependency of the compile configuration while getAllMappingFiles
 * builds its list. It asks the owning plugin's getMappingFile for the dependency's mapping files
 * under the plugin's current flavorName. When the result is non-null, it appends them to the
 * shared vector in filesRef.
 */
package com.tencent.bugly.gradle;

import groovy.lang.Closure;
import groovy.lang.Reference;

import java.util.Vector;

import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.gradle.api.artifacts.ProjectDependency;

/**
 * 执行文件表达式，查找所有依赖项目的mapping文件。
 * 
 *
 */
class MappingFileDependencyClosure extends Closure implements GeneratedClosure {
    private Reference dependencyFilesRef;
    private Reference filesRef;

    public MappingFileDependencyClosure(Object owner, Object thisObject, Reference dependencyFilesRef, Reference filesRef) {
        super(owner, thisObject);
        this.dependencyFilesRef = dependencyFilesRef;
        this.filesRef = filesRef;
    }

    /**
     * @param dependency
     * @return
     */
    public Object doCall(Object dependency) {
        Object dependencyProject = ((ProjectDependency) dependency).getDependencyProject();
        // dependencyFilesRef holds only the latest dependency's result. A null from getMappingFile
        // means a non-Android project, and that project is skipped.
        dependencyFilesRef.set(InvokerHelper.invokeMethod(getOwner(), "getMappingFile",
                new Object[]{dependencyProject, InvokerHelper.getProperty(getOwner(), "flavorName")}));

        if (dependencyFilesRef.get() == null) {
            return false;
        }

        // Any files getMappingFile returned are appended; an empty vector adds nothing and makes
        // addAll return false.
        return ((Vector) filesRef.get()).addAll((Vector) dependencyFilesRef.get());
    }

}
