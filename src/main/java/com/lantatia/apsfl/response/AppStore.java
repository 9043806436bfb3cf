package com.lantatia.apsfl.response;

import java.util.ArrayList;

/**
 * The type App store: one category of the app store, with its names in other languages.
 */
public class AppStore {

    private int catId;
    private String catName;
    private ArrayList<RegionalText> regionalTextArrayList = new ArrayList<>();

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public ArrayList<RegionalText> getRegionalTextArrayList() {
        return regionalTextArrayList;
    }

    public void setRegionalTextArrayList(ArrayList<RegionalText> regionalTextArrayList) {
        this.regionalTextArrayList = regionalTextArrayList;
    }
}
