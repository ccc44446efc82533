/*
 * Derives a device identifier by MD5-hashing candidate values and returning the first hash that
 * LoadErrorDeviceIDTask.isErrorDeviceId does not flag. getDeviceId tries the Wi-Fi MAC, IMEI,
 * ANDROID_ID, a build fingerprint and then a random UUID. getFallbackDeviceId puts ANDROID_ID
 * joined with the fingerprint first. Every candidate is trimmed and uppercased before hashing, and
 * the MAC and IMEI checks filter placeholder values. getDeviceIdentities maps each source's hash
 * to a label, while getUtdid hashes the UTDID.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.task.LoadErrorDeviceIDTask;
import com.ta.utdid2.device.UTDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class DeviceIdUtil {

    private static final String TAG = "DeviceUtils";

    /**
     * List order sets the priority. The random UUID comes last and differs on every call, so if
     * every stable value is missing or flagged, the result changes between calls. Null is returned
     * only if even the UUID hash is flagged.
     */
    public static String getDeviceId() {
        Context context = SupperApplication.getAppContext();

        List<String> values = new ArrayList<>();
        try {
            // Each source sits in its own try, so a source that throws, for example for lack of
            // permission, is skipped and the rest are still tried.
            String macAddress = NetworkUtil.getLocalMacAddressFromWifi(context);
            if (isValidMac(macAddress)) {
                values.add(macAddress);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        /**
         * 使用IMEI作为设备唯一标识，并校验其有效性
         */
        try {
            TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            String imei = tm != null ? tm.getDeviceId() : null;
            if (isValidImei(imei)) {
                values.add(imei);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        /**
         * Android 系统的 ANDROID_ID
         */
        try{
            if (context != null) {
                String androidId = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if (StringUtil.isNotEmpty(androidId)) {
                    values.add(androidId);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        String deviceFp="";
        try{
            deviceFp=getBuildFingerprint();
            // The fingerprint is added unchecked; it is never empty because null Build fields
            // append as "null".
            values.add(deviceFp);
        }catch (Throwable e){
            e.printStackTrace();
        }

        values.add(UUID.randomUUID().toString());
        for (String value : values) {
            // Trimming and uppercasing before hashing makes "aa:bb… " and "AA:BB…" yield the same
            // hash.
            value = StringUtil.toUpperCase(value.trim());
            value = toMd5Hash(value, false);
            if (!LoadErrorDeviceIDTask.isErrorDeviceId(value)) {
                return value;
            }
        }


        return null;
    }

    private static String toMd5Hash(String origin, boolean toUpperCase) {
        // When toUpperCase is true, the hash is returned exactly as MD5Util produced it; otherwise
        // it is lowercased.
        origin = MD5Util.toMd5(origin);
        return toUpperCase ? origin : StringUtil.toLowerCase(origin);
    }

    /**
     * Expects exactly 17 characters after removing whitespace, for example "AA:BB:CC:DD:EE:FF". A
     * value that is all zeros, is the dummy "12:34:56:78:90:12" (compared with separators and
     * zeros removed), or repeats one character is rejected.
     */
    public static boolean isValidMac(String macAddress) {
        if (StringUtil.isEmpty(macAddress)) {
            return false;
        }
        macAddress = macAddress.replaceAll("\\s", "");
        if (macAddress.length() != 17) {
            return false;
        }
        // Each of the five later pairs may use its own separator, so mixed separators pass. The
        // class [:|-] also admits '|', which the removals below leave in place.
        if (macAddress.matches("^([0-9a-fA-F]{2})(([:|-][0-9a-fA-F]{2}){5})$")) {
            macAddress = macAddress.replaceAll(":", "");
            macAddress = macAddress.replaceAll("-", "");
            macAddress = macAddress.replaceAll("0", "");
            // After zeros are dropped, "AA:AA:AA:AA:AA:AA" becomes twelve A's and is rejected as
            // repeated. "0A:00:00:00:00:00" leaves just "A", which also counts as repeated.
            if (StringUtil.isEmpty(macAddress) ||
                    macAddress.equals("12345678912") ||
                    isRepeatedChars(macAddress)) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean isValidImei(String imei) {
        if (StringUtil.isEmpty(imei)) {
            return false;
        }
        // Whitespace is stripped first, so an input of only spaces ends up empty and is rejected.
        imei = imei.replaceAll("\\s", "");
        if (StringUtil.isEmpty(imei)) {
            return false;
        }
        // Accepts 8 to 32 hex digits. It rejects values that are all zeros or a single repeated
        // character once zeros are dropped, or that start with "123456789".
        if (imei.matches("[0-9a-fA-F]{8,32}")) {
            // The prefix test runs after zeros are removed. "123456789012345" becomes
            // "12345678912345", and "1023456789..." becomes "123456789...", so both are rejected.
            imei = imei.replaceAll("0", "");
            if (StringUtil.isEmpty(imei) ||
                    isRepeatedChars(imei) ||
                    imei.startsWith("123456789")) {
                return false;
            }
            return true;
        }
        return false;
    }

    private static String getBuildFingerprint() {
        StringBuilder sb = new StringBuilder();
        // The fields are joined with no separators. Build.TIME is a number, and any null field
        // appears as the text "null".
        sb.append(Build.DEVICE).append(Build.DISPLAY).append(Build.SERIAL);
        sb.append(Build.BOARD);
        sb.append(Build.ID);
        sb.append(Build.MODEL);
        sb.append(Build.TIME);
        sb.append(Build.BRAND);
        sb.append(Build.TYPE);
        sb.append(Build.TAGS);
        sb.append(Build.PRODUCT);
        sb.append(Build.CPU_ABI);
        sb.append(Build.CPU_ABI2);
        sb.append(Build.MANUFACTURER);
        sb.append(Build.HARDWARE);
        sb.append(Build.USER);
        sb.append(Build.FINGERPRINT);
        return sb.toString();
    }

    /**
     * Returns "" when the lookup throws, returns empty, or returns the 24-character all-'f' value.
     * Otherwise the UTDID is trimmed, uppercased and hashed, keeping MD5Util's letter case.
     */
    public static String getUtdid() {
        String utdid = "";
        try {
            utdid = UTDevice.getUtdid(SupperApplication.getAppContext());
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if("ffffffffffffffffffffffff".equalsIgnoreCase(utdid)){
                utdid = "";
            }
        }

        if (StringUtil.isEmpty(utdid))
            return "";

        return toMd5Hash(StringUtil.toUpperCase(utdid.trim()),true);
    }

    /**
     * Maps each source's hash to a label of the form "source:rawValue", and the fingerprint entry
     * is labelled just "Hardware". Values are not validated. A null value throws at trim inside
     * its try, so that entry is skipped. Two sources that hash the same keep only the later label.
     */
    public static HashMap<String,String> getDeviceIdentities(){
        HashMap<String,String> map=new HashMap<String, String>();
        Context context = SupperApplication.getAppContext();
        try{
            String macAddress = NetworkUtil.getLocalMacAddressFromBluetooth();
            map.put(toMd5Hash(StringUtil.toUpperCase(macAddress.trim()), false),"mac_bluetooth"+":"+macAddress);
        }catch (Throwable th){
            th.printStackTrace();
        }

        try {
            String macAddress = NetworkUtil.getLocalMacAddressFromWifi(context);
            map.put(toMd5Hash(StringUtil.toUpperCase(macAddress.trim()), false),"mac_wifi"+":"+macAddress);
        }catch (Throwable th){
            th.printStackTrace();
        }

        try{
            TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            // Without a TelephonyManager, the literal "NULL" is hashed and stored.
            String imei = tm != null ? tm.getDeviceId() : "NULL";
            map.put(toMd5Hash(StringUtil.toUpperCase(imei.trim()), false),"imei"+":"+imei);
        } catch (Throwable th){
            th.printStackTrace();
        }

        try{
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            map.put(toMd5Hash(StringUtil.toUpperCase(androidId.trim()), false),"android"+":"+androidId);
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            String deviceFp=getBuildFingerprint();
            map.put(toMd5Hash(StringUtil.toUpperCase(deviceFp.trim()), false),"Hardware");
        }catch (Throwable th){
            th.printStackTrace();
        }

        return map;
    }

    /**
     * The test is case-insensitive: it counts characters equal to the first one, so "aAa" is
     * repeated and "aab" is not. An empty input counts as repeated.
     */
    private static boolean isRepeatedChars(String source) {
        if (StringUtil.isEmpty(source)) {
            return true;
        }
        char[] chars = source.toLowerCase().toCharArray();
        char c = chars[0];
        int i = 0;
        for (int j = 0; j < chars.length; j++) {
            if (c == chars[j]) {
                i++;
            }
        }

        return i == chars.length;
    }

    /**
     * The candidate order is ANDROID_ID with fingerprint, fingerprint, Wi-Fi MAC, IMEI, then a
     * random UUID. Selection and the null result follow the same rule as getDeviceId.
     */
    public static String getFallbackDeviceId() {
        Context context = SupperApplication.getAppContext();

        List<String> values = new ArrayList<>();

        String deviceFp = null;
        try {
            deviceFp = getBuildFingerprint();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (context != null) {
            try {
                String androidId = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if (StringUtil.isNotEmpty(androidId)) {
                    if (StringUtil.isNotEmpty(deviceFp)) {
                        // Appending the fingerprint makes this first candidate a different input
                        // from the plain ANDROID_ID candidate of getDeviceId.
                        androidId += deviceFp;
                    }
                    values.add(androidId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Unlike getDeviceId, the fingerprint is added only when it is non-empty, which includes
        // when building it did not throw.
        if (StringUtil.isNotEmpty(deviceFp)) {
            values.add(deviceFp);
        }

        try {
            String macAddress = NetworkUtil.getLocalMacAddressFromWifi(context);
            if (isValidMac(macAddress)) {
                values.add(macAddress);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (context != null) {
            try {
                TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                String imei = tm != null ? tm.getDeviceId() : null;
                if (isValidImei(imei)) {
                    values.add(imei);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // The UUID guarantees the list has at least one candidate even when every device source
        // fails.
        values.add(UUID.randomUUID().toString());

        for (String value : values) {
            value = StringUtil.toUpperCase(value.trim());
            value = toMd5Hash(value, false);
            if (!LoadErrorDeviceIDTask.isErrorDeviceId(value)) {
                return value;
            }
        }

        return null;
    }

}
