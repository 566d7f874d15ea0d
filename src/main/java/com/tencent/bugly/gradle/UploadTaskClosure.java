/*
 * Is the doLast action of each upload task and drives one run. It checks bugly.execute, then has
 * the plugin load settings through initLocalInfos. It wraps every mapping file as a mapping entry
 * and every .so file as a symbol entry. Finally it passes the list to processFiles and closes the
 * logs with clearLocalInfos. The variant and task name come from createUploadTask.
 */
package com.tencent.bugly.gradle;

import groovy.lang.Closure;
import groovy.lang.Reference;

import java.io.File;
import java.util.Vector;

import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * 上传任务的执行体。
 *
 */
class UploadTaskClosure extends Closure implements GeneratedClosure {
    private Reference variantRef;
    private Reference taskNameRef;

    public UploadTaskClosure(Object owner, Object thisObject, Reference variantRef, Reference taskNameRef) {
        super(owner, thisObject);
        this.variantRef = variantRef;
        this.taskNameRef = taskNameRef;
    }

    /**
     * @param task - 当前任务。
     * @return
     */
    public Object doCall(Object task) {
        Object plugin = getOwner();
        Object applicationVariant = variantRef.get();

        Logger.info("Task %s, app module: %s", taskNameRef.get(), InvokerHelper.getProperty(plugin, "isAppModule"));

        Object project = InvokerHelper.getProperty(plugin, "project");
        // bugly.execute is read when the task runs, not at configuration time.
        if (!DefaultTypeTransformation.booleanUnbox(
                InvokerHelper.getProperty(InvokerHelper.getProperty(project, "bugly"), "execute"))) {
            Logger.info("Bugly task is disabled.");
            return false;
        }

        Logger.debug("Init local infos.");
        // initLocalInfos must come first, because the file searches read flavorName and the rest
        // of the run uses the recorders and flags it sets.
        if (!DefaultTypeTransformation.booleanUnbox(
                InvokerHelper.invokeMethod(plugin, "initLocalInfos", new Object[]{applicationVariant}))) {
            return false;
        }

        Vector<BuglyPlugin.ArtifactFile> files = new Vector<BuglyPlugin.ArtifactFile>();

        // mapping文件
        for (Object mapping : (Vector) InvokerHelper.invokeMethod(plugin, "getAllMappingFiles", null)) {
            BuglyPlugin.ArtifactFile af = new BuglyPlugin.ArtifactFile();
            af.type = BuglyPlugin.ArtifactFile.SYMBOL_TYPE_MAPPING;
            af.fileName = ((File) mapping).getAbsolutePath();
            Logger.debug("Mapping file: %s", af.fileName);
            files.add(af);
        }

        // 调试版本SO文件
        for (Object so : (Vector) InvokerHelper.invokeMethod(plugin, "getAllDebugSoFiles", null)) {
            BuglyPlugin.ArtifactFile af = new BuglyPlugin.ArtifactFile();
            af.type = BuglyPlugin.ArtifactFile.SYMBOL_TYPE_SYMBOL;
            af.fileName = ((File) so).getAbsolutePath();
            Logger.debug("SO file: %s", af.fileName);
            files.add(af);
        }

        // An empty list makes processFiles return at once.
        InvokerHelper.invokeMethod(plugin, "processFiles", new Object[]{files});

        // The logs are closed only on this path. The early returns above do not reach
        // clearLocalInfos.
        InvokerHelper.invokeMethod(plugin, "clearLocalInfos", null);

        return true;
    }

}
