/*
 * Keeps app-wide settings, per-user flags, timestamps and small JSON-encoded models in one private
 * SharedPreferences file, exposed as static getter/setter pairs that read and write fixed keys or
 * keys built from a prefix plus an id. initPrefs must run before any other call, because every
 * accessor goes through the shared prefs field. Models are stored as Gson JSON text and parsed
 * again on read, with parse failures turned into null or a default object. The current user, the
 * latest config model and the last book id are also held in static fields, so repeated reads skip
 * parsing. The user and server-config paths share one lock, and the device id and coin flag are
 * also mirrored to files so they can be recovered when the preference value is empty.
 */
package com.pelverix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.enums.UserHobbyType;
import com.pelverix.http.resp.RespIrcGeneralInfo;
import com.pelverix.model.ConfigInfo;
import com.pelverix.model.PatchModel;
import com.pelverix.model.ServerConfigModel;
import com.pelverix.model.ShareInfo;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.pay.PAY_TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds no instance state: every field and method is static, so all callers in the process share
 * the same SharedPreferences handle and the same in-memory caches.
 */
public class AppPreferences {

    /**
     * 配置缓存文件名
     */
    private static final String prefsName = "com_ireader_city_you_qi";

    /**
     * utd id 缓存
     */
    private static final String utdIdKey = "KEY_UTD_ID_V2";

    /**
     * RSA加密的公钥
     */
    private static final String rsaKeyKey = "RSA_KEY_V1";

    /**
     * 最后执行更新token值
     */
    private static final String lastUpdateTokenKey = "KEY_LAST_EXEC_UPDATE_TOKEN_VALUE";

    /**
     * App最后版本号，如3.0
     */
    private static final String appLastVersionKey = "KEY_APP_LAST_VERSION";

    /**
     * App 更新提示，点击关闭标识
     */
    private static final String appUpdateClickedCloseKey = "KEY_APP_UPDATE_CLICKED_CLOSE";

    /**
     * 用户中心，是否显示过新手引导
     */
    private static final String userCenterGuideStatusKey = "KEY_USER_CENTER_GUIDE_STATUS";


    /**
     * 设备号，Android
     */
    private static final String deviceIdKey = "KEY_DEVICE_ID_ANDROID_V1";

    /**
     * USER缓存key
     */
    private static final String userInfoKey = "KEY_USER_INFO";

    /**
     * 最后一次阅读的书籍ID
     */
    private static final String lastReadBookIdKey = "KEY_LAST_READ_BOOK_ID";

    /**
     * 配置缓存信息
     */
    private static final String configInfoOpdsKey = "KEY_CONFIG_INFO_OPDS";

    /**
     * 当前用户历史分享缓存信息key
     */
    private static final String shareCountRecordKey = "KEY_SHARE_COUNT_RECORD";

    /**
     * 记录用户选择的爱好
     */
    private static final String hobbySelectedKey = "hobby_selected";

    /**
     * 所有配置信息
     */
    private static final String allUmengConfigKey = "KEY_ALL_UMENG_CONFIG";

    /**
     * 友盟统计的用户标识
     */
    private static final String userAliasForUmengKey = "KEY_USER_ALIAS_FOR_UMENG";

    /**
     * 引导页状态
     */
    private static final String guideAlreadyShowKey = "KEY_GUIDE_ALREADELY_SHOW";

    /**
     * MAC地址
     */
    private static final String deviceMacAddressKey = "KEY_DEVICE_MAC_ADDRESS";

    /**
     * 最后一次使用输入框输入的手机号
     */
    private static final String lastPhoneByInputKey = "KEY_LAST_PHONE_NUMBER_BY_INPUT";

    /**
     * 最后一次使用充值时输入的手机号
     */
    private static final String lastPhoneByRechargeKey = "KEY_LAST_PHONE_NUMBER_BY_RECHARGE";

    /**
     * APP 根目录
     */
    private static final String appRootDirKey = "KEY_APP_ROOT_DIR_2";

    /**
     * 渠道名
     */
    private static final String firstChannelNameKey = "KEY_FIRST_CHANNEL_NAME";

    /**
     * 爱好列表是否已下载
     */
    private static final String hobbyListDownloadedKey = "KEY_HOBBY_LIST_DOWNLOADED";

    /**
     * 页面阅读页背景设置
     */
    private static final String bgLocalPathKey = "bg_local_path";

    /**
     * 页面阅读页背景设置
     */
    private static final String bgTextColorKey = "bg_text_color";

    /**
     * 是否打开UMeng推送服务
     */
    private static final String openUmengPushKey = "KEY_OPEN_UMENG_PUSH_STATUS";

    /**
     * 最后发送的爱好标签ID
     */
    private static final String hobbyLastSendTagIdKey = "KEY_HOBBY_LAST_SEND_TAG_ID";

    /**
     * 不同适配器,缓存数据
     */
    private static final String uidPrefix = "_UID_";

    /**
     * TTS当前使用的发音人
     */
    private static final String ttsSpeakerNameKey = "KEY_TTS_SPEAKER_NAME";

    /**
     * TTS阅读发言速度
     */
    private static final String ttsSpeedNumKey = "KEY_TTS_SPEED_NUM";


    /**
     * 配置缓存
     */
    private static SharedPreferences prefs = null;

    /**
     * Monitor taken by getUser, setUser, getServerConfigModel and setServerConfigModel, so one
     * thread never parses a value while another rewrites it; because the same object is used, the
     * user and server-config paths also block each other.
     */
    private static final Object lock = new Object();

