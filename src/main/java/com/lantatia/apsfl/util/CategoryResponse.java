package com.lantatia.apsfl.util;

/**
 * The type Category response: a category an app store app belongs to ({"id","name"}).
 */
public class CategoryResponse {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
