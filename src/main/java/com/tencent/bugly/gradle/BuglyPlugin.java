/*
 * Gradle plugin that registers a "bugly" extension and, for Android projects, one upload task per
 * non-debug application or library variant. When such a task runs, UploadTaskClosure calls
 * initLocalInfos to load the settings into instance fields. It then gathers mapping text files and
 * .so files from this project and its compile-configuration project dependencies, and hands them
 * to processFiles. Each .so is turned into a symbol file by extractSymtabFile, and each file then
 * goes to uploadSymbolFile. Two FileRecorder logs under the project's bugly directory remember
 * earlier extractions and uploads, so unchanged files are not redone. The fields set by
 * initLocalInfos are shared by every later step, so it must run first and clearLocalInfos last.
 */
package com.tencent.bugly.gradle;

import com.android.builder.core.DefaultManifestParser;
import com.tencent.bugly.symtabtool.android.SymtabToolAndroid;
import com.tencent.bugly.symtabtool.common.upload.SymtabFileUploader;

import groovy.lang.Reference;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.codehaus.groovy.runtime.DefaultGroovyMethods;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;
import org.codehaus.groovy.runtime.typehandling.ShortTypeHandling;
import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.artifacts.ProjectDependency;
import org.gradle.api.file.ConfigurableFileTree;

/**
 * Bugly插件。
 */
public class BuglyPlugin implements Plugin<Project> {
	
	/**
	 * When a log read in processFiles already holds this many records or more, recreate is called
	 * on its recorder. The records read before that are still used for the current run.
	 */
	private static final int RECORD_MAX_NUMBER = 200;
	/**
	 * Log of extractions, one record per .so path and UUID together with the symbol file made from
	 * it.
	 */
	private static final String SYMTAB_RECORD_FILE_NAME = "BuglySymtabLog.txt";
	/**
	 * Log of uploads, with records keyed by file path, SHA-1 and app ID, plus channel, package and
	 * version for mapping files.
	 */
	private static final String UPLOAD_RECORD_FILE_NAME = "BuglyUploadLog.txt";

	/**
	 * 工程。
	 */
	private Project project;

	/**
	 * 工程目录。
	 */
	private String prjPath;
	
	/**
	 * Bugly插件生成文件所在的目录。
	 */
	private String buglyPath;

	/**
	 * 符号文件记录器。
	 */
	private FileRecorder symtabRecorder;

	/**
	 * 上传日志记录器。
	 */
	private FileRecorder uploadRecorder;

	/**
	 * Bugly上的应用ID。
	 */
	private String appId;

	/**
	 * Bugly上的应用Key。
	 */
	public String appKey;

	/**
	 * 应用版本。
	 */
	private String appVersion;

	/**
	 * 应用包名。
	 */
	private String appPackage;

	/**
	 * 渠道名称。
	 */
	private String appChannel;

	/**
	 * 应用类型名称。
	 */
	private String flavorName;

	/**
	 * 日志级别是否为DEBUG。
	 */
	private boolean isDebug = false;

	/**
	 * 是否上传。
	 */
	private boolean upload = true;

	/**
	 * 是否上传mapping文件。
	 */
	private boolean uploadMapping = true;

	/**
	 * 是否上传symbol文件。
	 */
	private boolean uploadSymbol = true;

	/**
	 * 是否是应用模块。
	 */
	private boolean isAppModule = true;

	/**
	 * 指定符号文件的输出目录名称。
	 */
	private String outputDirName = null;
	
	/**
	 * 待处理的文件。
	 */
	static class ArtifactFile {

		/**
		 * 符号文件
		 */
		public static final int SYMBOL_TYPE_SYMBOL = 0;

		/**
		 * mapping文件
		 */
		public static final int SYMBOL_TYPE_MAPPING = 1;

		/**
		 * 文件类型。
		 */
		public int type = SYMBOL_TYPE_SYMBOL;

		/**
		 * 文件名。
		 */
		public String fileName = null;
	}

