/*
 * Holds shared constants (role keys, sub-role labels, region and size option lists) and static
 * helpers for cache directories and local persistence. It uses two stores. Factory settings go to
 * the default SharedPreferences as Gson-encoded JSON: saveToPreference writes them, and getSetting
 * decodes them. The login profile is a JSON string kept in Cache under CACHE_LEY_LOGIN_PROFILE,
 * and getProfile/setProfile edit it one field at a time. getFactoryType joins the two stores by
 * falling back to the cached profile's role when no factory type has been saved.
 */
package com.dorlerio.dorlerio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.dorlerio.custom.cache.Cache;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;

public class AppConfig {

    /**
     * Cache key for the login profile JSON; getProfile reads it, and setProfile and
     * setVerifyStatus rewrite the whole object under it.
     */
    public static final String CACHE_LEY_LOGIN_PROFILE = "profile";

    public static final String CACHE_KEY_LOGIN_TOKEN = "token";

    public static final String CACHE_KEY_MALL_ADDRESS = "address";

    /**
     * Role keys are compared with Profile.getRole() in getFactoryType. The sub-role labels below
     * are compared with getSubRole(), so they must match the stored text exactly.
     */
    public static final String ROLE_SUPPLIER = "supplier";// 供应商
    public static final String ROLE_SUPPLIER_SUBROLE_FABRIC ="面料商";
    public static final String ROLE_SUPPLIER_SUBROLE_ACCESSORY ="辅料商";
    public static final String ROLE_SUPPLIER_SUBROLE_MACHINE ="机械设备商";

    public static final String ROLE_PROCESSING = "processing";// 加工厂
    public static final String ROLE_PROCESSING_SUBROLE_NAIL = "锁眼钉扣";
    public static final String ROLE_PROCESSING_SUBROLE_WASH = "砂洗水洗";
    public static final String ROLE_PROCESSING_SUBROLE_STAMP = "印花厂";
    public static final String ROLE_PROCESSING_SUBROLE_DIPDYE = "印染厂";
    public static final String ROLE_PROCESSING_SUBROLE_PROCESS = "加工厂";
    public static final String ROLE_PROCESSING_SUBROLE_CUT = "代裁";
    public static final String ROLE_PROCESSING_SUBROLE_PACK = "后整包装";
    public static final String ROLE_PROCESSING_SUBROLE_EMBROIDER = "绣花厂";
    public static final String ROLE_PROCESSING_SUBROLE_OTHER = "其他特种工艺";

    public static final String ROLE_CLOTHING = "clothing";// 服装企业

    public static final String ROLE_DESIGNER = "designer";//设计师
    public static final String ROLE_DESIGNER_SUBROLE_PERSON = "个人设计者";
    public static final String ROLE_DESIGNER_SUBROLE_STUDIO = "设计工作室";

    public static final String ROLE_FACILITATOR = "facilitator";// 促成者

    public static final String VERIFIED_REGISTER = "register";

    public static final String VERIFIED_ENTERPRISE = "enterprise";

    public static final String VERIFIED_VERIFIED = "verified";

    /**
     * Parallel to cityList: province index i uses cityList.get(i). Both lists hold 7 entries, and
     * index 2 here pairs with the 3-entry list at cityList index 2. The lists are public, static
     * and mutable, so any caller that edits them changes them for every other user.
     */
    public static final ArrayList<String> provinceList = new ArrayList<String>() {
        {
            add("不限");
            add("浙江省");
            add("安徽省");
            add("广东省");
            add("福建省");
            add("江苏省");
            add("其他");
        }
    };
    /**
     * An empty inner list means that province offers no city choice. An entry added to
     * provinceList needs a matching inner list here, or get(i) goes out of range.
     */
    public final static ArrayList<ArrayList<String>> cityList = new ArrayList<ArrayList<String>>() {
        {
            this.add(new ArrayList<String>());
            this.add(new ArrayList<String>() {
                {
                    this.add("不限");
                    this.add("湖州市");
                    this.add("杭州市");
                    this.add("宁波市");
                    this.add("其他");
                }
            });
            this.add(new ArrayList<String>() {
                {
                    this.add("不限");
                    this.add("宣城市");
                    this.add("其他");
                }
            });
            this.add(new ArrayList<String>() {
                {
                    this.add("不限");
                    this.add("广州市");
                    this.add("其他");
                }
            });
            this.add(new ArrayList<String>());
            this.add(new ArrayList<String>());
            this.add(new ArrayList<String>());
        }
    };
    /**
     * Not final, so the reference itself can be reassigned by any caller, not only the contents.
     */
    public static ArrayList<String> SIZE_CLOTH = new ArrayList<String>(){
        {
            add("0-10万件");
            add("10万-40万件");
            add("40万-100万件");
            add("100万-200万件");
            add("200万件以上");
        }
    };

    public static ArrayList<String> SIZE_PROCESS = new ArrayList<String>(){
        {
            add("0-2人");
            add("2-10人");
            add("10-20人");
            add("20人以上");
        }
    };

