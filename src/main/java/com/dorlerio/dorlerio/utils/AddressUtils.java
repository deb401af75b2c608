/*
 * Loads province, city and area rows from an SQLite file that createAddressDB copies out of a raw
 * resource into the app's database folder. The static dbFile links the calls: createAddressDB and
 * getProvinceData set it, while getCityData and getAreaData only read it. One of the first two
 * must therefore run before either of the last two, or the exists() check meets a null dbFile and
 * throws NullPointerException. Each query opens the database, turns every row into a map, closes
 * cursor and database, and returns the list; a missing file shows a toast and gives an empty list.
 */
package com.dorlerio.dorlerio.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.dorlerio.dorlerio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddressUtils {
    private static final String TAG = "AddressUtils";
    private static final String DB_NAME = "address.db";
    /**
     * Shared by every method and never reset, so later calls reuse whatever path createAddressDB
     * or getProvinceData last stored.
     */
    private static File dbFile;

    /**
     * Keys of every row map returned below; AddressPopup reads the name under the literal
     * "address_name", so these two must stay equal.
     */
    public static final String ADDRESS_CODE = "address_code";
    public static final String ADDRESS_NAME = "address_name";

    /**
     * Copies the raw address resource only when no file exists yet, so an existing copy is never
     * overwritten. Returns false and removes the partial copy when copying fails; I/O errors are
     * printed.
     */
    public static boolean createAddressDB(Context context) {
        File databaseFolder = context.getDatabasePath(DB_NAME).getParentFile();
        if (!databaseFolder.exists()) {
            // mkdir creates only the last folder, so this relies on the parent of the databases
            // folder already existing.
            databaseFolder.mkdir();
        }

        dbFile = new File(databaseFolder, DB_NAME);
        if (!dbFile.exists()) {
            InputStream inputStream = context.getResources().openRawResource(R.raw.address);
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(dbFile);
                int length;
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
                // bytes is written and flushed before the next read.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                    outputStream.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Removing the half-written file matters because the exists() check above would
                // otherwise skip the copy on every later call and keep a truncated database.
                dbFile.delete();
                return false;
            } finally {
                // Both streams are closed whether the copy worked or not; a close failure is only
                // printed and does not change the returned value.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return true;
    }

    public static ArrayList<Map<String, String>> getProvinceData(Context context) {
        ArrayList<Map<String, String>> dataList = new ArrayList<>();

        // Resolves the same path createAddressDB builds, the database folder plus DB_NAME, and
        // keeps it in dbFile for the city and area lookups.
        dbFile = context.getDatabasePath(DB_NAME);
        if (!dbFile.exists()) {
            Toast.makeText(context, "地址数据库加载失败", Toast.LENGTH_SHORT).show();
        } else {
            // The file is known to exist here, so openOrCreateDatabase opens the copied data
            // rather than creating an empty database.
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            String sql = "select code, name from province";
            Cursor cursor = database.rawQuery(sql, null);
            int codeOrder = cursor.getColumnIndex("code");
            int nameOrder = cursor.getColumnIndex("name");

            while (cursor.moveToNext()) {
                Map<String, String> addressMap = new HashMap<>();
                int code = cursor.getInt(codeOrder);
                String name = cursor.getString(nameOrder);
                // The code is read as an int and stored as its decimal string, so a stored 42
                // comes back as "42"; callers pass these strings on to getCityData or getAreaData.
                addressMap.put(ADDRESS_CODE, String.valueOf(code));
                addressMap.put(ADDRESS_NAME, name);
                dataList.add(addressMap);
            }
            cursor.close();
            database.close();
        }

        return dataList;
    }

    public static ArrayList<Map<String, String>> getCityData(Context context, String provinceCode) {
        ArrayList<Map<String, String>> dataList = new ArrayList<>();

        if (!dbFile.exists()) {
            Toast.makeText(context, "地址数据库加载失败", Toast.LENGTH_SHORT).show();
        } else {
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            // The province code is bound as a parameter, so an unknown code just yields an empty
            // list with no toast.
            String sql = "select code, name from city where province_code = ?";
            String[] params = {provinceCode};
            Cursor cursor = database.rawQuery(sql, params);
            int codeOrder = cursor.getColumnIndex("code");
            int nameOrder = cursor.getColumnIndex("name");

            while (cursor.moveToNext()) {
                Map<String, String> addressMap = new HashMap<>();
                int code = cursor.getInt(codeOrder);
                String name = cursor.getString(nameOrder);
                addressMap.put(ADDRESS_CODE, String.valueOf(code));
                addressMap.put(ADDRESS_NAME, name);
                dataList.add(addressMap);
            }
            cursor.close();
            database.close();
        }

        return dataList;
    }

    public static ArrayList<Map<String, String>> getAreaData(Context context, String cityCode) {
        ArrayList<Map<String, String>> dataList = new ArrayList<>();

        if (!dbFile.exists()) {
            Toast.makeText(context, "地址数据库加载失败", Toast.LENGTH_SHORT).show();
        } else {
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            // Keyed by city_code, so pass an ADDRESS_CODE value taken from a getCityData row.
            String sql = "select code, name from area where city_code = ?";
            String[] params = {cityCode};
            Cursor cursor = database.rawQuery(sql, params);
            int codeOrder = cursor.getColumnIndex("code");
            int nameOrder = cursor.getColumnIndex("name");

            while (cursor.moveToNext()) {
                Map<String, String> addressMap = new HashMap<>();
                int code = cursor.getInt(codeOrder);
                String name = cursor.getString(nameOrder);
                addressMap.put(ADDRESS_CODE, String.valueOf(code));
                addressMap.put(ADDRESS_NAME, name);
                dataList.add(addressMap);
            }

            cursor.close();
            database.close();
        }

        return dataList;
    }

    private static void log(String string) {
        LogUtils.log(TAG + " " + string);
    }
}
