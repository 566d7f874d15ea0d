/*
 * Uploads one symbol file to the crash-reporting server and reports whether the server accepted
 * it. uploadSymtabFile first checks the caller-filled UploadInfo with validate and builds the
 * address of a manual-upload web page as a fallback. It then calls doUpload up to twice. doUpload
 * picks the endpoint and sends the credentials in both the query string and the form fields. It
 * hands the file to SymtabUploadHttp.postFile and reads a numeric code out of the reply text; only
 * code 0 counts as success.
 */
package com.tencent.bugly.symtabtool.common.upload;

import com.tencent.bugly.symtabtool.common.utils.ErrorLog;
import com.tencent.bugly.symtabtool.common.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SymtabFileUploader {

    /**
     * Value of UploadInfo.buglyVersion that selects 2.x behaviour: lighter validation and the
     * newer manual-upload page. Any other value, null included, is handled as 1.x.
     */
    public static final String BUGLY_VERSION_2X = "2.x";

    /** System property: the upload address to use instead of the default server (for a local server). */
    public static final String UPLOAD_URL_PROPERTY = "bugly.upload.url";

    /**
     * Makes one upload attempt and returns true only when the reply carries code 0. Network
     * errors, a non-success HTTP status, a missing code or an unparsable code all give false.
     */
    private static boolean doUpload(SymtabFileUploader.UploadInfo info) {
        StringBuilder url = new StringBuilder();
        // A set system property wins over both built-in endpoints; otherwise isRqd picks between
        // the two built-in ones.
        String server = System.getProperty(UPLOAD_URL_PROPERTY);
        if(server != null) {
            url.append(server);
        } else if(!info.isRqd) {
            url.append("https://api.bugly.qq.com/openapi/file/upload/symbol");
        } else {
            url.append("http://api.bugly.ext.wsd.com/openapi/file/upload/symbol");
        }

        // app_key and app_id travel in the query string as well as in the form fields below.
        url.append("?").append(Utils.urlEncodeString("app_key")).append("=").append(Utils.urlEncodeString(info.appKey)).append("&").append(Utils.urlEncodeString("app_id")).append("=").append(Utils.urlEncodeString(info.appId));
        Map<String, String> params = new HashMap<>();
        params.put("api_version", "1");
        params.put("app_id", info.appId);
        params.put("app_key", info.appKey);
        params.put("symbolType", info.symbolType);
        params.put("fileName", info.fileName);
        // Optional fields are added only when set, so the server gets no bundleId or
        // productVersion entry for them.
        if(info.appPackage != null) {
            params.put("bundleId", info.appPackage);
        }

        if(info.appVersion != null) {
            params.put("productVersion", info.appVersion);
        }

        // 0: Java symbol file, 1: any other symbol file
        int fileType;
        // Java files are sent as text (fileType 0) and may carry a channel; iOS, native and any
        // other type are sent as binary (1), which postFile maps to a content type.
        if(info.symbolType.equals(UploadInfo.SYMBOL_TYPE_JAVA)) {
            fileType = 0;
            if(info.appChannel != null) {
                params.put("channel", info.appChannel);
            }

            // validate already requires appVersion for Java files in both modes, so this puts a
            // non-null value.
            params.put("productVersion", info.appVersion);
        } else {
            fileType = 1;
        }

        SymtabUploadHttp.UploadResponse response = SymtabUploadHttp.postFile(url.toString(), true, info.file, fileType, params);
        if(response != null && response.responseBody != null) {
            // Only the first match counts; a body whose code field holds "0" succeeds, while one
            // holding "12" logs 12 and fails.
            Matcher matcher = Pattern.compile("\"reponseCode\":\"([\\d]+)\"").matcher(response.responseBody);
            if(matcher.find() && matcher.groupCount() == 1) {
                try {
                    // The pattern accepts digits only, so parsing can fail only when the number
                    // exceeds the int range.
                    if(Integer.parseInt(matcher.group(1)) == 0) {
                        return true;
                    }

                    ErrorLog.warn("ReponseCode from server is %s.", matcher.group(1));
                } catch (NumberFormatException e) {
                    // an unparsable code counts as a failed upload
                }
            }
        }

        return false;
    }

    /**
     * Returns false without any network call when validate fails. After two failed attempts it
     * logs the manual-upload page and the local file's absolute path.
     */
    public static boolean uploadSymtabFile(UploadInfo info) {
        if(!info.validate()) {
            ErrorLog.info("Can not upload symtab file.");
            return false;
        } else {
            StringBuilder builder = new StringBuilder();
            // The 2.x page uses pid 2 for iOS and 1 for every other type. The 1.x page uses pid 1
            // for Java and native and 2 for iOS, and adds no pid after the trailing & for other
            // types.
            if(info.buglyVersion != null && info.buglyVersion.equals(BUGLY_VERSION_2X)) {
                builder.append("https://bugly.qq.com/v2/crash-reporting/preferences/dsyms");
                builder.append("/");
                builder.append(info.appId);
                builder.append("?pid=");
                if(info.symbolType.equals(UploadInfo.SYMBOL_TYPE_IOS)) {
                    builder.append("2");
                } else {
                    builder.append("1");
                }
            } else {
                builder.append("http://bugly.qq.com/manage");
                builder.append("?app=");
                builder.append(info.appId);
                builder.append("&");
                if(info.symbolType.equals(UploadInfo.SYMBOL_TYPE_JAVA) || info.symbolType.equals(UploadInfo.SYMBOL_TYPE_NATIVE)) {
                    builder.append("pid=1");
                } else if(info.symbolType.equals(UploadInfo.SYMBOL_TYPE_IOS)) {
                    builder.append("pid=2");
                }
            }

            String manualUploadUrl = builder.toString();
            ErrorLog.info("Upload symbol file: %s", info.fileName);

            // Two attempts in total: the first runs at once, the second after a 3000 ms pause.
            for(int attempt = 0; attempt < 2; ++attempt) {
                if(attempt > 0) {
                    Utils.sleep(3000L);
                }

                if(doUpload(info)) {
                    ErrorLog.info("Successfully uploaded.");
                    return true;
                }
            }

            ErrorLog.error("Failed to upload symtab file.");
            ErrorLog.info("You can manually upload the file on Bugly website: %s", manualUploadUrl);
            ErrorLog.info("The file should be manually uploaded is: %s", info.file.getAbsolutePath());
            return false;
        }
    }

    /**
     * Plain holder whose public fields the caller sets one by one; validate must pass before any
     * upload.
     */
    public static class UploadInfo {

        /**
         * Codes compared with equals against symbolType, which decides the pid on the manual page
         * and the text or binary upload.
         */
        public static final String SYMBOL_TYPE_IOS = "2";
        public static final String SYMBOL_TYPE_JAVA = "1";
        public static final String SYMBOL_TYPE_NATIVE = "3";
        public String appChannel = null;
        public String appId = null;
        public String appKey = null;
        public String appPackage = null;
        public String appVersion = null;
        public File file = null;
        public String buglyVersion = BUGLY_VERSION_2X;
        public String fileName = null;
        public boolean isRqd = false;
        public String symbolType = null;

        /**
         * Checks fields in order and stops at the first gap, logging it. appId, appKey,
         * symbolType, file and fileName are always required. Outside 2.x mode appPackage and
         * appVersion are also required, with the gap logged only at debug level. In 2.x mode
         * appVersion is required only for Java files.
         */
        public boolean validate() {
            if(this.appId == null) {
                ErrorLog.warn("Uploading info is missing: APP ID");
                return false;
            } else if(this.appKey == null) {
                ErrorLog.warn("Uploading info is missing: APP key");
                return false;
            } else if(this.symbolType == null) {
                ErrorLog.warn("Uploading info is missing: symbol type");
                return false;
            } else if(this.file == null) {
                ErrorLog.warn("Uploading info is missing: file");
                return false;
            } else if(this.fileName == null) {
                ErrorLog.warn("Uploading info is missing: file name");
                return false;
            } else if(this.buglyVersion == null || !this.buglyVersion.equals(BUGLY_VERSION_2X)) {
                if(this.appPackage == null) {
                    ErrorLog.debug("Uploading info for Bugly 1.x is missing: APP package");
                    return false;
                } else if(this.appVersion == null) {
                    ErrorLog.debug("Uploading info for Bugly 1.x is missing: APP version");
                    return false;
                } else {
                    return true;
                }
            } else if(this.symbolType.equals(SYMBOL_TYPE_JAVA) && this.appVersion == null) {
                ErrorLog.warn("Uploading info is missing: APP version");
                return false;
            } else {
                return true;
            }
        }
    }
}
