/*
 * Holds one language-tagged text entry and offers two factories that build a list of them from
 * org.json data, either an already parsed JSONArray or a string that is parsed first. Both
 * factories read the same three string keys from each array element and never return null. Unlike
 * the nested Channel.RegionalText, this class is not Serializable.
 */
package com.lantatia.apsfl.response;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * POJO of TextModel
 */
public class RegionalText {

    private String languageCode;

    private String refType;

    private String refTypeValue;

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getRefType() {
        return refType;
    }

    public void setRefType(String refType) {
        this.refType = refType;
    }

    public String getRefTypeValue() {
        return refTypeValue;
    }

    public void setRefTypeValue(String refTypeValue) {
        this.refTypeValue = refTypeValue;
    }
    /**
     * Any exception inside the loop stops it and leaves the items already added: for three objects
     * where the second lacks refType, the result holds only the first. A null argument fails at
     * length() and yields an empty list.
     */
    public static ArrayList<RegionalText> fromJsonArray(JSONArray jsonArray){
        ArrayList<RegionalText> list = new ArrayList<>();
        try {
            for (int i =0 ;i<jsonArray.length();i++) {
                RegionalText text = new RegionalText();
                // Each getJSONObject(i) call below fetches the same element again, so all three
                // values come from one object.
                text.setLanguageCode(jsonArray.getJSONObject(i).getString("languageCode"));
                text.setRefType(jsonArray.getJSONObject(i).getString("refType"));
                text.setRefTypeValue(jsonArray.getJSONObject(i).getString("refTypeValue"));
                list.add(text);
            }
        }catch (Exception e){
            // The failure is only printed; the caller cannot tell a partial or empty list from a
            // complete one.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Text that does not parse as a JSON array throws in the constructor, so the loop never runs
     * and the result is an empty list; element failures cut the list short as in fromJsonArray.
     */
    public static ArrayList<RegionalText> fromString(String text){

        ArrayList<RegionalText> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(text);
            for (int i =0 ;i<jsonArray.length();i++) {
                RegionalText regionalText = new RegionalText();
                regionalText.setLanguageCode(jsonArray.getJSONObject(i).getString("languageCode"));
                regionalText.setRefType(jsonArray.getJSONObject(i).getString("refType"));
                regionalText.setRefTypeValue(jsonArray.getJSONObject(i).getString("refTypeValue"));
                list.add(regionalText);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }
}
