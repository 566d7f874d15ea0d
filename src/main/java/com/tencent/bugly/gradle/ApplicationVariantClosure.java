/*
 * Runs once for each Android application variant and creates an upload task for every variant
 * whose name does not contain "debug". It reads the variant name and capitalizes it, then sets the
 * global log level from bugly.debug. It asks the owning plugin's createUploadTask for a task named
 * buglyUploadSymbol plus that name. It then makes the task depend on the matching assemble task,
 * so the upload runs after packaging.
 */
package com.tencent.bugly.gradle;

import groovy.lang.Closure;
import groovy.lang.Reference;

import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.codehaus.groovy.runtime.StringGroovyMethods;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;
import org.codehaus.groovy.runtime.typehandling.ShortTypeHandling;
import org.gradle.api.Project;
import org.gradle.api.Task;

/**
 * 应用变体处理类。
 *
 */
class ApplicationVariantClosure extends Closure implements GeneratedClosure {
    /**
     * The project captured in BuglyPlugin.apply, passed in a Reference so this closure can read it
     * whenever the variant collection calls it.
     */
    private Reference projectRef;

    public ApplicationVariantClosure(Object owner, Object thisObject, Reference projectRef) {
        super(owner, thisObject);
        this.projectRef = projectRef;
    }

    /**
     * @param applicationVariant
     * @return
     */
    public Object doCall(Object applicationVariant) {
        Project project = (Project) projectRef.get();
        // Capitalizing gives the suffix used in both task names: a variant named "release" gives
        // "Release", so "assembleRelease" and "buglyUploadSymbolRelease".
        String variantName = StringGroovyMethods.capitalize(
                ShortTypeHandling.castToString(InvokerHelper.getProperty(applicationVariant, "name")));

        // bugly.debug sets the global log level both ways: DEBUG when true, the default INFO when
        // false, so a module built after a debug one in the same daemon prints no debug lines.
        Logger.setLogLevel(DefaultTypeTransformation.booleanUnbox(
                InvokerHelper.getProperty(InvokerHelper.getProperty(project, "bugly"), "debug"))
                ? Logger.DEBUG_LEVEL : Logger.INFO_LEVEL);
        Logger.debug("Variant name: %s", variantName);

        // 调试版本不创建上传任务
        if (variantName.toLowerCase().contains("debug")) {
            // The check is case-insensitive, so names such as "freeDebug" and "DEBUG" are both
            // skipped.
            Logger.debug("Skip variant: %s", variantName);
            return "";
        }

        // 创建上传任务
        final String taskName = "buglyUploadSymbol" + variantName;
        // createUploadTask is reached through Groovy's dynamic dispatch on the owning plugin.
        Task upload = (Task) InvokerHelper.invokeMethod(getOwner(), "createUploadTask",
                new Object[]{applicationVariant, taskName});

        // 放到打包结束后执行
        Task assemble = project.getTasks().findByName("assemble" + variantName);
        // When no assemble task exists for this variant, the upload falls back to the plain
        // "assemble" task, and getAt throws if that task is missing too.
        if (assemble != null) {
            upload.dependsOn(assemble);
            Logger.debug("%s depends on: %s", taskName, assemble.getName());
        } else {
            upload.dependsOn(project.getTasks().getAt("assemble"));
        }

        return "";
    }

}