	/**
	 * 应用于项目的操作。
	 * 
	 * @param project
	 * 
	 * @see org.gradle.api.Plugin#apply(java.lang.Object)
	 */
	@Override
	public void apply(Project project) {
		// The project is wrapped in a Reference so the variant closures can read it later, when
		// the variant collection calls them.
		Reference<Project> projectRef = new Reference<Project>(project);

		// These are JVM-wide system properties, so they stay set for later builds in the same
		// process.
		System.setProperty("org.gradle.color.error", "RED");
		System.setProperty("org.gradle.color.warn", "YELLOW");
		System.setProperty("org.gradle.color.info", "BLUE");

		// The extension is created before the Android check, so a bugly block in the build script
		// is accepted even in projects that get no tasks.
		project.getExtensions().create("bugly", BuglyPluginExtension.class);

		// A non-Android project returns here with the project and prjPath fields unset. No other
		// method in this class is reached for such a project.
		if(!project.hasProperty("android")) {
			return;
		}

		this.project = project;
		prjPath = project.getProjectDir().getAbsolutePath();
		
		// Only one collection is used: application variants when the android extension has them,
		// otherwise library variants.
		Object android = InvokerHelper.getProperty(project, "android");

		// 遍历所有应用变体
		if(DefaultTypeTransformation.booleanUnbox(InvokerHelper.invokeMethod(android, "hasProperty", "applicationVariants"))) {
			// Gradle's all runs the closure for the variants already present and for each variant
			// added later.
			InvokerHelper.invokeMethod(InvokerHelper.getProperty(android, "applicationVariants"), "all",
					new ApplicationVariantClosure(this, this, projectRef));
		}
		// 遍历所有库变体
		else if(DefaultTypeTransformation.booleanUnbox(InvokerHelper.invokeMethod(android, "hasProperty", "libraryVariants"))) {
			InvokerHelper.invokeMethod(InvokerHelper.getProperty(android, "libraryVariants"), "all",
					new LibraryVariantClosure(this, this, projectRef));
		}
	}

	/**
	 * 清除本地信息。
	 */
	private void clearLocalInfos() {
		// Closes the two recorders opened by initLocalInfos. Calling it before initLocalInfos
		// would dereference null fields.
		symtabRecorder.close();
		uploadRecorder.close();
	}
	
	/**
	 * 创建上传任务。
	 * 
	 * @param applicationVariant - 应用变体。
	 * @param taskName - 任务名。
	 * 
	 * @return
	 */
	private Task createUploadTask(final Object applicationVariant, final String taskName) {
        // Called dynamically by the variant closures. The task's only action is an
        // UploadTaskClosure holding this variant and this task name.
        Logger.debug("Create task(%s) for uploading symtab file to Bugly.", taskName);
			
   	    // 创建上传任务
    	Task uploadTask = project.task(taskName).doLast(
    			new UploadTaskClosure(this, this, new Reference<Object>(applicationVariant), new Reference<String>(taskName)));
        
        // 上传任务的任务分组名称
        uploadTask.setProperty("group", "bugly");

        // With the group set to "bugly", the task is listed under that group.
        return uploadTask;
	}
	