    // 旧版工厂规模选项，档位同 FindPartnerActivity；各 *FactorySizeParameter 按下标给出 [min, max]
    public static String[] clothFactorySize = {"<10万件", "10-30万件", "30-50万件", "50-100万件", "100-200万件", "200万件以上"};
    /**
     * Row i holds the [min, max] bounds for clothFactorySize[i] as strings; for example, index 2
     * gives {"300000", "500000"}. Neighbouring rows share a boundary value. The last row is
     * open-ended, with Integer.MAX_VALUE written as text.
     */
    public static String[][] clothFactorySizeParameter = {{"0", "100000"}, {"100000", "300000"}, {"300000", "500000"},
            {"500000", "1000000"}, {"1000000", "2000000"}, {"2000000", String.valueOf(Integer.MAX_VALUE)}};
    public static String[] processFactorySize = {"0-2人", "2-4人", "4-10人", "10-20人", "20人以上"};
    public static String[][] processFactorySizeParameter = {{"0", "2"}, {"2", "4"}, {"4", "10"}, {"10", "20"},
            {"20", String.valueOf(Integer.MAX_VALUE)}};
    public static String[] cuttingFactorySize = {"0-2人", "2-4人", "4人以上"};
    public static String[][] cuttingFactorySizeParameter = {{"0", "2"}, {"2", "4"}, {"4", String.valueOf(Integer.MAX_VALUE)}};
    /**
     * These alias the same array objects as the cutting options, so editing an element through
     * either name changes both.
     */
    public static String[] nailFactorySize = cuttingFactorySize;
    public static String[][] nailFactorySizeParameter = cuttingFactorySizeParameter;

    public static final String IS_FIRST_LOGIN = "is_first_login";

    private static final String TAG = "AppConfig";

    private static final String PICTURE = "picture";
    private static final String DATA = "data";
    private static final String WEBPAGE = "webPage";

