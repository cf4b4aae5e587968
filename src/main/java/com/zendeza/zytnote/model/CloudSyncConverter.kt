/*
 * Room type converters that store a CloudSyncBean as Gson JSON text and read it back, building a
 * new Gson on each call.
 */
package com.zendeza.zytnote.model

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import lazy.MarkerAnnotation

@MarkerAnnotation
class CloudSyncConverter {
    @TypeConverter
    fun getCloudSyncsFromString(value: String?): CloudSyncBean? {
        val listType = object : TypeToken<CloudSyncBean?>() {}.type
        // A null input string gives null, and a null bean is stored as the JSON text null.
        return Gson().fromJson<CloudSyncBean>(value, listType)
    }

    @TypeConverter
    fun storeCloudSyncsToString(cloudSyncs: CloudSyncBean?): String {
        return Gson().toJson(cloudSyncs)
    }
}
