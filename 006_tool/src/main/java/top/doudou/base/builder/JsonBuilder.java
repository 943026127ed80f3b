/*
 * Holds one Gson instance shared by all callers; Gson is thread-safe.
 */
package top.doudou.base.builder;

import com.google.gson.Gson;

/**
 * 共用的json转换器
 */
public class JsonBuilder {

    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }
}