    /**
     * Prefers the external cache directory when external storage reports MEDIA_MOUNTED, and
     * otherwise uses the internal one.
     */
    public static File getCacheDir(Context context) {
        File cacheDir = context.getCacheDir();
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = context.getExternalCacheDir();
        }
        return cacheDir;
    }

    /**
     * @return base dir by different subkey
     */
    public static File getCacheDir(Context context, @NonNull String cacheName) {
        // When mkdirs fails, files for this cacheName land directly in the base directory, side by
        // side with those of other names.
        File cacheDir = new File(getCacheDir(context), cacheName);
        if (!cacheDir.exists()) {
            // create it, falling back to the base cache dir on failure
            boolean mkdirs = cacheDir.mkdirs();
            if (!mkdirs) {
                cacheDir = getCacheDir(context);
             }
        }
        return cacheDir;
    }

    /**
     * Wraps the role keys so callers can pass a typed value; for example, ROLE.supplier.getName()
     * returns "supplier". The facilitator key has no constant here.
     */
    public enum ROLE {
        processing(AppConfig.ROLE_PROCESSING), supplier(AppConfig.ROLE_SUPPLIER), clothing(
                AppConfig.ROLE_CLOTHING), designer(AppConfig.ROLE_DESIGNER);
        private String name;

        ROLE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The value is Gson-encoded, so a String "2" is stored as the JSON text "\"2\"", and readers
     * must decode it through Gson as getSetting does. commit() writes synchronously before
     * returning.
     */
    public static void saveToPreference (Context context, Object info, String key) {
        String saveData = new Gson().toJson(info);
        SharedPreferences mPreference = PreferenceManager
                .getDefaultSharedPreferences(context);
        mPreference.edit().putString(key, saveData).commit();
    }

    /**
     * Returns the raw stored JSON text, or null when the key is absent.
     */
    public static String getFromPreference (Context context ,String key) {
        SharedPreferences mPreference = PreferenceManager
                .getDefaultSharedPreferences(context);
        return mPreference.getString(key, null);
    }

    /**
     * Returns null when no Token is stored locally.
     */
    public static String getRefreshToken(Context context) {
        Token token = Token.getLocal(context);
        return token != null ? token.getRefreshToken() : null;
    }

    /** The uid of the cached login profile as text; null when nobody is logged in. */
    public static String getUserId(Context context) {
        Profile profile = Profile.getLocal(context);
        return profile != null ? String.valueOf(profile.getUid()) : null;
    }

    /**
     * The value is added as a JSON string property, so uid is written as text even when it looks
     * numeric.
     */
    public static void setUserId(Context context, String userId) {
        setProfile(context, "uid", userId);
    }

    public static void setPhone(Context context, String phone) {
        setProfile(context, "phone", phone);
    }

    public static void setName(Context context, String name) {
        setProfile(context, "name", name);
    }

    /**
     * Keeps the other fields of an existing verify object and changes only status. If verify is
     * missing or not an object, a new object holding just status replaces it.
     */
    public static void setVerifyStatus(Context context, String status) {
        JsonObject profile = getProfile(context);
        JsonObject verify = profile.get("verify") instanceof JsonObject ? profile.getAsJsonObject("verify") : new JsonObject();
        verify.addProperty("status", status);
        profile.add("verify", verify);
        Cache.get(context).put(CACHE_LEY_LOGIN_PROFILE, profile.toString());
    }

    /** The cached login profile as JSON, so that one field can be changed without losing the others. */
    private static JsonObject getProfile(Context context) {
        String json = Cache.get(context).getAsString(CACHE_LEY_LOGIN_PROFILE);
        JsonElement profile = json == null ? null : new JsonParser().parse(json);
        // A stored value that is not a JSON object, such as an array, yields an empty object,
        // which the next write then replaces.
        return profile != null && profile.isJsonObject() ? profile.getAsJsonObject() : new JsonObject();
    }

    /**
     * Read-modify-write: only this key is added or overwritten. With no cached profile, the result
     * is a profile holding just this one field.
     */
    private static void setProfile(Context context, String key, String value) {
        JsonObject profile = getProfile(context);
        profile.addProperty(key, value);
        Cache.get(context).put(CACHE_LEY_LOGIN_PROFILE, profile.toString());
    }

    /**
     * The older factory type: "0" cloth, "1" process, "2" cutting, "3" nail, "5" supplier. When
     * none is stored it follows the role of the cached login profile; null with no profile.
     */
    public static String getFactoryType(Context context) {
        // A saved type always wins; with no saved type and no profile, the result is null.
        String type = getSetting(context, "factoryType");
        Profile profile = Profile.getLocal(context);
        if (type != null || profile == null) return type;
        // Supplier is checked before processing. Any other role, such as designer or clothing,
        // falls through to "0".
        if (ROLE_SUPPLIER.equals(profile.getRole())) return "5";
        if (!ROLE_PROCESSING.equals(profile.getRole())) return "0";
        // Trace: role "processing" with the cut sub-role gives "2", the nail sub-role gives "3",
        // and any other sub-role gives "1". This fallback never produces "4".
        return ROLE_PROCESSING_SUBROLE_CUT.equals(profile.getSubRole()) ? "2"
                : ROLE_PROCESSING_SUBROLE_NAIL.equals(profile.getSubRole()) ? "3" : "1";
    }

    public static String getFactoryName(Context context) {
        return getSetting(context, "factoryName");
    }

    public static String getFactoryServiceRange(Context context) {
        return getSetting(context, "factoryServiceRange");
    }

    /** "" when none is stored, since callers switch on it. */
    public static String getFactoryTag(Context context) {
        // A stored JSON null also decodes to null here and so becomes "".
        String tag = getSetting(context, "factoryTag");
        return tag != null ? tag : "";
    }

    public static String getFactoryFreeStatus(Context context) {
        return getSetting(context, "factoryFreeStatus");
    }

    public static String getFactoryFreeTime(Context context) {
        return getSetting(context, "factoryFreeTime");
    }

    public static String getFactoryHasTruck(Context context) {
        return getSetting(context, "factoryHasTruck");
    }

    public static void setJob(Context context, String job) {
        saveToPreference(context, job, "job");
    }

    /**
     * Each setter's key string must match the literal used by its getSetting reader exactly, for
     * example "factoryType". Passing null stores the JSON text "null", which reads back as null.
     */
    public static void setFactoryType(Context context, String factoryType) {
        saveToPreference(context, factoryType, "factoryType");
    }

    public static void setFactoryName(Context context, String factoryName) {
        saveToPreference(context, factoryName, "factoryName");
    }

    public static void setFactorySizeMin(Context context, String factorySizeMin) {
        saveToPreference(context, factorySizeMin, "factorySizeMin");
    }

    public static void setFactorySizeMax(Context context, String factorySizeMax) {
        saveToPreference(context, factorySizeMax, "factorySizeMax");
    }

    public static void setFactoryAddress(Context context, String factoryAddress) {
        saveToPreference(context, factoryAddress, "factoryAddress");
    }

    public static void setFactoryServiceRange(Context context, String factoryServiceRange) {
        saveToPreference(context, factoryServiceRange, "factoryServiceRange");
    }

    public static void setFactoryDescription(Context context, String factoryDescription) {
        saveToPreference(context, factoryDescription, "factoryDescription");
    }

    public static void setFactoryFinishedDegree(Context context, String factoryFinishedDegree) {
        saveToPreference(context, factoryFinishedDegree, "factoryFinishedDegree");
    }

    public static void setFactoryTag(Context context, String factoryTag) {
        saveToPreference(context, factoryTag, "factoryTag");
    }

    public static void setFactoryFreeStatus(Context context, String factoryFreeStatus) {
        saveToPreference(context, factoryFreeStatus, "factoryFreeStatus");
    }

    public static void setFactoryFreeTime(Context context, String factoryFreeTime) {
        saveToPreference(context, factoryFreeTime, "factoryFreeTime");
    }

    public static void setFactoryHasTruck(Context context, String factoryHasTruck) {
        saveToPreference(context, factoryHasTruck, "factoryHasTruck");
    }

    /** A value stored by saveToPreference, decoded; null when none is stored. */
    private static String getSetting(Context context, String key) {
        // Gson returns null for a null input string, which is what the callers' null checks rely
        // on.
        return new Gson().fromJson(getFromPreference(context, key), String.class);
    }
}
