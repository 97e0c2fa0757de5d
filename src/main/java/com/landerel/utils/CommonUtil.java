package com.landerel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {

    private final static String SHARED_PREF_NAME = "PUSH_SDK";
    /**
     * Lowercase digits, so every hex string built here matches checkUUID.
     */
    protected static char hexDigits[] = {'0', '1',
            '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
            'f'};
    /**
     * Shared across calls; the static hashing methods are synchronized on the class so one digest
     * is never used by two threads at once.
     */
    protected static MessageDigest messagedigest = null;

    private static final String TAG = "CommonUtil";

    /**
     * The running SDK's settings, copied from its PSConfigInfo by PSServiceManager.init.
     */
    public static String FEATURE_BITMAP;
    public static String APP_VERSION;
    public static String DEVICE_VERSION;
    public static String DEVICE_ID;
    public static String DEVICE_NAME;

    static {
        try {
            messagedigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.err.println("初始化失败，MessageDigest不支持MD5Util。");
            e.printStackTrace();
        }
    }
    /**
     * 生成UUID号。
     * @param deviceId 设备唯一标识
     * @return String
     */
    public static final String createUUID(String deviceId) {
        // Result has five lowercase groups of 8, 4, 4, 4 and 12 hex digits, so it passes
        // checkUUID. A null deviceId throws from getBytes.
        long time1 = System.currentTimeMillis() + SystemClock.uptimeMillis();
        long time2 = (long) (System.currentTimeMillis() * (Math.random()));
        String str = getMD5String(deviceId).toLowerCase();
        // The mask keeps 28 bits, at most 7 hex digits, so the first group always starts with 0.
        // Java masks a long shift count to six bits, so >> 64 shifts by zero. ORing 0xa000 makes
        // the second group start with a, b, e or f, and ORing 0xe000 makes the fourth start with e
        // or f.
        return (toUUID(time1 & 0xfffffffL, 8) + "-" + toUUID(((time1 >> 64 | 0xa000L) & 0xffffL), 4) + "-"
                + toUUID((time2 & 0xffffL), 4) + "-" + toUUID(((time2 >> 32 | 0xe000L) & 0xffffL), 4)
                + "-" + str.substring(str.length() - 12));
    }

    /**
     * Left-pads with zeros to len but never truncates, e.g. 0xabc with len 8 gives "00000abc".
     */
    private static final String toUUID(long source, int len) {
        String str = Long.toString(source, 16);
        int tlen = str.length();
        for (int i = 0; i < len - tlen; i++)
            str = "0" + str;
        return str;
    }
    /**
     * 消息ID校验
     *
     * @param id 消息id
     * @return boolean
     */
    public static boolean checkUUID(String id) {
        if (id == null) {
            return false;
        }

        // matches() needs the whole string to fit, and uppercase hex is rejected.
        Pattern p = Pattern.compile(
                "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}");
        Matcher m = p.matcher(id);
        if (!m.matches()) {
            return false;
        }

        return true;
    }
     /**
     * 获取字符串的md5值
     * @param sroot 字符串
     * @return String
     */
    public static synchronized String getMD5String(String sroot) {
        // Uses the platform default charset, so the hash of non-ASCII text depends on it.
        return getMD5String(sroot.getBytes());
    }

     /**
      * 获取byte[]的md5值
      * @param bt byte[]
      * @return MD5值
      */
    public static synchronized String getMD5String(byte[] bt) {
        messagedigest.update(bt);
        // digest() also resets the digest, so the next call starts from empty.
        return bufferToHex(messagedigest.digest());
    }

    /**
     * 获取文件的MD5值
     * @param filepath 文件路径
     * @return MD5值，失败时为空串
     */
    public synchronized String getFileMD5String(String filepath) {
        File f = new File(filepath);
        String str = "";
        try {
            str = getFileMD5String(f);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * 获取文件的MD5值
     * @param file 文件
     * @return MD5值
     * @throws IOException
     */
    public static synchronized String getFileMD5String(File file)
            throws IOException {
        return getInputStreamMD5String(new FileInputStream(file));
    }

    public static synchronized String getInputStreamMD5String(InputStream in)
            throws IOException {
        try {
            byte[] buffer = new byte[1024];
            int len;
            // Stops when read returns 0 or -1. A failed read resets the digest, and the finally
            // block closes the stream even when reading throws.
            while ((len = in.read(buffer)) > 0) {
                messagedigest.update(buffer, 0, len);
            }
        } catch (IOException e) {
            messagedigest.reset();
            throw e;
        } finally {
            if (in != null)
                in.close();
        }
        return bufferToHex(messagedigest.digest());
    }

    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    private static String bufferToHex(byte bytes[], int m, int n) {
        StringBuffer stringbuffer = new StringBuffer(2 * n);
        int k = m + n;
        for (int l = m; l < k; l++) {
            appendHexPair(bytes[l], stringbuffer);
        }
        return stringbuffer.toString();
    }

    private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
        // Masking before the shift avoids sign extension, e.g. byte -1 gives "ff".
        char c0 = hexDigits[(bt & 0xf0) >> 4];
        char c1 = hexDigits[bt & 0xf];
        stringbuffer.append(c0);
        stringbuffer.append(c1);
    }

    /**
     * Set value to preference
     *
     * @param weakContext set value into a context's preference
     * @param key         key of the item that will be set
     * @param value       value that will aims at key's item. The object's class type must belongs to
     *                    {@code List<Integer, Boolean, Long, Float, String>}
     */
    public static void setSharedPreferencesParam(WeakReference<Context> weakContext, String key, Object value) {
        // Passing null deletes the key instead of storing anything.
        if (null == value) {
            removeSharedPreferencesParam(weakContext, key);
            return;
        }

        String name = value.getClass().getSimpleName();
        try {
            SharedPreferences sharedPreferences = weakContext.get().getSharedPreferences(
                    SHARED_PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The type is chosen by simple class name. Any other type, such as Double, writes
            // nothing, though apply still runs.
            if ("String".equals(name)) {
                editor.putString(key, (String) value);
            } else if ("Integer".equals(name)) {
                editor.putInt(key, (Integer) value);
            } else if ("Boolean".equals(name)) {
                editor.putBoolean(key, (Boolean) value);
            } else if ("Float".equals(name)) {
                editor.putFloat(key, (Float) value);
            } else if ("Long".equals(name)) {
                editor.putLong(key, (Long) value);
            }
            editor.apply();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get specified item's corresponding value
     *
     * @param weakContext a context that will find the preference item in
     * @param key         item name
     * @param defValue    default value, its type selects the preference type
     * @return If item is not found, return specified default value. Else, return the
     * value in the preference corresponding to the key
     */
    public static Object getSharedPreferencesParam(WeakReference<Context> weakContext, String key, Object defValue) {
        Object value = null;
        String defTypeString;

        // A null default returns null without reading, since the default alone selects the stored
        // type.
        if (defValue != null) {
            defTypeString = defValue.getClass().getSimpleName();
        } else {
            return null;
        }

        try {
            SharedPreferences sharedPreferences = weakContext.get().getSharedPreferences(
                    SHARED_PREF_NAME, Context.MODE_PRIVATE);
            if ("String".equals(defTypeString)) {
                value = sharedPreferences.getString(key, (String) defValue);
            } else if ("Integer".equals(defTypeString)) {
                value = sharedPreferences.getInt(key, (Integer) defValue);
            } else if ("Boolean".equals(defTypeString)) {
                value = sharedPreferences.getBoolean(key, (Boolean) defValue);
            } else if ("Float".equals(defTypeString)) {
                value = sharedPreferences.getFloat(key, (Float) defValue);
            } else if ("Long".equals(defTypeString)) {
                value = sharedPreferences.getLong(key, (Long) defValue);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
        // Still null when defValue's type is not one of the five handled.
        return value;
    }

    /**
     * Remove specified preference item
     *
     * @param weakContext       a context that will find the preference item in
     * @param key               the name of preference item
     */
    private static void removeSharedPreferencesParam(WeakReference<Context> weakContext
            , String key) {
        try {
            SharedPreferences sharedPreferences = weakContext.get().getSharedPreferences(
                    SHARED_PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            // commit writes synchronously, unlike the apply used for setting values.
            editor.commit();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
