package com.dorlerio.dorlerio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

public class AppConfig {

    public static final String CACHE_LEY_LOGIN_PROFILE = "profile";

    public static final String CACHE_KEY_LOGIN_TOKEN = "token";

    public static final String CACHE_KEY_MALL_ADDRESS = "address";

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
     * Index i holds the cities for provinceList index i, so both lists must keep the same length
     * and order. Entries for 不限 and the provinces with no city breakdown are empty lists.
     */
    public final static ArrayList<ArrayList<String>> cityList = new ArrayList<ArrayList<String>>() {
        {
            this.add(new ArrayList<String>());
            // Each non-empty city list starts with 不限 and ends with 其他, like the province list.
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

    public static final String IS_FIRST_LOGIN = "is_first_login";

    private static final String TAG = "AppConfig";

    private static final String PICTURE = "picture";
    private static final String DATA = "data";
    private static final String WEBPAGE = "webPage";

    /**
     * Uses the external cache when storage is mounted and the internal cache otherwise, so the
     * same key can resolve to different roots across runs.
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
        // Callers cannot assume the returned directory is named cacheName: if mkdirs fails, they
        // get the shared base cache directory.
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
     * Only four roles are listed; ROLE_FACILITATOR has no constant here. getName returns the
     * matching AppConfig role string.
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
     * Stores the value as JSON under key. Gson turns a null info into the string "null". commit()
     * writes synchronously on the calling thread, and its result is ignored.
     */
    public static void saveToPreference (Context context, Object info, String key) {
        String saveData = new Gson().toJson(info);
        SharedPreferences mPreference = PreferenceManager
                .getDefaultSharedPreferences(context);
        mPreference.edit().putString(key, saveData).commit();
    }

    /**
     * Returns the raw JSON string, or null when nothing has been saved under key. Callers must
     * parse it back with Gson.
     */
    public static String getFromPreference (Context context ,String key) {
        SharedPreferences mPreference = PreferenceManager
                .getDefaultSharedPreferences(context);
        return mPreference.getString(key, null);
    }
}
