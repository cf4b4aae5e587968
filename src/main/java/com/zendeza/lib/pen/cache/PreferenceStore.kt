/*
 * Wraps one private SharedPreferences file named after the app package. init must run before any
 * other call, or the lateinit field throws UninitializedPropertyAccessException. Getters without a
 * default return false, 0 or an empty string for a missing key. Each put or remove opens its own
 * editor and writes asynchronously with apply.
 */
package com.zendeza.lib.pen.cache

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

object PreferenceStore {
    private lateinit var sp: SharedPreferences

    @JvmStatic
    fun init(context: Context) {
        sp = context.applicationContext.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    }

    fun getBoolean(key: String): Boolean {
        return getBooleanOrDefault(key, false)
    }

    fun getBooleanOrDefault(key: String, def: Boolean): Boolean {
        return sp.getBoolean(key, def)
    }

    fun getInt(key: String): Int {
        return getIntOrDefault(key, 0)
    }

    fun getIntOrDefault(key: String, def: Int): Int {
        return sp.getInt(key, def)
    }

    fun getLong(key: String, def: Long): Long {
        return sp.getLong(key, def)
    }

    fun getString(key: String): String {
        return getStringOrDefault(key, "")
    }

    fun getStringOrDefault(key: String, defValue: String): String {
        // For a missing key the non-null defValue is returned, so the assertion holds for values
        // written through putString.
        return sp.getString(key, defValue)!!
    }

    fun remove(key: String) {
        sp.edit().remove(key).apply()
    }

    // Removes every entry whose key does not contain "key"
    fun clearAllExceptKeys() {
        sp.edit {
            // The removals are queued on one editor and applied together when the edit block ends;
            // for example "user_key_token" is kept and "theme" is removed.
            sp.all.keys.filter { !it.contains("key") }.forEach(this::remove)
        }
    }

    fun putBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    fun putInt(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }

    fun putLong(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }

    fun putString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun commit() {
        sp.edit().commit()
    }
}
