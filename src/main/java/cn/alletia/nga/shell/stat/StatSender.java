package cn.alletia.nga.shell.stat;

import android.content.Context;

import java.util.Collection;
import java.util.Map;

/**
 * Sends the shell's statistics logs.
 */
public interface StatSender {

    void init(Context context, String appId, boolean needSetRemote);

    void report(Map<String, String> data);

    void reportBatch(Collection<Map<String, String>> logs);

    void reportCrash(String content);
}
