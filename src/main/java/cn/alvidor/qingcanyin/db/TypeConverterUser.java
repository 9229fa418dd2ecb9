/*
 * Converts list and object fields to JSON text and back with Gson so Room can keep each one in a
 * single text column. The methods come in mirrored pairs, and each call builds a new Gson.
 */
package cn.alvidor.qingcanyin.db;

import android.arch.persistence.room.TypeConverter;

import cn.alvidor.qingcanyin.entity.LocalInfo;
import cn.alvidor.qingcanyin.entity.MenuChildSecond;
import cn.alvidor.qingcanyin.entity.OriginInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 类型转换器
 */

public class TypeConverterUser {
    @TypeConverter
    public static List<MenuChildSecond> menuRevertList(String response) {
        // The TypeToken keeps the element type that erasure would drop, so Gson builds
        // MenuChildSecond objects rather than generic maps. A null string gives null back.
        Type type = new TypeToken<List<MenuChildSecond>>() {
        }.getType();
        return new Gson().fromJson(response, type);
    }

    @TypeConverter
    public static String menuConvertString(List<MenuChildSecond> response) {
        return new Gson().toJson(response);
    }

    @TypeConverter
    public static List<String> businessRevertList(String response) {
        Type type = new TypeToken<List<String>>() {
        }.getType();
        return new Gson().fromJson(response, type);
    }

    @TypeConverter
    public static String businessConvertString(List<String> response) {
        return new Gson().toJson(response);
    }
    @TypeConverter
    public static List<OriginInfo> originRevertList(String response) {
        Type type = new TypeToken<List<OriginInfo>>() {
        }.getType();
        return new Gson().fromJson(response, type);
    }

    @TypeConverter
    public static String originConvertString(List<OriginInfo> response) {
        return new Gson().toJson(response);
    }

    /**
     * Reads a single LocalInfo, not a list, so the plain class is enough as the target type.
     */
    @TypeConverter
    public static LocalInfo localRevertEntity(String response) {
        return new Gson().fromJson(response, LocalInfo.class);
    }

    @TypeConverter
    public static String localConvertString(LocalInfo response) {
        return new Gson().toJson(response);
    }

}
