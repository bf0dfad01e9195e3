/*
 * Holds one Gson instance, created when the class loads, which callers reuse instead of building
 * their own.
 */
package com.welsanex.mobile.utils;

import com.google.gson.Gson;

/**
 * Holds the one Gson that maps the server's answers.
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
