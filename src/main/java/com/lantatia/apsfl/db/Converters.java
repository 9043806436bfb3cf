/*
 * Turns a string list into a JSON array string and back with Gson, so Room can store it in one
 * TEXT column.
 */
package com.lantatia.apsfl.db;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Converters {
    @TypeConverter
    public static String getStringFromServiceType(ArrayList<String> serviceType){
        Gson gson = new Gson();
        return gson.toJson(serviceType);
    }

    @TypeConverter
    public static ArrayList<String> getServiceTypeFromString(String serviceType){
        // TypeToken keeps the ArrayList<String> type that erasure would lose.
        Type listType = new TypeToken<ArrayList<String>>(){}.getType();
        return new Gson().fromJson(serviceType, listType);
    }
}