	/**
	 * 解析SO，生成符号文件。
	 * 
	 * @param soPath
	 * @param records
	 */
	private String extractSymtabFile(String soPath, Vector<Map<String, String>> records) {
		// 检查SO文件路径
		if(soPath == null) {
			return String.valueOf(false);
		}

		// 计算SO文件UUID
		String uuid = SymtabToolAndroid.getSoFileUuid(soPath);

		// Stays null unless a reusable record is found or a new extraction succeeds.
		String symbolFile = null;
		boolean found = false;

		// 检查是否已经解析过
		for(Iterator<Map<String, String>> iter = records.iterator(); iter.hasNext();) {
			Map<String, String> item = iter.next();

			if((!item.containsKey("file") || !item.get("file").equals(soPath))
					|| (!item.containsKey("uuid") || !item.get("uuid").equals(uuid))
					|| !item.containsKey("symbolFile")) {
				continue;
			}

			Logger.debug("The SO file had been extracted before.");

			// 生成的符号文件存在则不再解析
			symbolFile = item.get("symbolFile");
		
			if(new File(symbolFile).exists()) {
				found = true;
				break;
			}
		}

		if(!found) {
			// The arguments are assembled in order. For example, /p/libfoo.so with an output
			// directory /out and debug on gives "-i /p/libfoo.so -o /out -d".
			Vector<String> argv = new Vector<String>();
			
			argv.add("-i");
			argv.add(soPath);
			
			if(outputDirName != null) {
				argv.add("-o");
				argv.add(outputDirName);
			}
			
			if(isDebug) {
				argv.add("-d");
			}
			
			// 解析
			SymtabToolAndroid.main(argv.toArray(new String[0]));
			// The tool reports its result through static properties named extracted and
			// symtabFileName, read through Groovy, so they must be read right after main returns.
			if(!DefaultTypeTransformation.booleanUnbox(InvokerHelper.getProperty(SymtabToolAndroid.class, "extracted"))) {
				Logger.warn("Failed to extract symbol file for SO: %s", soPath);
				return String.valueOf(false);
			}

			symbolFile = ShortTypeHandling.castToString(InvokerHelper.getProperty(SymtabToolAndroid.class, "symtabFileName"));

			Logger.debug("Record symbol file: %s", symbolFile);

			// 记录解析日志
			Map<String, String> item = new HashMap<String, String>();
			// A record is written only after a successful extraction, so a failed .so is tried
			// again on the next run.
			item.put("file", soPath);
			item.put("uuid", uuid);
			item.put("symbolFile", symbolFile);
			symtabRecorder.record(item);
		}

		// Returns the path of either the reused or the newly made symbol file.
		return symbolFile;
	}

	/**
	 * 获取所有依赖项目的调试版本SO文件列表。
	 * 
	 * @return
	 */
	private Vector<File> getAllDebugSoFiles() {
		Vector<File> files = new Vector<File>();

		// Files from dependency projects come first and this project's own files last. Gradle's
		// getByName throws when no configuration named "compile" exists.
		DefaultGroovyMethods.each(project.getConfigurations().getByName("compile").getDependencies().withType(ProjectDependency.class),
				new DebugSoFileDependencyClosure(this, this, new Reference<Vector<File>>(files)));

		files.addAll(getDebugSoFiles(project, flavorName));

		return files;
	}
	
	/**
	 * 获取所有依赖项目疑似mapping文件的文件列表。
	 * 
	 * @return
	 */
	private Vector<File> getAllMappingFiles() {
		Vector<File> files = new Vector<File>();

		// The first Reference starts empty and serves as a scratch slot that the closure
		// overwrites for each dependency.
		DefaultGroovyMethods.each(project.getConfigurations().getByName("compile").getDependencies().withType(ProjectDependency.class),
				new MappingFileDependencyClosure(this, this, new Reference<Vector<File>>(null), new Reference<Vector<File>>(files)));
		
		// getMappingFile returns null for a project without an android property, so the null check
		// is needed here.
		Vector<File> mapping = getMappingFile(project, flavorName);
		if (mapping != null) {
			files.addAll(mapping);
		}
		
		return files;
	}
	