    /**
     * Initialize the prefs info
     */
    public static void initPrefs(Context context) {
        // Only the first Context is used; later calls do nothing.
        if (prefs == null) {
            // MODE_PRIVATE keeps the file readable only by this app; until this line runs prefs
            // stays null and every other method here throws NullPointerException when it
            // dereferences it.
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }

    /**
     * Returns the text "true" or "false" written by setAddOn518Above, or "" if it was never set,
     * so callers must compare strings rather than read a boolean.
     */
    public static String getAddOn518Above() {
        return prefs.getString("is_add_on_518_above", "");
    }

    public static void setAddOn518Above(boolean flag) {
        prefs.edit().putString("is_add_on_518_above", flag + "").commit();
    }

    /**
     * 获取缓存文件中，总数量
     */
    public static int getPrefCount() {
        // Stays null if getAll throws, so the method reports 0 entries instead of propagating the
        // failure.
        Map<String, ?> map = null;
        try {
            map = prefs.getAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map == null || map.size() == 0 ? 0 : map.size();
    }

    /**
     * 获取HobbyTagId
     *
     * @return hobby tag id
     */
    public static int getHobbyLastSendTagId() {
        // When nothing has been stored yet, the value of UserHobbyType.woman is returned as the
        // default tag id.
        return prefs.getInt(hobbyLastSendTagIdKey, UserHobbyType.woman.getValue());
    }

    /**
     * 设置HobbyTagId
     *
     * @param hobbyTagId
     */
    public static void setHobbyLastSendTagId(int hobbyTagId) {
        prefs.edit().putInt(hobbyLastSendTagIdKey, hobbyTagId).commit();
    }

    /**
     * 获取不同适配器,缓存最后一次数据的 key 值
     *
     * @param uidName
     * @return
     */
    public static long getUidValue(String uidName) {
        // The stored key is the prefix joined to the caller's name, e.g. uidName "list" reads
        // "_UID_list"; each distinct name gets its own slot and an unset slot reads as 0.
        return prefs.getLong(uidPrefix + uidName, 0);
    }

    /**
     * 设置不同适配器,缓存最后一次数据的 key 值
     *
     * @param uidName
     * @param key
     */
    public static void setUidValue(String uidName, long key) {
        prefs.edit().putLong(uidPrefix + uidName, key).commit();
    }

    /**
     * 获取友盟统计的用户标识
     *
     * @param alias
     * @return
     */
    public static String getUserAliasForUmeng(String alias) {
        // The stored value is the suffix itself. This returns alias once setUserAliasForUmeng(alias)
        // has run and "" otherwise.
        return prefs.getString(userAliasForUmengKey + alias, "");
    }

    /**
     * 设置友盟统计的用户标识
     *
     * @param alias
     */
    public static void setUserAliasForUmeng(String alias) {
        prefs.edit().putString(userAliasForUmengKey + alias, alias).commit();
    }

    /**
     * 获取HobbyTagName
     *
     * @param hobId
     * @return
     */
    public static String getHobbyTagName(int hobId) {
        // Zero and negative ids are treated as 1, so getHobbyTagName(0) and getHobbyTagName(-3)
        // both return "hobby_boy"; 2 gives "hobby_girl", 22 gives "hobby_publishing".
        hobId = hobId <= 0 ? 1 : hobId;
        if (hobId == 1) {
            return "hobby_boy";
        }
        if (hobId == 2) {
            return "hobby_girl";
        }
        if (hobId == 3) {
            return "hobby_none";
        }
        if (hobId == 22) {
            return "hobby_publishing";
        }
        // Any id not matched above, e.g. 5 or 21, falls back to the same name as id 3.
        return "hobby_none";
    }

    /**
     * 爱好列表是否下载
     *
     * @return
     */
    public static boolean isHobbyListDownloaded() {
        return prefs.getBoolean(hobbyListDownloadedKey, false);
    }

    public static void markHobbyListDownloaded() {
        prefs.edit().putBoolean(hobbyListDownloadedKey, true).commit();
    }

    /**
     * 获取不同渠道标志
     *
     * @return
     */
    public static boolean getAppTypeFlag(PathUtil.AppType appType) {
        // For market_other the flag is keyed by the runtime channel name instead of the enum name,
        // so each channel that maps to market_other keeps its own separate boolean.
        if (appType == PathUtil.AppType.market_other) {
            String symbol = SupperApplication.getChannelName();
            return prefs.getBoolean("key_" + symbol, false);
        }
        return prefs.getBoolean("key_" + appType.name(), false);
    }

    /**
     * 设置不同渠道标志
     */
    public static void setAppTypeFlag(PathUtil.AppType appType, boolean flag) {
        // Mirrors getAppTypeFlag's key choice exactly; the setter and getter must build the same
        // "key_" string or the flag would be written and read under different keys.
        if (appType == PathUtil.AppType.market_other) {
            String symbol = SupperApplication.getChannelName();
            prefs.edit().putBoolean("key_" + symbol, flag).commit();
        } else {
            prefs.edit().putBoolean("key_" + appType.name(), flag).commit();
        }
    }

    /**
     * 获取当前自定义背景
     *
     * @return
     */
    public static String getBgLocalPath() {
        // Returns null, not "", when no custom background path was ever saved, so callers must
        // null-check before using the path.
        return prefs.getString(bgLocalPathKey, null);
    }

    /**
     * 设置当前自定义背景
     *
     * @param bgLocalPath
     */
    public static void setBgLocalPath(String bgLocalPath) {
        prefs.edit().putString(bgLocalPathKey, bgLocalPath).commit();
    }

    /**
     * 获取自定义背景，字体颜色
     *
     * @return
     */
    public static int getBgTextColor() {
        // The default colour is parsed from its hex string on every call that finds no stored
        // value; once setBgTextColor has run, the stored int is returned instead.
        return prefs.getInt(bgTextColorKey, Color.parseColor("#737554"));
    }

    /**
     * 设置自定义背景，字体颜色
     *
     * @param color
     */
    public static void setBgTextColor(int color) {
        prefs.edit().putInt(bgTextColorKey, color).commit();
    }

    /**
     * 是否已选择爱好
     */
    public static boolean isHobbySelected() {
        return prefs.getBoolean(hobbySelectedKey, false);
    }

    /**
     * 通用开关标志，默认开启
     */
    private static final AtomicBoolean enabledFlag = new AtomicBoolean(true);

    /**
     * Logs the caller-supplied source at error level on every call so each write of the hobby flag
     * can be traced to where it came from, then commits synchronously.
     */
    public static void setHobbySelected(boolean flag, String from) {
        String tip = "setHobbySelected(" + from + ")";
        LogUtil.e(logTag, tip);
        prefs.edit().putBoolean(hobbySelectedKey, flag).commit();
    }

    public static long getSignTime(String user) {
        // The key is the user string with "sign" appended, so each user has an independent
        // timestamp; 0 means no sign time was recorded for that user.
        return prefs.getLong(user + "sign", 0);
    }

    public static void setSignTime(String user, long time) {
        prefs.edit().putLong(user + "sign", time).commit();
    }

    public static boolean isFirstUseAllIntentSearch() {
        // Defaults to true, so a fresh install counts as first use until
        // setFirstUseAllIntentSearch(false) is called.
        return prefs.getBoolean("isFirstUseAllIntentSearch", true);
    }

    public static void setFirstUseAllIntentSearch(boolean b) {
        prefs.edit().putBoolean("isFirstUseAllIntentSearch", b).commit();
    }

    public static boolean isFirstUseAllIntentSearchMsg() {
        return prefs.getBoolean("isFirstUseAllIntentSearchMsg", true);
    }

    public static void setFirstUseAllIntentSearchMsg(boolean b) {
        prefs.edit().putBoolean("isFirstUseAllIntentSearchMsg", b).commit();
    }

    public static long getLastPullBuiltInTime() {
        // Epoch milliseconds of the last built-in pull; 0 means it has never been recorded, which
        // makes any elapsed-time check against now treat it as overdue.
        return prefs.getLong("KEY_LastPullBuiltInTime", 0);
    }

    public static void updateLastPullBuiltInTime() {
        // Stamps the current wall-clock time rather than a caller value, so this can only mark
        // "now".
        prefs.edit().putLong("KEY_LastPullBuiltInTime", System.currentTimeMillis()).commit();
    }

    public static long getUserUploadNotesLastTime() {
        return prefs.getLong("userUploadNotesLastTime", 0);
    }

    public static void updateUserUploadNotesLastTime() {
        // Same pattern as the built-in pull time: stores System.currentTimeMillis() under its own
        // key, read back with 0 meaning never.
        prefs.edit().putLong("userUploadNotesLastTime", System.currentTimeMillis()).commit();
    }

    public static long getUserSyncTime() {
        return prefs.getLong("key-user-sync-time", 0);
    }

    public static void updateUserSyncTime() {
        prefs.edit().putLong("key-user-sync-time", System.currentTimeMillis()).commit();
    }

    /**
     * 得到当前用户历史分享信息
     */
    public static ShareInfo getShareInfo() {
        // Returns null both when nothing is stored and, through the catch below, when the stored
        // JSON cannot be parsed; recordShare treats either case as a fresh record.
        String json_config = prefs.getString(shareCountRecordKey, null);
        if (StringUtil.isEmpty(json_config)) {
            return null;
        }
        ShareInfo config = null;
        try {
            config = GsonUtil.getGson().fromJson(json_config, ShareInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * 当前用户，进行了一次分享
     */
    public static void recordShare() {
        // Reads, updates and rewrites the whole record; the count is per calendar day in
        // "yyyyMMdd" form, so the first share on a new day starts again from zero.
        ShareInfo si = getShareInfo();
        String nowDate = DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd");
        if (si == null) {
            si = new ShareInfo(nowDate, 0);
        } else {
            // A record left from an earlier day is discarded and replaced, so yesterday's count
            // never carries over.
            if (!nowDate.equals(si.getShareDate())) {
                si = new ShareInfo(nowDate, 0);
            }
        }
        // getUmengConfig does not return null, so the cap can be read without a check; without a
        // stored config the default model's value applies.
        int maxCount = getUmengConfig().getMaxShareCount();
        int newCount = si.getShareCount() + 1;
        // Guards a stored count that is negative or wrapped: a stored -5 becomes -4 and is raised
        // to 1, and a stored Integer.MAX_VALUE wraps to a negative value and also becomes 1.
        if (newCount <= 0) {
            newCount = 1;
        } else {
            // Caps the daily count at the configured maximum: with maxCount 3, a stored count of 3
            // would become 4 and is held at 3, while a count of 1 becomes 2.
            newCount = newCount <= maxCount ? newCount : maxCount;
        }

        si.setShareCount(newCount);
        String json = GsonUtil.getGson().toJson(si);
        prefs.edit().putString(shareCountRecordKey, json).commit();
    }

    public static boolean isBound(String userId) {
        // Key is the user id followed by "bind"; a user with no stored value reads as not bound.
        return prefs.getBoolean(userId + "bind", false);
    }

    public static void setBound(String userId, boolean bound) {
        prefs.edit().putBoolean(userId + "bind", bound).commit();
    }

    public static boolean isRecharged(String userId) {
        return prefs.getBoolean(userId + "recharge", false);
    }

    public static void setRecharged(String userId, boolean recharged) {
        // Uses apply, so the in-memory value changes at once but the disk write happens in the
        // background; a process kill right after may lose it, unlike the commit calls elsewhere.
        prefs.edit().putBoolean(userId + "recharge", recharged).apply();
    }

    /**
     * In-memory copy of the parsed user; volatile so a value set under the lock by one thread is
     * seen by the lock-free fast path in getUser on another.
     */
    private static volatile User currentUser = null;

    private static final String logTag = AppPreferences.class.getSimpleName();

    /**
     * 得到当前用户
     */
    public static User getUser() {
        User user = null;
        // Fast path: once a user has been parsed or set, reads skip the lock and the JSON parse
        // entirely.
        if (currentUser != null) {
            user = currentUser;
        } else {
            synchronized (lock) {
                String json = prefs.getString(userInfoKey, null);
                // An empty or whitespace-only string is what setUser(null) leaves behind, so a
                // signed-out state returns null here without trying to parse.
                if (json == null || json.trim().length() == 0) {
                    return null;
                }
                try {
                    user = GsonUtil.getGson().fromJson(json, User.class);
                } catch (Exception e) {
                }
                if (user != null) {
                    currentUser = user;
                    // Only a user freshly parsed from storage gets its success flag set to
                    // "false"; a user handed to setUser and returned from the cache keeps whatever
                    // flag it had.
                    user.setIsSuccess("false");//重置成功标志位
                }
            }
        }
        return user;
    }

    /**
     * 保存用户
     */
    public static void setUser(User user) {
        // Cache and stored JSON are updated together under the lock, so getUser cannot cache an
        // old parse while a new user is being written.
        synchronized (lock) {
            String json = "";
            if (user != null) {
                json = GsonUtil.getGson().toJson(user);
                currentUser = user;
            } else {
                // Clearing the user also writes an empty VIP record, so getVipInfo returns null
                // afterwards instead of showing the previous user's VIP data.
                setVipInfo(null);//用户被清空后，同时清除VIP信息
                currentUser = null;
            }
            // A null user is stored as "", which getUser treats as no user.
            prefs.edit().putString(userInfoKey, json).commit();
        }
    }

    /**
     * 设置APP根目录
     *
     * @param appRootDir
     */
    public static void setAppRootDir(String appRootDir) {
        // Blank or null paths are ignored, leaving any earlier stored root directory unchanged.
        if (appRootDir == null || appRootDir.trim().length() == 0) {
            return;
        }
        prefs.edit().putString(appRootDirKey, appRootDir).commit();
    }

    /**
     * 得到APP根目录
     *
     * @return
     */
    public static String getAppRootDir() {
        return prefs.getString(appRootDirKey, null);
    }

    /**
     * 得到第一个进入的渠道名称
     *
     * @return
     */
    public static String getFirstChannelName() {
        // Returns null when no channel name was stored; setFirstChannelName ignores blank names,
        // so a stored value is never empty.
        return prefs.getString(firstChannelNameKey, null);
    }


    /**
     * 设置第一个进入的渠道名称
     *
     * @param firstChannelName
     */
    public static void setFirstChannelName(String firstChannelName) {
        if (firstChannelName == null || firstChannelName.trim().length() == 0) {
            return;
        }
        prefs.edit().putString(firstChannelNameKey, firstChannelName).commit();
    }


    /**
     * 友盟推送服务是否持开启
     *
     * @return
     */
    public static boolean isOpenUmengPush() {
        // Defaults to true, so push is treated as on until the user explicitly turns it off.
        return prefs.getBoolean(openUmengPushKey, true);
    }

    /**
     * 设置友盟推送服务开关
     *
     * @param flag
     */
    public static void setOpenUmengPush(boolean flag) {
        prefs.edit().putBoolean(openUmengPushKey, flag).commit();
    }

    /**
     * 获取tts当前的发音人
     *
     * @return
     */
    public static String getTtsSpeakerName() {
        // When no speaker has been chosen the fixed default name is returned; setTtsSpeakerName
        // ignores blank input, so the stored name cannot become empty.
        return prefs.getString(ttsSpeakerNameKey, "xiaoyan");
    }

    /**
     * 设置当前发音人
     *
     * @param speakerName
     */
    public static void setTtsSpeakerName(String speakerName) {
        if (speakerName == null || speakerName.trim().length() == 0) {
            return;
        }
        prefs.edit().putString(ttsSpeakerNameKey, speakerName).commit();
    }

    /**
     * 得到阅读语速设置
     *
     * @return
     */
    public static int getTtsSpeedNum() {
        // Unset speed reads as 50; stored values are whatever setTtsSpeedNum kept after its lower
        // clamp.
        return prefs.getInt(ttsSpeedNumKey, 50);
    }

    /**
     * 设置阅读发音语速
     *
     * @param speedNum
     */
    public static void setTtsSpeedNum(int speedNum) {
        // Only a lower bound is applied: 5 and 10 are stored as 10, 60 is stored as 60, and there
        // is no upper limit here.
        speedNum = speedNum <= 10 ? 10 : speedNum;
        prefs.edit().putInt(ttsSpeedNumKey, speedNum).commit();
    }

    private static final String coinLastAlertFlagKey = "KEY_COIN_LAST_ALERT_FLAG";

    public static String getCoinAlertFlag() {
        // Preference value first; if it is null or blank the same flag is read from a file in the
        // data directory, which is written alongside the preference by setCoinAlertFlag.
        String flag = prefs.getString(coinLastAlertFlagKey, null);
        if (flag == null || flag.trim().length() == 0) {
            try {
                // A read failure is printed and flag keeps the blank or null value it already had,
                // so callers must handle null.
                flag = FileUtil.getTextByFilePath(PathUtil.getDataDir() + "coin_act_flag.dat");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    public static void setCoinAlertFlag(String flag) {
        // Blank flags are ignored so neither copy can be overwritten with an empty value.
        if (flag == null || flag.trim().length() == 0) {
            return;
        }
        prefs.edit().putString(coinLastAlertFlagKey, flag).commit();
        try {
            // Writes the file copy after the preference commit; a failure here is only printed,
            // leaving the preference updated even if the file is not.
            FileUtil.saveTextToFilePath(PathUtil.getDataDir() + "coin_act_flag.dat", flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String shareSmsCfgFlagKey = "KEY_SHARE_SMS_CFG_FLAG";


    /**
     * 0 不可发
     * 1 非86可发
     * 2 全部可发
     */

    private static String getShareSmsCfgFlag() {
        // Flag meanings per the comment above: "0" no sending, "1" sending except to 86, "2"
        // sending everywhere; "1" is the default when the server never set it.
        return prefs.getString(shareSmsCfgFlagKey, "1");
    }

    /**
     * Worked cases: flag "1" with code "86" gives false and with "1" gives true; flag "2" gives
     * true for any code; "0" or any unrecognised value such as "3" leaves the initial false.
     */
    public static boolean shouldSendShareSms(String country_code) {
        boolean allowed = false;
        String flag = getShareSmsCfgFlag();
        if ("1".equals(flag)) {
            // A null country code does not equal "86", so under flag "1" it is allowed.
            allowed = "86".equals(country_code) ? false : true;
        } else {
            if ("0".equals(flag)) {
                allowed = false;
            } else {
                if ("2".equals(flag)) {
                    allowed = true;
                }
            }
        }
        return allowed;
    }

    public static void setShareSmsCfgFlag(String flag) {
        // Stores the raw string without validation; a value outside "0", "1" and "2" makes
        // shouldSendShareSms return false.
        prefs.edit().putString(shareSmsCfgFlagKey, flag).commit();
    }

    private static final String vipInfoKey = "KEY_VIP_INFO";

    public static VipInfo getVipInfo() {
        String json = prefs.getString(vipInfoKey, null);
        // An empty string is what setVipInfo(null) stores, so a cleared record reads back as null
        // here.
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        VipInfo vipInfo = null;
        try {
            vipInfo = GsonUtil.getGson().fromJson(json, new TypeToken<VipInfo>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (vipInfo != null) {
            // A record saved without a user id is filled in from the current user on each read;
            // the filled id is not written back, so the stored JSON still lacks it.
            if (StringUtil.isEmpty(vipInfo.getUserID())) {
                User user = getUser();
                if (user != null) {
                    vipInfo.setUserID(user.getUserID());
                }
            }
        }
        return vipInfo;
    }

    public static void setVipInfo(VipInfo vipInfo) {
        // null is stored as "", which getVipInfo reads as no record.
        String json = "";
        if (vipInfo != null) {
            // The timestamp is set on the caller's own object before serialising, so the caller
            // sees the new last-update time as well.
            vipInfo.setLastUpdateTime(System.currentTimeMillis());
            json = GsonUtil.getGson().toJson(vipInfo);
        }
        prefs.edit().putString(vipInfoKey, json).commit();
    }

    /**
     * 设置设备ID
     *
     * @param deviceId
     */
    public static void setDeviceId(String deviceId) {
        // Empty ids are rejected so neither the preference nor the file copies can be cleared
        // through this method.
        if (StringUtil.isEmpty(deviceId)) {
            return;
        }
        prefs.edit().putString(deviceIdKey, deviceId).commit();
        // The id is also written to every device-id file path so getDeviceId can recover it when
        // the preference value is empty; each failed path is logged and the loop continues with
        // the next.
        for (String filePath : PathUtil.getDeviceIdFilePaths()) {
            try {
                FileUtil.saveTextToFilePath(filePath, deviceId);
            } catch (Exception e) {
                LogUtil.e(logTag, "setDeviceID(),save '" + deviceId + "' to path:" + filePath + " failed!");
            }
        }
    }

    /**
     * 获取设备号
     *
     * @return
     */
    public static String getDeviceId() {
        // Reads the preference first and only scans the files when it is empty.
        String deviceId = prefs.getString(deviceIdKey, "");
        if (StringUtil.isEmpty(deviceId)) {
            // Files are tried in the order PathUtil returns them; the first existing, non-empty
            // file wins, and the recovered id is returned without being saved back into the
            // preferences.
            for (String filePath : PathUtil.getDeviceIdFilePaths()) {
                if (IOUtil.fileExist(filePath)) {
                    try {
                        // A read error is swallowed and the next path is tried.
                        deviceId = FileUtil.getTextByFilePath(filePath);
                    } catch (Exception e) {
                    }
                    if (StringUtil.isNotEmpty(deviceId)) {
                        return deviceId;
                    }
                }
            }
        }
        return deviceId;
    }

    /**
     * 获取MAC地址
     *
     * @return
     */
    public static String getDeviceMacAddress() {
        // Returns "" when no MAC address was stored.
        return prefs.getString(deviceMacAddressKey, "");
    }

    /**
     * 设置MAC地址
     *
     * @param mac
     */
    public static void setDeviceMacAddress(String mac) {
        prefs.edit().putString(deviceMacAddressKey, mac).commit();
    }

    /**
     * 获取最后一次使用输入的手机号
     *
     * @return
     */
    public static String getLastPhoneByInput() {
        // Both remembered phone numbers read as "" when unset, so input fields can be pre-filled
        // without a null check.
        return prefs.getString(lastPhoneByInputKey, "");
    }

    /**
     * 设置最后一次使用输入的手机号
     *
     * @param phoneNumber
     */
    public static void setLastPhoneByInput(String phoneNumber) {
        prefs.edit().putString(lastPhoneByInputKey, phoneNumber).commit();
    }

    /**
     * 获取最后一次使用充值输入的手机号
     *
     * @return
     */
    public static String getLastPhoneByRecharge() {
        return prefs.getString(lastPhoneByRechargeKey, "");
    }

    /**
     * 设置最后一次使用充值输入的手机号
     *
     * @param phoneNumber
     */
    public static void setLastPhoneByRecharge(String phoneNumber) {
        prefs.edit().putString(lastPhoneByRechargeKey, phoneNumber).commit();
    }

    public static void setUtdId(String utdid) {
        // Empty ids are ignored, so a stored id is kept until a non-empty replacement arrives.
        if (StringUtil.isEmpty(utdid)) {
            return;
        }
        prefs.edit().putString(utdIdKey, utdid).commit();
    }

    public static String getUtdId() {
        return prefs.getString(utdIdKey, "");
    }

    /**
     * 获取服务器系统配置
     *
     * @return
     */
    public static ConfigInfo getConfigInfo() {
        // Returns null both for an empty stored string and, through the swallowed exception, for
        // JSON that fails to parse.
        String config = prefs.getString(configInfoOpdsKey, "");
        if (StringUtil.isNotEmpty(config)) {
            ConfigInfo configInfo = null;
            try {
                configInfo = GsonUtil.getGson().fromJson(config, ConfigInfo.class);
            } catch (Exception e) {
            }
            return configInfo;
        }
        return null;
    }

    /**
     * 设置服务器系统配置
     *
     * @param configInfo
     */
    public static void setConfigInfo(ConfigInfo configInfo) {
        if (configInfo != null) {
            // The OPDS part is blanked on the caller's object before serialising, so it is never
            // persisted and the caller's instance loses it too.
            configInfo.setOPDSInfo("");
            String config = GsonUtil.getGson().toJson(configInfo);
            prefs.edit().putString(configInfoOpdsKey, config).commit();
        }
    }


    /**
     * 获取友盟各种配置信息
     *
     * @return
     */
    public static UmengAllConfig getUmengConfig() {
        // The cache is filled only by setUmengConfig; until then each call parses the stored JSON
        // again and returns a separate object.
        if (umengConfigCache != null) {
            return umengConfigCache;
        }
        String config = null;
        try {
            config = prefs.getString(allUmengConfigKey, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtil.isNotEmpty(config)) {
            UmengAllConfig umengAllConfig = null;
            try {
                umengAllConfig = GsonUtil.getGson().fromJson(config, UmengAllConfig.class);
            } catch (Exception e) {
            }
            if (umengAllConfig != null) {
                return umengAllConfig;
            }
        }
        // Falls back to a default-constructed model when nothing is stored or the JSON is
        // unreadable, so this method does not return null.
        return new UmengAllConfig();
    }

    /**
     * 设置友盟各种配置信息
     *
     * @param umengAllConfig
     */
    public static void setUmengConfig(UmengAllConfig umengAllConfig) {
        if (umengAllConfig != null) {
            String config = GsonUtil.getGson().toJson(umengAllConfig);
            // The cache is updated before the commit, so readers in this process see the new
            // config even while the disk write is in progress.
            umengConfigCache = umengAllConfig;
            prefs.edit().putString(allUmengConfigKey, config).commit();
        }

    }

    /**
     * Null means the preference has not been read yet; after the first read it holds the stored id
     * or "" so later reads skip the preference lookup.
     */
    private static String bookIdCache = null;

    /**
     * 获取最后阅读的书籍Id
     *
     * @return
     */
    public static String getLastReadBookId() {
        if (bookIdCache == null) {
            bookIdCache = prefs.getString(lastReadBookIdKey, "");
        }
        return bookIdCache;
    }

    /**
     * 设置最后阅读的书籍Id
     *
     * @param lastReadBookId
     */
    public static void setLastReadBookId(String lastReadBookId) {
        // Cache and preference are written together; passing null clears the cache, and putString
        // with null removes the key, so the next get reloads and yields "".
        bookIdCache = lastReadBookId;
        prefs.edit().putString(lastReadBookIdKey, lastReadBookId).commit();
    }

    /**
     * 标记一下,某个动作,今天红点消失过
     *
     * @param actionKey
     */
    public static void setRedPointDate(String actionKey) {
        // Empty action keys are ignored so nothing is written under the bare prefix.
        if (StringUtil.isEmpty(actionKey)) {
            return;
        }
        // Stores today's date as "yyyyMMdd" per action; callers compare getRedPointDate with
        // today's string to decide whether the dot was already dismissed today.
        String today = DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd");
        prefs.edit().putString(redPointPrefix + actionKey, today).commit();
    }

    /**
     * 读取某个动作,最后一次完成日期
     *
     * @param actionKey
     * @return
     */
    public static String getRedPointDate(String actionKey) {
        // Returns "" for an action never marked, which cannot equal any formatted date.
        return prefs.getString(redPointPrefix + actionKey, "");
    }

    /**
     * Per-action prefix used by setRedPointDate and getRedPointDate; distinct from
     * redPointDateKey, which holds a single "yyyy-MM-dd" date for updateRedPointDate.
     */
    private static final String redPointPrefix = "KEY_RED_POINT_";
    /**
     * 新用户抖动
     */
    private static final String newUserDouDongKey = "NEW_USER_IS_DOU_DONG_BOOL";

    /**
     * 自动调转福利中心
     */
    private static final String autoTiaoZhuanFuLiKey = "AUTO_TIAO_ZHUAN_FU_LI";


    /**
     * One-way marker: nothing here resets it to false once set.
     */
    public static void markNewUserDouDong() {
        prefs.edit().putBoolean(newUserDouDongKey, true).commit();
    }

    public static boolean isNewUserDouDong() {
        return prefs.getBoolean(newUserDouDongKey, false);
    }

    public static void markAutoTiaoZhuanFuLi() {
        prefs.edit().putBoolean(autoTiaoZhuanFuLiKey, true).commit();
    }

    public static boolean isAutoTiaoZhuanFuLi() {
        return prefs.getBoolean(autoTiaoZhuanFuLiKey, false);
    }


    private static final String installTimeKey = "KEY_INSTALL_TIME_LAST_V2";

    public static void updateInstallTime() {
        // Written with apply, so the value is visible immediately in this process while the disk
        // write finishes asynchronously; 0 from getInstallTime means it was never stamped.
        prefs.edit().putLong(installTimeKey, System.currentTimeMillis()).apply();
    }

    public static long getInstallTime() {
        return prefs.getLong(installTimeKey, 0);
    }


    private static final String lastPayTypeKey = "KEY_LAST_SELECT_PAY_TYPE_V1";

    public static void setLastPayType(PAY_TYPE payType) {
        // Stores the enum constant's name, so a null payType throws NullPointerException before
        // anything is written.
        prefs.edit().putString(lastPayTypeKey, payType.name()).commit();
    }

    public static PAY_TYPE getLastPayType() {
        // Defaults to wxpay when nothing is stored; a stored string that is not a PAY_TYPE
        // constant name makes valueOf throw IllegalArgumentException.
        return PAY_TYPE.valueOf(prefs.getString(lastPayTypeKey, PAY_TYPE.wxpay.name()));
    }


    /**
     * Latest config passed to setUmengConfig; volatile so other threads see it without locking.
     */
    private volatile static UmengAllConfig umengConfigCache = null;

    private static final String lastInstallVersionCodeKey = "KEY_LAST_INSTALL_VERSION_CODE";

    /**
     * Unset reads as 0, so any real version code compares as newer than a never-recorded install.
     */
    public static int getLastInstallVersionCode() {
        return prefs.getInt(lastInstallVersionCodeKey, 0);
    }

    public static void setLastInstallVersionCode(int value) {
        prefs.edit().putInt(lastInstallVersionCodeKey, value).commit();
    }

    private static final String serverConfigModelKey = "KEY_SERVER_CONFIG_MODEL_INFO";

    public static ServerConfigModel getServerConfigModel() {
        synchronized (lock) {
            // Parsing happens under the shared lock, so it cannot see a half-finished write from
            // setServerConfigModel.
            String json = prefs.getString(serverConfigModelKey, null);
            ServerConfigModel model = null;
            try {
                if (StringUtil.isNotEmpty(json)) {
                    model = GsonUtil.getGson().fromJson(json, ServerConfigModel.class);
                }
            } catch (Exception e) {
            }
            // Missing, empty or unparsable JSON all yield a default-constructed model, so callers
            // get a non-null object.
            if (model == null) {
                model = new ServerConfigModel();
            }
            return model;
        }
    }

    public static void setServerConfigModel(ServerConfigModel model) {
        synchronized (lock) {
            // null is stored as "", which the getter turns back into a default model.
            String json = "";
            if (model != null) {
                json = GsonUtil.getGson().toJson(model);
            }
            prefs.edit().putString(serverConfigModelKey, json).commit();
        }
    }


    private static final String redPointDateKey = "RED_POINT";

    /**
     * 红点更新时间
     */
    public static void updateRedPointDate() {
        //  获取当前时间
        long time = System.currentTimeMillis();
        // 格式化
        String date = DateUtil.formatDate(time, "yyyy-MM-dd");
        // One date for the red point as a whole, in "yyyy-MM-dd"; isRedPointDue compares against
        // it.
        prefs.edit().putString(redPointDateKey, date).commit();
    }

    /**
     * 是否过红点期限
     *
     * @return
     */
    public static boolean isRedPointDue() {
        //  获取当前时间
        long time = System.currentTimeMillis();
        String oldDate = prefs.getString(redPointDateKey, "");
        String nowDate = DateUtil.formatDate(time, "yyyy-MM-dd");

        // Due whenever the stored date is not today's, including the "" default on first run;
        // after updateRedPointDate it stays false until the date changes.
        if (!nowDate.equals(oldDate)) {
            return true;
        }

        return false;
    }

    private static final String miuiSystemKey = "is_miui_system";

    /**
     * 是否MIUI系统
     *
     * @return
     */
    public static boolean isMiuiSystem() {
        return prefs.getBoolean(miuiSystemKey, false);
    }

    public static void setMiuiSystem(boolean flag) {
        // Write failures are printed and swallowed, so callers get no signal that the flag was not
        // saved.
        try {
            prefs.edit().putBoolean(miuiSystemKey, flag).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String tipsForEyeKey = "is_tips_for_eye";

    public static boolean isTipsForEye() {
        return prefs.getBoolean(tipsForEyeKey, false);
    }

    public static void setTipsForEye(boolean flag) {
        try {
            prefs.edit().putBoolean(tipsForEyeKey, flag).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static final String lastClearCacheDateKey = "KEY_LAST_CLEAR_CACHE_DATE";

    public static long getLastClearCacheDate() {
        return prefs.getLong(lastClearCacheDateKey, 0);
    }

    public static void setLastClearCacheDate(long date) {
        try {
            prefs.edit().putLong(lastClearCacheDateKey, date).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static final String lastSortTypeKey = "KEY_LAST_SORT_TYPE_BY_USER";

    public static int getLastSortType() {
        // Returns 4 when the user has never chosen a sort type.
        return prefs.getInt(lastSortTypeKey, 4);
    }

    public static void setLastSortType(int type) {
        try {
            prefs.edit().putInt(lastSortTypeKey, type).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static final String lastSignDateKey = "KEY_SIGN_LAST_SIGN_DATE_v2";

    public static String getLastSignDate(String uid) {
        // The date is stored per user by appending the uid to the key; "" means that user has no
        // recorded sign date.
        return prefs.getString(lastSignDateKey + uid, "");
    }

    public static void setLastSignDate(String uid, String dateStr) {
        try {
            prefs.edit().putString(lastSignDateKey + uid, dateStr).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String cameraPermissionTipKey = "KEY_CAMERA_Permission_HAS_TIP_2";

    public static boolean isCameraPermissionTipShown() {
        // Defaults to false, so the camera permission tip counts as not yet shown on a fresh
        // install.
        return prefs.getBoolean(cameraPermissionTipKey, false);
    }

    public static void markCameraPermissionTipShown() {
        try {
            prefs.edit().putBoolean(cameraPermissionTipKey, true).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three probability keys are public constants; an unset probability reads as 0.
     */
    public static final String gdtAdShowProbabilityKey = "sxyj_gdt_ad_show_probability";

    public static void setGdtAdShowProbability(int probability) {
        try {
            prefs.edit().putInt(gdtAdShowProbabilityKey, probability).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getGdtAdShowProbability() {
        return prefs.getInt(gdtAdShowProbabilityKey, 0);
    }

    public static void setGdtDetailsAdShowProbability(int probability) {
        try {
            prefs.edit().putInt(gdtDetailsAdShowProbabilityKey, probability).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static final String gdtDetailsAdShowProbabilityKey = "sxyj_gdt_details_ad_show_probability";
    public static int getGdtDetailsAdShowProbability(){
        return prefs.getInt(gdtDetailsAdShowProbabilityKey, 0);
    }

    public static void setGdtListAdShowProbability(int probability) {
        try {
            prefs.edit().putInt(gdtListAdShowProbabilityKey, probability).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String gdtListAdShowProbabilityKey = "sxyj_gdt_list_ad_show_probability";

    public static int getGdtListAdShowProbability() {
        return prefs.getInt(gdtListAdShowProbabilityKey, 0);
    }

    /**
     * 默认书籍分组ID
     */
    private static final String defaultBookGroupIdKey = "KEY_DEFAULT_BOOK_GROUP_ID";

    public static int getDefaultBookGroupId() {
        return prefs.getInt(defaultBookGroupIdKey, 0);
    }

    public static void setDefaultBookGroupId(int groupId) {
        try {
            prefs.edit().putInt(defaultBookGroupIdKey, groupId).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String userRechargeMapKey = "KEY_USER_HAS_RECHARGE_MAP_1109";

    private static List<String> loadRechargeList() {
        // Builds the list of user ids that have a recharge record; an empty stored string gives a
        // new empty list.
        String json = prefs.getString(userRechargeMapKey, "");
        if (StringUtil.isEmpty(json)) {
            return new ArrayList<>();
        }
        List<String> lst = null;
        try {
            lst = GsonUtil.getGson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());

            // A successfully parsed non-null list is returned directly; Gson's list is mutable, so
            // addRechargeRecord can append to it.
            if (lst != null) {
                return lst;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } finally {
            if (lst == null) {
                lst = new ArrayList<>();
            }
        }
        // Reached when parsing produced null or threw JsonSyntaxException, so the method returns a
        // non-null list on every path that returns.
        return new ArrayList<>();
    }

    public static boolean hasRechargeRecord(String uid) {
        boolean flag = false;
        List<String> list = loadRechargeList();
        // A uid is counted only if it is in the stored list; this list is separate from the
        // per-user booleans used by isRecharged and getRechargeFlag.
        if (list != null && list.size() > 0) {
            flag = list.contains(uid);
        }
        return flag;
    }

    public static void addRechargeRecord(String uid) {
        try {
            List<String> list = loadRechargeList();
            // Duplicate ids are skipped, so each uid appears at most once and a repeat call writes
            // nothing.
            if (list.contains(uid)) {
                return;
            }
            list.add(uid);
            String json = GsonUtil.getGson().toJson(list);
            prefs.edit().putString(userRechargeMapKey, json).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getRechargeFlag(String uid) {
        // Value is the text "true" or "false" under uid + "_rc", or "" if never set; it is a
        // third, separate recharge marker beside isRecharged and the record list.
        String sKey = uid + "_rc";
        return prefs.getString(sKey, "");
    }

    public static void setRechargeFlag(String uid, boolean flag) {
        String sKey = uid + "_rc";
        // Written with apply, so the disk write is asynchronous.
        prefs.edit().putString(sKey, flag + "").apply();
    }

    private static final String patchModelInfoKey = "KEY_PATCH_MODEL_INFO";

    public static PatchModel getPatchModel() {
        PatchModel model = null;
        try {
            String json = prefs.getString(patchModelInfoKey, null);
            // Returns null when nothing is stored, when setPatchModel(null) left "", or when
            // parsing fails.
            if (!StringUtil.isEmpty(json)) {
                model = GsonUtil.getGson().fromJson(json, PatchModel.class);
            }
        } catch (Exception ignored) {
        }
        return model;
    }

    public static void setPatchModel(PatchModel model) {
        try {
            String json = "";
            if (model != null) {
                json = GsonUtil.getGson().toJson(model);
            }
            prefs.edit().putString(patchModelInfoKey, json).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getGuideShown(int index) {
        // Returns 1 once markGuideShown has run for that index and 0 otherwise; each index has its
        // own key.
        return prefs.getInt(guideAlreadyShowKey + index, 0);
    }

    public static void markGuideShown(int index) {
        try {
            prefs.edit().putInt(guideAlreadyShowKey + index, 1).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String showDuiHuanDialogKey = "KEY_SHOW_DUI_HUAN_DIALOG";

    public static boolean isDuiHuanDialogShown() {
        return prefs.getBoolean(showDuiHuanDialogKey, false);
    }

    public static void setDuiHuanDialogShown(boolean shown) {
        try {
            prefs.edit().putBoolean(showDuiHuanDialogKey, shown).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static final String lastSpeakerChoiceKey = "KEY_LAST_SPEAKER_CHOICE_v3";

    public static List<String> getLastSpeakerChoices() {
        List<String> lst = null;
        // Most recent speaker first, as kept by addSpeakerChoice.
        String json = prefs.getString(lastSpeakerChoiceKey, "");
        if (StringUtil.isNotEmpty(json)) {
            try {
                lst = GsonUtil.getGson().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Missing or unparsable data yields a new empty list, so callers get a non-null list.
        return lst == null ? new ArrayList<>() : lst;
    }

    public static List<String> addSpeakerChoice(String speaker) {
        List<String> lst = null;
        // Empty names return null without touching storage, unlike the normal path that returns
        // the updated list.
        if (StringUtil.isEmpty(speaker)) {
            return null;
        }
        lst = getLastSpeakerChoices();
        Map<String, String> speakerMap = toStringMap(lst);
        // The map only tests membership; remove drops the first matching entry so the name is not
        // listed twice.
        if (speakerMap.containsKey(speaker)) {
            lst.remove(speaker);
        }
        // Moves or inserts the name at the front: ["a","b"] plus "b" becomes ["b","a"], and then
        // plus "c" becomes ["c","b","a"]; there is no length limit.
        lst.add(0, speaker);
        try {
            String json = GsonUtil.getGson().toJson(lst);
            prefs.edit().putString(lastSpeakerChoiceKey, json).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lst;
    }

    public static Map<String, String> toStringMap(List<String> lst) {
        // Maps each item to itself; duplicates collapse into one key, and null or empty input
        // gives an empty map.
        Map<String, String> map = new HashMap<>();
        if (lst == null || lst.size() == 0) {
            return map;
        }
        for (String item : lst) {
            map.put(item, item);
        }
        return map;
    }

    private static final String shakeUserIconKey = "KEY_SHAKE_USER_ICON";

    public static boolean isShakeUserIcon() {
        return prefs.getBoolean(shakeUserIconKey, false);
    }

    public static void setShakeUserIcon(boolean hasShake) {
        try {
            // Stored with apply, so the flag is visible immediately but written to disk
            // asynchronously.
            prefs.edit().putBoolean(shakeUserIconKey, hasShake).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static final String hasMessageForUserCenterKey = "KEY_HAS_MESSAGE_FOR_USER_CENTER";

    public static boolean hasMessageForUserCenter() {
        return prefs.getBoolean(hasMessageForUserCenterKey, false);
    }

    public static void setMessageForUserCenter(boolean has) {
        try {
            prefs.edit().putBoolean(hasMessageForUserCenterKey, has).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Default value getRsaKey returns until setRsaKey stores another string.
     */
    private static String rsaPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCplb1u2RDZat1I3XeryrEXPVto\nL6iZgBz036uQ/QiwBHEvdkeE1CXTOUGQPq4MV7//D1rvPRPL+JX9pHW7m43gfFnP\nnQ7Y80DnvtX1NUCgyJSRgSN72NgYONpj3Ywc5W/MN4mnydiQkyJTVl7tOyDKlzB8\n9vDT9uNuS5tpeyvzNQIDAQAB";

    public static String getRsaKey() {
        String rsaKey = null;
        try {
            // The built-in string is returned when no key is stored; null is returned only if
            // getString throws.
            rsaKey = prefs.getString(rsaKeyKey, rsaPublicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rsaKey;
    }

    public static void setRsaKey(String rsaKey) {
        try {
            prefs.edit().putString(rsaKeyKey, rsaKey).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getIrcKey(String flag) {
        String key = null;
        try {
            // Each flag has its own stored key under the "irc_key_" prefix; an unset flag reads as
            // "".
            key = prefs.getString("irc_key_" + flag, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    public static void setIrcKey(String flag, String key) {
        try {
            prefs.edit().putString("irc_key_" + flag, key).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String getLastUpdateToken() {
        String key = "";
        try {
            // Returns "" when no token was stored or the read failed.
            key = prefs.getString(lastUpdateTokenKey, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    public static void setLastUpdateToken(String token) {
        try {
            prefs.edit().putString(lastUpdateTokenKey, token).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    public static void setAppUpdateClickedClose(boolean flag) {
        try {
            prefs.edit().putBoolean(appUpdateClickedCloseKey, flag).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAppUpdateClickedClose() {
        boolean flag = false;
        try {
            flag = prefs.getBoolean(appUpdateClickedCloseKey, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static void setAppLastVersion(float version) {
        try {
            // The version is stored as a float, so a value such as 3.0 round-trips as a float and
            // 0 means none recorded.
            prefs.edit().putFloat(appLastVersionKey, version).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static float getAppLastVersion() {
        float version = 0;
        try {
            version = prefs.getFloat(appLastVersionKey, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }


    public static void setUserCenterGuideShown(boolean shown) {
        try {
            prefs.edit().putBoolean(userCenterGuideStatusKey, shown).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isUserCenterGuideShown() {
        boolean shown = false;
        try {
            shown = prefs.getBoolean(userCenterGuideStatusKey, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shown;
    }

    private static final String readerPageLightenessKey = "KEY_READER_PAGE_LIGHTENESS";

    public static void setReaderPageLightness(float lightness) {
        try {
            prefs.edit().putFloat(readerPageLightenessKey, lightness).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static float getReaderPageLightness() {
        float lightness = 0;
        try {
            // 0 is returned both when no lightness was saved and when the read throws, so callers
            // cannot tell the two apart.
            lightness = prefs.getFloat(readerPageLightenessKey, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lightness;
    }

    /**
     * enabledFlag is held only in memory and never persisted; every process start resets it to
     * true, and AtomicBoolean makes changes visible across threads.
     */
    public static void setEnabledFlag(boolean b) {
        enabledFlag.set(b);
    }

    public static boolean isEnabledFlag() {
        return enabledFlag.get();
    }

    private static final String widgetThemeIdKey = "KEY_WIDGET_THEME_ID";

    public static void setWidgetThemeId(int themeId) {
        try {
            prefs.edit().putInt(widgetThemeIdKey, themeId).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getWidgetThemeId() {
        int themeId = 0;
        try {
            themeId = prefs.getInt(widgetThemeIdKey, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return themeId;
    }

    private static final String ircGeneralInfoKey = "RespIrcGeneralInfo_v1";

    public static RespIrcGeneralInfo getIrcGeneralInfo() {
        RespIrcGeneralInfo info = null;
        String json = null;
        try {
            json = prefs.getString(ircGeneralInfoKey, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty stored value gives the default object from RespIrcGeneralInfo.getDefault.
        if (StringUtil.isEmpty(json)) {
            info = RespIrcGeneralInfo.getDefault();
        } else {
            try {
                info = GsonUtil.getGson().fromJson(json, RespIrcGeneralInfo.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // Covers both a JsonSyntaxException and JSON that parses to null, e.g. the text "null"
            // that Gson writes when setIrcGeneralInfo is given null.
            if (info == null) {
                info = RespIrcGeneralInfo.getDefault();
            }
        }
        return info;
    }

    public static void setIrcGeneralInfo(RespIrcGeneralInfo info) {
        try {
            // Gson serialises a null info as the text "null", which the getter turns back into the
            // default object.
            String json = GsonUtil.getGson().toJson(info);
            prefs.edit().putString(ircGeneralInfoKey, json).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static final String widgetDataLastTimeKey = "KEY_WIDGET_DATA_LAST_TIME";

    public static void saveWidgetDataTime() {
        long time = System.currentTimeMillis();
        // Stores only the day as "yyyy-MM-dd", so comparing with getWidgetDataTime tells whether
        // the widget data was already saved today.
        String date = DateUtil.formatDate(time, "yyyy-MM-dd");
        try {
            prefs.edit().putString(widgetDataLastTimeKey, date).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getWidgetDataTime() {
        // Returns "" when no date was saved or the read failed.
        String date = "";
        try {
            date = prefs.getString(widgetDataLastTimeKey, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    private static final String widgetFlagFromKey = "KEY_WIDGET_FLAG_FROM_V1";

    public static boolean isWidgetFlagFrom() {
        boolean flag = false;
        try {
            flag = prefs.getBoolean(widgetFlagFromKey, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static void setWidgetFlagFrom(boolean flag) {
        try {
            prefs.edit().putBoolean(widgetFlagFromKey, flag).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * MainActivity 是否显示过引导页
     */
    private static final String mainActiveShowGuideKey = "KEY_MAIN_ACTIVE_SHOW_GUIDE";

    public static void setMainActiveShowGuide(boolean flag) {
        try {
            prefs.edit().putBoolean(mainActiveShowGuideKey, flag).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isMainActiveShowGuide() {
        boolean flag = false;
        try {
            flag = prefs.getBoolean(mainActiveShowGuideKey, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }


    public static void setFollowWechat(String uid, boolean follow) {
        try {
            // Each uid has its own key with "_follow_wechat" appended; an unset uid reads as
            // false.
            prefs.edit().putBoolean(uid + "_follow_wechat", follow).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean isFollowWechat(String uid) {
        boolean flag = false;
        try {
            flag = prefs.getBoolean(uid + "_follow_wechat", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    private static final String cartoonReaderOrientationKey = "KEY_CARTOON_READER_SCREEN_ORIENTATION";

    public static void setCartoonReaderOrientation(boolean isVertical) {
        try {
            prefs.edit().putBoolean(cartoonReaderOrientationKey, isVertical).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * @return 默认竖屏，true代表竖屏
     */
    public static boolean getCartoonReaderOrientation() {
        // Defaults to vertical (true) both when nothing is stored and when the read throws.
        boolean isVertical = true;
        try {
            isVertical = prefs.getBoolean(cartoonReaderOrientationKey, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isVertical;
    }

    private static final String cartoonReaderBrowseModeKey = "KEY_CARTOON_READER_BROWSE_MODE";

    public static void setCartoonReaderBrowseMode(boolean isBrowseMode) {
        try {
            prefs.edit().putBoolean(cartoonReaderBrowseModeKey, isBrowseMode).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean isCartoonReaderBrowseMode() {
        boolean isBrowseMode = true;
        try {
            // An unset value gives false; only a thrown read leaves the initial true in place.
            isBrowseMode = prefs.getBoolean(cartoonReaderBrowseModeKey, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isBrowseMode;
    }

    private static final String cartoonHotGuideShownKey = "KEY_CARTOON_HOT_GUIDE_IS_SHOWED";

    public static boolean isCartoonHotGuideShown() {
        boolean shown = false;
        try {
            shown = prefs.getBoolean(cartoonHotGuideShownKey, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shown;
    }

    public static void setCartoonHotGuideShown(boolean shown) {
        try {
            prefs.edit().putBoolean(cartoonHotGuideShownKey, shown).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static final String cartoonReadingGuideShownKey = "KEY_CARTOON_READING_GUIDE_IS_SHOWED_V2";

    public static boolean isCartoonReadingGuideShown() {
        boolean shown = false;
        try {
            shown = prefs.getBoolean(cartoonReadingGuideShownKey, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shown;
    }

    public static void markCartoonReadingGuideShown() {
        try {
            prefs.edit().putBoolean(cartoonReadingGuideShownKey, true).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static final String cartoonReadingGuideStripKey = "KEY_CARTOON_READING_GUIDE_IS_SHOWED_strip";

    public static boolean isCartoonReadingGuideStripShown() {
        boolean shown = false;
        try {
            shown = prefs.getBoolean(cartoonReadingGuideStripKey, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shown;
    }

    public static void markCartoonReadingGuideStripShown() {
        try {
            prefs.edit().putBoolean(cartoonReadingGuideStripKey, true).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String agreementStatusKey = "KEY_USE_AND_SERVER_AGREEMENT_STATUS";

    public static boolean getAgreementStatus() {
        boolean status = true;
        try {
            status = prefs.getBoolean(agreementStatusKey, true);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed read turns the default of true into false, so an error is treated as the
            // agreement not being accepted.
            status = false;
        }
        return status;
    }

    public static void setAgreementStatus(boolean status) {
        try {
            prefs.edit().putBoolean(agreementStatusKey, status).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String shelfBannerKey = "KEY_SHELF_BANNER";

    /**
     * 书架顶部广告 更新时间
     */
    public static void saveShelfBannerDate() {
        //  获取当前时间
        long time = System.currentTimeMillis();
        // 格式化
        String date = DateUtil.formatDate(time, "yyyy-MM-dd");
        // One stored date for the shelf banner, in "yyyy-MM-dd" form.
        prefs.edit().putString(shelfBannerKey, date).commit();
    }

    /**
     * 是否过书架顶部广告显示期限
     *
     * @return
     */
    public static boolean isShelfBannerDue() {
        //  获取当前时间
        long time = System.currentTimeMillis();
        String oldDate = prefs.getString(shelfBannerKey, "");
        String nowDate = DateUtil.formatDate(time, "yyyy-MM-dd");

        // Due on the first run (stored "") and on any later day; after saveShelfBannerDate it
        // stays false for the rest of that day.
        if (!nowDate.equals(oldDate)) {
            return true;
        }

        return false;
    }

    private static final String bfrGuideTipsStatusPrefix = "KEY_BFR_GUIDE_TIPS_STATUS_";

    public static void markBfrGuideTipsShown(int index) {
        try {
            // Each index has its own key under the prefix, so marking index 2 leaves index 1
            // unmarked.
            prefs.edit().putBoolean(bfrGuideTipsStatusPrefix + index, true).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isBfrGuideTipsShown(int index) {
        boolean shown = false;
        try {
            shown = prefs.getBoolean(bfrGuideTipsStatusPrefix + index, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shown;
    }

}
