/*
 * Reads a configuration file in which each non-comment line is a Base64-encoded, RSA-encrypted
 * key=value pair. Each line is decrypted with the embedded public key, and the pairs are published
 * as a static map. getConfigMap returns null until a loadFile call succeeds. A later successful
 * load swaps in a new map as a whole.
 */
package cn.alletia.nga.shell.core.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Scanner;

import javax.crypto.Cipher;

public class ConfigFileLoader {
    /**
     * This stays null until loadFile reads a whole file. Each successful load replaces it with a
     * new map; a failed one leaves it unchanged.
     */
    private static HashMap<String, String> configMap;

    /**
     * Base64 text that rsaDecrypt decodes into an X.509 key spec and turns into an RSA public key.
     */
    private static final String PUBLIC_KEY="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsFpFM2aVmnxBWfxjjUHxzuE01CM/Fm19N9XdEr0IHMcORDXv3jymhS7r5/R6jXy28ou75jSMwCwClwqt+qm/DnYyFjQOrfw1ohQIME1fjID9Q8l1HeGtR6ultx0WhuXYkNL3jIKYV41XMX5p5Uj6LvLR17Z4pmUulAC/Issy98C7FNsHHeZPQ4UkK8gh2vaifAzfMjyGahXc5r5Ke4rT0LZBNro+y7mE8zXDqTFOHl0pI3U0O/CJyCh/238ZmH1iRiVwUw8X1tdGkPpmXrWWSMG9VnEKiOsnW2NK5AVsOhvoFSxVtydsH+9omx5yPhRUL34aZrDKVJhxDNurOU5oCQIDAQAB";

    /**
     * With Base64.NO_WRAP, each line must be one unwrapped Base64 block. The decrypted
     * bytes are turned into text with the platform default charset.
     */
    private static String decryptValue(String value) throws Exception {
        byte[] bytes = ConfigFileLoader.rsaDecrypt(Base64.decode(value.getBytes("UTF-8"), Base64.NO_WRAP));
        return new String(bytes);
    }

    public static HashMap<String, String> getConfigMap(){
        return configMap;
    }

    /**
     * 用内置公钥解密配置行
     */
    private static synchronized byte[] rsaDecrypt(byte[] encryptedData) throws Exception {
        // The method is static synchronized, so calls are serialized on the class. The key and
        // Cipher are rebuilt on every call rather than shared.
        byte[] keyBytes = Base64.decode(ConfigFileLoader.PUBLIC_KEY, Base64.NO_WRAP);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // PKCS#1 v1.5 padding in ECB mode, so each line is decrypted as a single RSA block.
        cipher.init(Cipher.DECRYPT_MODE, keyFactory.generatePublic(x509KeySpec));
        return cipher.doFinal(encryptedData);

    }

    /**
     * 加载配置文件
     */
    public static boolean loadFile(String dirPath){
        if(TextUtils.isEmpty(dirPath)){
            return false;
        }
        File file = new File(dirPath);
        // An empty path, a directory or a missing file returns false and leaves configMap
        // unchanged.
        if(file.isFile() && file.exists()){
            try (Scanner scanner = new Scanner(file)) {
                HashMap<String, String> map = new HashMap<>();
                while (scanner.hasNextLine()){
                    String line = scanner.nextLine();
                    // Lines starting with # are skipped before decryption; every other line goes
                    // to decryptValue.
                    if(line.startsWith("#")){
                        continue;
                    }
                    // A line that fails Base64 or RSA decoding throws and aborts the whole load
                    // into the catch below. The split keeps only exact pairs: "a=b" is stored,
                    // while "a=" (the trailing empty part is dropped, length 1) and "a=b=c"
                    // (length 3) are skipped.
                    String [] strArr = decryptValue(line).split("=");
                    if(strArr.length != 2){
                        continue;
                    }
                    // For a repeated key, the value on its last line wins.
                    map.put(strArr[0], strArr[1]);
                }
                // The map is published only after every line has been read, so readers never see a
                // half-filled map.
                configMap = map;
                return true;
            }catch (Throwable e){
                return false;
            }
        }

        return false;
    }
}