	/**
	 * 获取模块疑似mapping文件的文件列表。
	 * 
	 * @param project - 工程模块。
	 * @param flavor - 应用变体名称。
	 * 
	 * @return
	 */
	private Vector<File> getMappingFile(Object project, String flavor) {
		Vector<File> files = null;
		
		// For a null or non-Android project the result is null rather than an empty vector, and
		// MappingFileDependencyClosure relies on this to skip such projects.
		if (project == null || !DefaultTypeTransformation.booleanUnbox(InvokerHelper.invokeMethod(project, "hasProperty", "android"))) {
			return null;
		}
		
		files = new Vector<File>();
		Reference<String> flavorRef = new Reference<String>(flavor);
		Reference<Vector<File>> filesRef = new Reference<Vector<File>>(files);
		
		Object android = InvokerHelper.getProperty(project, "android");

		// 先从应用变体中获取mapping文件
		if (DefaultTypeTransformation.booleanUnbox(InvokerHelper.invokeMethod(android, "hasProperty", "applicationVariants"))) {
			InvokerHelper.invokeMethod(InvokerHelper.getProperty(android, "applicationVariants"), "all",
					new ApplicationVariantMappingClosure(this, this, flavorRef, filesRef));
		} else if (DefaultTypeTransformation.booleanUnbox(InvokerHelper.invokeMethod(android, "hasProperty", "libraryVariants"))) {
			InvokerHelper.invokeMethod(InvokerHelper.getProperty(android, "libraryVariants"), "all",
					new LibraryVariantMappingClosure(this, this, flavorRef, filesRef));
		}
		
		// The file-name search runs only when no variant reported a mapping file.
		if (files.isEmpty()) {
			String dirName = "";

			// With flavor "free", dirName becomes "free/", so the pattern requires a "free"
			// directory between two ** segments. A null or empty flavor adds no directory.
			if(flavor != null && !flavor.isEmpty()) {
				dirName = flavor + "/";
			}

			// 按文件名规则查找
			String pattern = "**/" + dirName + "/**/*mapping*.txt";
			Reference<String> patternRef = new Reference<String>(pattern);
			// The lookups run in order: buildDir with the flavor pattern, then projectDir with the
			// same pattern, then projectDir with any *mapping*.txt whatever the flavor. Each later
			// one runs only if the previous tree matched nothing.
			ConfigurableFileTree cft = (ConfigurableFileTree) InvokerHelper.invokeMethod(project, "fileTree",
					new Object[]{InvokerHelper.getProperty(project, "buildDir"), new MappingFileTreeClosure(this, this, patternRef)});
	
			if (cft.isEmpty()) {
				cft = (ConfigurableFileTree) InvokerHelper.invokeMethod(project, "fileTree",
						new Object[]{InvokerHelper.getProperty(project, "projectDir"), new MappingFileFallbackClosure(this, this, patternRef)});
			}
	
			// 使用备选方案
			if (cft.isEmpty()) {
				cft = (ConfigurableFileTree) InvokerHelper.invokeMethod(project, "fileTree",
						new Object[]{InvokerHelper.getProperty(project, "projectDir"),
								new MappingFileBackupTreeClosure(this, this, new Reference<String>("**/*mapping*.txt"))});
			}
	
			// getFiles resolves the tree into the set of matching files.
			files.addAll(cft.getFiles());
		}
		
		return files;
	}
	
	/**
	 * 获取模块中调试版本SO文件的文件列表。
	 * 
	 * @param project - 工程模块。
	 * @param flavor - 应用变体名称。
	 * 
	 * @return
	 */
	private Vector<File> getDebugSoFiles(final Object project, final String flavor) {
		// Unlike getMappingFile, this method returns an empty vector and never null, even for a
		// null project.
		Vector<File> files = new Vector<File>();
		
		if (project == null) {
			return files;
		}

		String pattern = "**/" + ((flavor != null && !flavor.isEmpty()) ? flavor + "/" : "") + "release/obj/**/*.so";
		Reference<String> patternRef = new Reference<String>(pattern);
		Reference<String> backupPatternRef = new Reference<String>("**/obj/**/*.so");
		ConfigurableFileTree cft = (ConfigurableFileTree) InvokerHelper.invokeMethod(project, "fileTree",
				new Object[]{InvokerHelper.getProperty(project, "buildDir"), new DebugSoFileTreeClosure(this, this, patternRef)});

		if (cft.isEmpty()) {
			cft = (ConfigurableFileTree) InvokerHelper.invokeMethod(project, "fileTree",
					new Object[]{InvokerHelper.getProperty(project, "projectDir"), new DebugSoFallbackTreeClosure(this, this, patternRef)});
		}

		// 使用备选方案
		if (cft.isEmpty()) {
			cft = (ConfigurableFileTree) InvokerHelper.invokeMethod(project, "fileTree",
					new Object[]{InvokerHelper.getProperty(project, "projectDir"), new DebugSoBackupTreeClosure(this, this, backupPatternRef)});
		}

		files.addAll(cft.getFiles());
		
		return files;
	}
	
