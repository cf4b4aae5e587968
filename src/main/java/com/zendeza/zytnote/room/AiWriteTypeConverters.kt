/*
 * Room type converters that map dates, lists, model objects and the FileType enum to column values
 * and back. Each pair has a write side that turns a Kotlin value into a Long, Int or JSON string,
 * and a read side that rebuilds it. Most JSON goes through GsonUtils, but the float list uses
 * fastjson on both sides. Reading is not symmetric for null: a NULL column comes back as an empty
 * list, a default-constructed object or FileType.UNKNOWN rather than null, while dates keep null
 * both ways.
 */
package com.zendeza.zytnote.room

import androidx.room.TypeConverter
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.google.gson.reflect.TypeToken
import com.zendeza.zytnote.constants.FileType
import com.zendeza.zytnote.model.FileBean
import com.zendeza.zytnote.model.ImagesBean
import com.zendeza.zytnote.model.InsertPicture
import com.zendeza.zytnote.model.Notebg
import com.zendeza.zytnote.room.bean.LabelEntity
import com.zendeza.zytnote.room.bean.NoteEntity
import app.util.GsonUtils
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Date

/**
 * @description：room都需要的转换类
 */

class AiWriteTypeConverters {

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        // Dates are stored as epoch milliseconds, so a null date writes a NULL column.
        return date?.time
    }

    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        // Reverses dateToTimestamp, so a stored 0 becomes the Date at 1970-01-01T00:00:00Z.
        return value?.let { Date(it) }
    }


    //-----------------------------------------------------------------------------------------
    @TypeConverter
    fun convertStringList(value: MutableList<String>?): String? {
        // A null list writes NULL while an empty list writes "[]", but both read back as an empty
        // list in revertStringList.
        if (value == null) {
            return null
        }
        return GsonUtils.toJson(value)
    }
    @TypeConverter
    fun revertStringList(value: String?): MutableList<String> {
        if (value == null) {
            return mutableListOf()
        }
        // The anonymous TypeToken subclass keeps the generic element type at runtime, which Gson
        // needs to build String elements instead of raw objects.
        val listType: Type = object : TypeToken<List<String>>() {}.type
        return GsonUtils.fromJsonArrayList(value, listType)
    }


    //-----------------------------------------------------------------------------------------
    @TypeConverter
    fun convertFloatList(value: MutableList<Float>?): String? {
        if (value == null) {
            return null
        }
        // The floats are collected into a fastjson array, so listOf(1.5f) is stored as "[1.5]".
        val array = JSONArray()
        for (item in value) {
            array += item
        }
        return array.toJSONString()
    }
    @TypeConverter
    fun revertFloatList(value: String?): MutableList<Float> {
        return if (value == null) {
            mutableListOf()
        } else {
            // Uses fastjson's parser to match the format written by convertFloatList.
            JSON.parseArray(value, Float::class.java)
        }
    }


    //-----------------------------------------------------------------------------------------
    /**
     * 注意：Notebg 是全类名
     */
    @TypeConverter
    fun convertNoteBg(value: Notebg?): String? {
        if (value == null) {
            return null
        }
        // Room picks a converter by its parameter and return types, so this overload and the
        // String one below form the Notebg pair.
        return GsonUtils.toJson(value)
    }
    @TypeConverter
    fun convertNoteBg(value: String?): Notebg? {
        if (value == null) {
            // A NULL column yields a fresh default Notebg, so a null background written earlier
            // reloads as a non-null object.
            return Notebg()
        }
        return GsonUtils.fromJson(value, Notebg::class.java)
    }


    //-----------------------------------------------------------------------------------------
    /**
     * 注意：FileBean 是全类名
     */
    @TypeConverter
    fun convertFileBean(value: FileBean?): String? {
        if (value == null) {
            return null
        }
        return GsonUtils.toJson(value)
    }
    @TypeConverter
    fun revertFileBean(value: String?): FileBean? {
        if (value == null) {
            // As with Notebg, a NULL column becomes a default FileBean instead of null.
            return FileBean()
        }
        return GsonUtils.fromJson(value, FileBean::class.java)
    }

    //-----------------------------------------------------------------------------------------
    /**
     * 注意：InsertPicture 是全类名
     */
    @TypeConverter
    fun convertInsertPicture(value: InsertPicture?): String? {
        if (value == null) {
            return null
        }
        return GsonUtils.toJson(value)
    }
    @TypeConverter
    fun revertInsertPicture(value: String?): InsertPicture? {
        if (value == null) {
            // A NULL column becomes a default InsertPicture, so readers never see null from this
            // path.
            return InsertPicture()
        }
        return GsonUtils.fromJson(value, InsertPicture::class.java)
    }


    //-----------------------------------------------------------------------------------------
    /**
     * 注意：ImagesBean 是全类名
     */
    @TypeConverter
    fun convertImagesBean(value: ImagesBean?): String? {
        if (value == null) {
            return null
        }
        return GsonUtils.toJson(value)
    }
    @TypeConverter
    fun revertImagesBean(value: String?): ImagesBean? {
        if (value == null) {
            // A NULL column becomes a default ImagesBean.
            return ImagesBean()
        }
        return GsonUtils.fromJson(value, ImagesBean::class.java)
    }


    //-----------------------------------------------------------------------------------------
    @TypeConverter
    fun convertIntList(value: MutableList<Int>?): String? {
        if (value == null) {
            return null
        }
        return GsonUtils.toJson(value)
    }
    @TypeConverter
    fun revertIntList(value: String?): MutableList<Int?> {
        if (value == null) {
            return mutableListOf()
        }
        // Gson needs the full generic type here so that it produces integers for the elements.
        val listType: Type = object : TypeToken<MutableList<Int>>() {}.type
        return GsonUtils.fromJsonArrayList(value, listType)
    }

    //-----------------------------------------------------------------------------------------
    @TypeConverter
    fun convertLabelList(value: MutableList<LabelEntity>?): String? {
        if (value == null) {
            return null
        }
        return GsonUtils.toJson(value)
    }
    @TypeConverter
    fun revertLabelList(value: String?): MutableList<LabelEntity?> {
        if (value == null) {
            return mutableListOf()
        }
        val listType: Type = object : TypeToken<List<LabelEntity>>() {}.type
        // Labels are stored as a whole JSON array inside one column rather than as separate rows.
        return GsonUtils.fromJsonArrayList(value, listType)
    }


    //-----------------------------------------------------------------------------------------
    @TypeConverter
    fun convertNoteEntityList(value: MutableList<NoteEntity>?): String? {
        if (value == null) {
            return null
        }
        return GsonUtils.toJson(value)
    }
    @TypeConverter
    fun revertNoteEntityList(value: String?): MutableList<NoteEntity?> {
        if (value == null) {
            return mutableListOf()
        }
        val listType: Type = object : TypeToken<MutableList<NoteEntity>>() {}.type
        // Whole NoteEntity objects are embedded as JSON, so each nested note is copied into this
        // column.
        return GsonUtils.fromJsonArrayList(value, listType)
    }


    //-----------------------------------------------------------------------------------------
    @TypeConverter
    fun convertFileList(value: MutableList<FileBean>?): String? {
        if (value == null) {
            return null
        }
        return GsonUtils.toJson(value)
    }
    @TypeConverter
    fun revertFileList(value: String?): MutableList<FileBean?> {
        if (value == null) {
            return mutableListOf()
        }
        val listType: Type = object : TypeToken<List<FileBean>>() {}.type
        return GsonUtils.fromJsonArrayList(value, listType)
    }


    //-----------------------------------------------------------------------------------------
    @TypeConverter
    fun convertFileList(value: ArrayList<FileBean?>?): String? {
        // This overload takes ArrayList rather than MutableList, which gives it a distinct JVM
        // signature from the convertFileList above and lets Room match fields declared as
        // ArrayList.
        if (value == null) {
            return null
        }
        return GsonUtils.toJson(value)
    }
    @TypeConverter
    fun revertFileLists(value: String?): ArrayList<FileBean?>? {
        if (value == null) {
            return arrayListOf()
        }
        val listType: Type = object : TypeToken<ArrayList<FileBean>>() {}.type
        return GsonUtils.fromJsonArrayList(value, listType)
    }


    //-----------------------------------------------------------------------------------------
    /**
     * 枚举转换
     */
    @TypeConverter
    fun convertFileType(fileType: FileType?): Int? {
        // The enum is stored as its integer value rather than its name.
        return fileType?.value
    }
    @TypeConverter
    fun revertFileType(fileTypeValue: Int?): FileType? {
        // A NULL column maps to FileType.UNKNOWN, and so does a value that FileType.fromValue
        // resolves to null.
        return fileTypeValue?.let { FileType.fromValue(it) } ?: FileType.UNKNOWN
    }

}
