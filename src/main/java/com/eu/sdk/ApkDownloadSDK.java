package com.eu.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.eu.sdk.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads an APK off the main thread and hands it to the system installer. The file is named
 * after the app (name, else package name, else the url's file name) and its version; a file
 * already there is used again unless force is set. With an MD5 given, a file that does not match
 * is deleted and the download fails. Silent downloads show no messages.
 */
public class ApkDownloadSDK {

    private static ApkDownloadSDK instance;

    private ApkDownloadSDK() {
    }

    public static ApkDownloadSDK getInstance() {
        if (instance == null) {
            instance = new ApkDownloadSDK();
        }
        return instance;
    }

    public void download(Context context, String url, boolean slience, boolean force) {
        download(context, null, null, url, null, null, slience, force);
    }

    public void download(Context context, String packageName, String name, String url, String md5, boolean slience, boolean force) {
        download(context, packageName, name, url, null, md5, slience, force);
    }

    public void download(final Context context, String packageName, final String name, final String url, String version, final String md5, final boolean slience, final boolean force) {
        final Handler main = new Handler(Looper.getMainLooper());
        final File file = new File(getDownloadDir(context), getFileName(packageName, name, url, version));
        toast(main, context, slience, "开始下载 " + file.getName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (force || !file.exists() || !md5Matches(file, md5)) {
                        fetch(url, file);
                        if (!md5Matches(file, md5)) {
                            file.delete();
                            throw new Exception("MD5 mismatch: " + url);
                        }
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            install(context, file);
                        }
                    });
                } catch (Exception e) {
                    Log.d("EUSDK", "download failed: " + Log.getStackTraceString(e));
                    toast(main, context, slience, "下载失败 " + file.getName());
                }
            }
        }).start();
    }

    static File getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        dir.mkdirs();
        return dir;
    }

    private static String getFileName(String packageName, String name, String url, String version) {
        String base = name;
        if (TextUtils.isEmpty(base)) {
            base = packageName;
        }
        if (TextUtils.isEmpty(base)) {
            base = Uri.parse(url).getLastPathSegment();
            if (base != null && base.endsWith(".apk")) {
                base = base.substring(0, base.length() - 4);
            }
        }
        if (TextUtils.isEmpty(base)) {
            base = "download";
        }
        if (!TextUtils.isEmpty(version)) {
            base = base + "_" + version;
        }
        return base.replace('/', '_') + ".apk";
    }

    private static void fetch(String url, File file) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        File tmp = new File(file.getPath() + ".tmp");
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode() + ": " + url);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            file.delete();
            if (!tmp.renameTo(file)) {
                throw new Exception("cannot write " + file);
            }
        } finally {
            tmp.delete();
            conn.disconnect();
        }
    }

    /**
     * True when no MD5 is given or the file's MD5 is the one given (in any case).
     */
    private static boolean md5Matches(File file, String md5) throws Exception {
        if (TextUtils.isEmpty(md5)) {
            return true;
        }
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString().equalsIgnoreCase(md5.trim());
    }

    private static void install(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android 7 on, a file:// URI leaving the app is refused; the installers before it
        // take only file:// URIs.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? ApkFileProvider.getUri(context, file) : Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    private static void toast(Handler main, final Context context, boolean slience, final String msg) {
        if (slience) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