	/**
	 * @param dirPath - 目录路径。
	 * 
	 * @return 目录名称。
	 */
	private String getDirName(String dirPath) {
		if(dirPath == null) {
			return null;
		}

		// 创建目录
		if(!new File(dirPath).exists() && !new File(dirPath).mkdirs()) {
			Logger.warn("Failed to create dir: %s", dirPath);
		}

		return new File(dirPath).getAbsolutePath();
	}
	
	/**
	 * 获取输出目录名称。
	 * 
	 * @return
	 */
	private String getOutputDirName() {
		// The bugly.outputDir value takes effect only when it is non-null.
		String dirName = ShortTypeHandling.castToString(
				InvokerHelper.getProperty(InvokerHelper.getProperty(project, "bugly"), "outputDir"));
		
		if (dirName == null) {
			// Without outputDir, symbol files go to buglyPath, so initLocalInfos must set
			// buglyPath before calling this method.
			return buglyPath;
		}
		
		// A configured directory is created if missing, and its absolute form is returned.
		return getDirName(dirName);
	}

	/**
	 * 获取应用变体版本名称。
	 * 
	 * @param applicationVariant - 应用变体。
	 * 
	 * @return
	 */
	private String getVersionName(final Object applicationVariant) {
		// Three sources are tried in order, and a null or empty result moves on to the next: the
		// variant's getVersionName, then defaultConfig.versionName, then the main manifest. The
		// result can still be null.
		String versionName = null;
		Object android = InvokerHelper.getProperty(project, "android");

		// 返回应用变体版本
		if(DefaultTypeTransformation.booleanUnbox(InvokerHelper.invokeMethod(android, "hasProperty", "applicationVariants"))) {
			// The variant is asked only when the android extension has applicationVariants, so
			// library projects start at defaultConfig.
			versionName = ShortTypeHandling.castToString(InvokerHelper.invokeMethod(applicationVariant, "getVersionName", null));
		}

		// 返回默认版本
		if(versionName == null || versionName.isEmpty()) {
			versionName = ShortTypeHandling.castToString(
					InvokerHelper.getProperty(InvokerHelper.getProperty(android, "defaultConfig"), "versionName"));
		}

		// 返回清单文件中指定的版本
		if(versionName == null || versionName.isEmpty()) {
			Object srcFile = InvokerHelper.getProperty(InvokerHelper.getProperty(InvokerHelper.getProperty(
					InvokerHelper.getProperty(android, "sourceSets"), "main"), "manifest"), "srcFile");
			// The manifest parser is built dynamically from the main source set's manifest
			// srcFile.
			Object mp = InvokerHelper.invokeConstructorOf(DefaultManifestParser.class, srcFile);
			versionName = ShortTypeHandling.castToString(InvokerHelper.invokeMethod(mp, "getVersionName", null));
		}
		
		return versionName;
	}

