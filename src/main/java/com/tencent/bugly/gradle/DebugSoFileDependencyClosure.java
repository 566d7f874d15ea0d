/*
 * Runs once for each project dependency of the compile configuration. It calls the owning plugin's
 * getDebugSoFiles with the dependency's project and the plugin's current flavorName, then appends
 * the result to the vector created in getAllDebugSoFiles.
 */
package com.tencent.bugly.gradle;

import groovy.lang.Closure;
import groovy.lang.Reference;

import java.util.Vector;

import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.gradle.api.artifacts.ProjectDependency;

/**
 * 执行文件表达式，查找所有依赖项目的调试版本SO文件。
 * 
 *
 */
class DebugSoFileDependencyClosure extends Closure implements GeneratedClosure {
    private Reference filesRef;

    public DebugSoFileDependencyClosure(Object owner, Object thisObject, Reference filesRef) {
        super(owner, thisObject);
        this.filesRef = filesRef;
    }

    /**
     * @param dependency
     * @return
     */
    public Object doCall(Object dependency) {
        Object dependencyProject = ((ProjectDependency) dependency).getDependencyProject();
        Vector files = (Vector) filesRef.get();

        // getDebugSoFiles returns an empty vector, never null, so addAll needs no null check here.
        // The boolean from addAll becomes the closure's result.
        return files.addAll((Vector) InvokerHelper.invokeMethod(getOwner(), "getDebugSoFiles",
                new Object[]{dependencyProject, InvokerHelper.getProperty(getOwner(), "flavorName")}));
    }

}
