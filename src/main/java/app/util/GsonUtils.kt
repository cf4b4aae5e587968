/*
 * Wraps one shared Gson instance that reads and writes dates as yyyy-MM-dd HH:mm:ss. It converts
 * JSON to single objects and to lists, and objects back to JSON.
 */
package app.util

import com.google.gson.GsonBuilder
import java.lang.reflect.Type

/**
 * Gson工具类 单例模式
 */
object GsonUtils {
    private val gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd HH:mm:ss")
        .create()

    fun <T> fromJson(gsonString: String, cls: Class<T>): T {
        return gson.fromJson(gsonString, cls)
    }

    // 支持 Type 解析 List<T>
    fun <T> fromJsonList(gsonString: String, listType: Type): List<T> {
        // The Type decides what Gson builds, for example one taken from a TypeToken. The elements
        // are not checked against T at runtime.
        return gson.fromJson(gsonString, listType)
    }

    // 支持 ArrayList<T> 类型
    fun <T> fromJsonArrayList(gsonString: String, listType: Type): ArrayList<T> {
        return gson.fromJson(gsonString, listType)
    }

    /**
     * Makes the same call as fromJsonList under another name.
     */
    fun <T> fromJsonListOf(gsonString: String, listType: Type): List<T> {
        return gson.fromJson(gsonString, listType)
    }

    fun toJson(obj: Any): String {
        return gson.toJson(obj)
    }
}