	/**
	 * 初始化插件运行过程中要用到的本地信息。
	 * 
	 * @param applicationVariant - 应用变体。
	 * 
	 * @return true | false
	 */
	private boolean initLocalInfos(Object applicationVariant) {
		// Bugly插件目录
		buglyPath = getDirName(prjPath + File.separator + "bugly");
		
		// 创建本地记录器
		symtabRecorder = new FileRecorder(new File(buglyPath, SYMTAB_RECORD_FILE_NAME));
		// Both recorders are rebuilt on every task run, inside the project's bugly directory, for
		// example <projectDir>/bugly/BuglyUploadLog.txt.
		uploadRecorder = new FileRecorder(new File(buglyPath, UPLOAD_RECORD_FILE_NAME));

		Object bugly = InvokerHelper.getProperty(project, "bugly");
		// Where present, the variant's ext properties named buglyAppId, buglyAppKey,
		// buglyAppPackage, buglyAppVersion and buglyAppChannel override the extension values for
		// this variant only.
		Object ext = InvokerHelper.getProperty(applicationVariant, "ext");

		// 获取上传设置
		upload = DefaultTypeTransformation.booleanUnbox(InvokerHelper.getProperty(bugly, "upload"));
		// These flags are read again on every run and then used by processFiles, uploadSymbolFile
		// and extractSymtabFile.
		uploadMapping = DefaultTypeTransformation.booleanUnbox(InvokerHelper.getProperty(bugly, "uploadMapping"));
		uploadSymbol = DefaultTypeTransformation.booleanUnbox(InvokerHelper.getProperty(bugly, "uploadSymbol"));
		isDebug = DefaultTypeTransformation.booleanUnbox(InvokerHelper.getProperty(bugly, "debug"));

		// 获取当前应用类型
		flavorName = ShortTypeHandling.castToString(InvokerHelper.invokeMethod(applicationVariant, "getFlavorName", null));
		if(flavorName != null && !flavorName.isEmpty()) {
			// Ignore
		}
		Logger.debug("Falvor name: %s", flavorName);

		// 获取应用ID
		appId = ShortTypeHandling.castToString(InvokerHelper.getProperty(bugly, "appId"));
		// An ext buglyAppId on the variant takes precedence over bugly.appId.
		if(ext != null && DefaultTypeTransformation.booleanUnbox(InvokerHelper.invokeMethod(ext, "has", "buglyAppId"))) {
			appId = ShortTypeHandling.castToString(InvokerHelper.getProperty(ext, "buglyAppId"));
		}
		Logger.debug("App ID: %s", appId);

		// 获取应用Key
		appKey = ShortTypeHandling.castToString(InvokerHelper.getProperty(bugly, "appKey"));
		if(ext != null && DefaultTypeTransformation.booleanUnbox(InvokerHelper.invokeMethod(ext, "has", "buglyAppKey"))) {
			appKey = ShortTypeHandling.castToString(InvokerHelper.getProperty(ext, "buglyAppKey"));
		}
		// Only whether a key is set is logged; the key itself is masked.
		Logger.debug("App key: %s", (appKey == null ? "null" : "******"));

		// Without both values the method returns false, and UploadTaskClosure stops before
		// searching for any files.
		if(appId == null || appKey == null) {
			Logger.error("App ID or App key has not been set, please check your setting!");
			return false;
		}

		// 获取应用包名
		appPackage = ShortTypeHandling.castToString(InvokerHelper.getProperty(applicationVariant, "applicationId"));
		// The package is chosen in rising priority: the variant's applicationId, then
		// bugly.appPackage when non-null, then ext buglyAppPackage.
		if(InvokerHelper.getProperty(bugly, "appPackage") != null) {
			appPackage = ShortTypeHandling.castToString(InvokerHelper.getProperty(bugly, "appPackage"));
		}
		if(ext != null && DefaultTypeTransformation.booleanUnbox(InvokerHelper.invokeMethod(ext, "has", "buglyAppPackage"))) {
			appPackage = ShortTypeHandling.castToString(InvokerHelper.getProperty(ext, "buglyAppPackage"));
		}
		Logger.debug("App package: %s", appPackage);

		// 获取应用版本
		appVersion = getVersionName(applicationVariant);
		// The version is chosen in rising priority: getVersionName, then bugly.appVersion when
		// non-null, then ext buglyAppVersion.
		if(InvokerHelper.getProperty(bugly, "appVersion") != null) {
			appVersion = ShortTypeHandling.castToString(InvokerHelper.getProperty(bugly, "appVersion"));
		}
		if(ext != null && DefaultTypeTransformation.booleanUnbox(InvokerHelper.invokeMethod(ext, "has", "buglyAppVersion"))) {
			appVersion = ShortTypeHandling.castToString(InvokerHelper.getProperty(ext, "buglyAppVersion"));
		}
		Logger.debug("App version: %s", appVersion);

		// 获取渠道名称
		appChannel = ShortTypeHandling.castToString(InvokerHelper.getProperty(bugly, "appChannel"));
		if(ext != null && DefaultTypeTransformation.booleanUnbox(InvokerHelper.invokeMethod(ext, "has", "buglyAppChannel"))) {
			appChannel = ShortTypeHandling.castToString(InvokerHelper.getProperty(ext, "buglyAppChannel"));
		}
		// The flavor name becomes the channel only when neither the extension nor ext gave one.
		// For example, flavor "free" with no channel set gives appChannel "free".
		if(appChannel == null && flavorName != null && !flavorName.isEmpty()) {
			appChannel = flavorName;
		}
		if(appChannel != null) {
			Logger.debug("App channel: %s", appChannel);
		}

		// 获取符号文件输出目录
		outputDirName = getOutputDirName();
		if(outputDirName != null) {
			Logger.debug("Output directory: %s", outputDirName);
		}

		return true;
	}

	/**
	 * 处理给定的文件列表。
	 * 
	 * @param files
	 */
	private void processFiles(Vector<ArtifactFile> files) {
		// An empty list returns before either log is read.
		if(files.isEmpty()) {
			return;
		}

		// 检查是否要上传
		Vector<Map<String, String>> uploadRecords = null;
		// Upload records are read only when uploading is on. Otherwise null is passed on, and
		// ProcessFilesClosure reaches uploadSymbolFile only when upload is true.
		if(upload) {
			// 读取上传日志
			Logger.debug("Read all upload records.");
			uploadRecords = uploadRecorder.readAllRecords();
			
			Logger.debug("Number of upload records is: %d", uploadRecords.size());
			
			if (uploadRecords.size() >= RECORD_MAX_NUMBER) {
				uploadRecorder.recreate();
			}
		} else {
			Logger.info("Uploading is disable.");
		}

		// 读取符号解析日志
		Logger.debug("Read all symbol records.");
		// Symbol records are read even with uploading off, because .so files are still extracted.
		Vector<Map<String, String>> symbolRecords = symtabRecorder.readAllRecords();
		
		Logger.debug("Number of symbol records is: %d", symbolRecords.size());
		
		if (symbolRecords.size() >= RECORD_MAX_NUMBER) {
			symtabRecorder.recreate();
		}

		// 遍历所有文件
		DefaultGroovyMethods.each(files, new ProcessFilesClosure(this, this,
				new Reference<Vector<Map<String, String>>>(uploadRecords),
				new Reference<Vector<Map<String, String>>>(symbolRecords)));
	}

	/**
	 * 上传符号文件到Bugly。
	 * 
	 * @param af - 待上传的文件。
	 * @param records - 上传记录。
	 * 
	 * @return
	 */
	private boolean uploadSymbolFile(final ArtifactFile af, Vector<Map<String, String>> records) {
		// A disabled file type returns true as if it were handled. A wrong extension returns
		// false: a mapping entry must end in ".txt" and a symbol entry in ".zip".
		switch(af.type) {
		// mapping文件
		case ArtifactFile.SYMBOL_TYPE_MAPPING:
			if (!uploadMapping) {
				Logger.info("Uploading of mapping file is disable.");
				return true;
			}
			
			// 忽略非关键文件
			if (!af.fileName.endsWith(".txt")) {
				Logger.error("Mapping file to upload is not valid: %s", af.fileName);
				return false;
			}
			break;

		// 符号文件
		case ArtifactFile.SYMBOL_TYPE_SYMBOL:
			if (!uploadSymbol) {
				Logger.info("Uploading of symbol file is disable.");
				return true;
			}
			
			// 忽略非关键文件
			if (!af.fileName.endsWith(".zip")) {
				Logger.error("Symbol file to upload is not valid: %s", af.fileName);
				return false;
			}
			break;

		default:
			Logger.error("Unknown file type: %d", af.type);
			return false;
		}

		// 计算文件SHA1
		String fileSha1 = Utils.getFileSha1(af.fileName);

		// Symbol files match on path, SHA-1 and app ID. Mapping files must also match the recorded
		// channel, package and version, a missing one recorded as "null".
		boolean found = false;

		// 检查是否已经上传过
		for(Iterator<Map<String, String>> iter = records.iterator(); iter.hasNext();)
		{
			Map<String, String> item = iter.next();

			if((item.containsKey("file") && item.get("file").equals(af.fileName))
				&& (item.containsKey("sha1") && item.get("sha1").equals(fileSha1))
				&& (item.containsKey("appId") && item.get("appId").equals(appId))
				&& (af.type != ArtifactFile.SYMBOL_TYPE_MAPPING
					|| String.valueOf(appChannel).equals(item.get("appChannel"))
						&& String.valueOf(appPackage).equals(item.get("appPackage"))
						&& String.valueOf(appVersion).equals(item.get("appVersion")))) {
				found = true;
				break;
			}
		}

		if(found) {
			Logger.info("The file had been uploaded before.");
		} else {
			Logger.info("Uploading file: %s", af.fileName);
			
			// The tool's log printer and debug mode are set again before each upload.
			SymtabToolAndroid.setLogPrinter();
			// 测试环境
			if (isDebug) {
				SymtabToolAndroid.setDebugMode(true);
			} else {
				SymtabToolAndroid.setDebugMode(false);
			}
			
			// 设置上传参数
			SymtabFileUploader.UploadInfo uploadInfo = new SymtabFileUploader.UploadInfo();
			File file = new File(af.fileName);
			uploadInfo.file = file;
			uploadInfo.fileName = file.getName();
			
			switch(af.type) {
			case ArtifactFile.SYMBOL_TYPE_MAPPING:
				uploadInfo.symbolType = SymtabFileUploader.UploadInfo.SYMBOL_TYPE_JAVA;

				// 渠道不为空时文件名加上渠道前缀
				if(appChannel != null) {
					uploadInfo.appChannel = appChannel;
					uploadInfo.fileName = String.format("%s-%s", appChannel, uploadInfo.fileName);
				}
				break;

			case ArtifactFile.SYMBOL_TYPE_SYMBOL:
				uploadInfo.symbolType = SymtabFileUploader.UploadInfo.SYMBOL_TYPE_NATIVE;
				break;

			// This branch cannot be reached, because the first switch has already returned for
			// unknown types.
			default:
				Logger.error("Unknown file type: %d", af.type);
				return false;
			}

			uploadInfo.appId = appId;
			uploadInfo.appKey = appKey;
			uploadInfo.appVersion = appVersion;
			uploadInfo.appPackage = appPackage;

			if(!SymtabFileUploader.uploadSymtabFile(uploadInfo)) {
				Logger.warn("Failed to upload.");
				return false;
			}

			Logger.info("Successfully uploaded.");
			
			Logger.debug("Record uploaded file: %s", af.fileName);
			
			// The record is written only after a successful upload, so a failed file is tried
			// again on the next run. Channel, package and version are stored for every mapping
			// file (FileRecorder writes a null one as "null").
			LinkedHashMap<String, String> item = new LinkedHashMap<String, String>();
			item.put("file", af.fileName);
			item.put("sha1", fileSha1);
			item.put("appId", appId);
			// mapping文件
			if(af.type == ArtifactFile.SYMBOL_TYPE_MAPPING) {
				item.put("appChannel", appChannel);
				item.put("appPackage", appPackage);
				item.put("appVersion", appVersion);
			}

			// 记录上传日志
			uploadRecorder.record(item);
		}

		// True covers both a file skipped as already uploaded and one uploaded now.
		// ProcessFilesClosure does not use the result.
		return true;
	}
}

/* vim: set expandtab ts=4 sw=4 sts=4 tw=100: */
