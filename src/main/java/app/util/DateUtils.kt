package app.util

import android.annotation.SuppressLint
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.utils.DateUtil
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 *  desc : 时间工具类
 */
object DateUtils {

    fun currentMillis(): Long {
        return System.currentTimeMillis()
    }

    fun getCurrentTime() = currentMillis()

    fun currentTime() = currentMillis()

    /**
     * 时间戳转格式化时间
     *
     * @param timeInMillis  时间戳
     * @param timeFormatStr 时间格式
     * @return 格式化时间
     */
    fun formatTimeCn(timeInMillis: Long, timeFormatStr: String): String {
        // Locale.CHINA fixes month and weekday names whatever the device locale is. A new
        // formatter is made on each call because SimpleDateFormat is not thread-safe.
        val format = SimpleDateFormat(timeFormatStr, Locale.CHINA)

        return format.format(Date(timeInMillis))
    }

    /**
     * 当前时间转格式化时间
     *
     * @param timeFormatStr 时间格式
     * @return 格式化时间
     */
    fun formatNow(timeFormatStr: String): String {
        return formatTimeCn(currentMillis(), timeFormatStr)
    }

    /**
     * 当天零点加上偏移量后转格式化时间
     *
     * @param timestampStr  相对当天零点的毫秒偏移
     * @param timeFormatStr 时间格式
     * @return 格式化时间
     */
    fun formatTimeOfDay(timestampStr: Long, timeFormatStr: String): String {
        // The offset is added to today's local midnight. For example, 3_600_000 gives 01:00 today.
        val timestamp = timestampStr
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        val startOfDay = calendar.timeInMillis

        return formatTimeCn(startOfDay + timestamp, timeFormatStr)
    }


    /**
     * 以UTC时区格式化时间戳，再按本地时区解析为毫秒数
     */
    @SuppressLint("SimpleDateFormat")
    fun toUtcMillis(timestamp: Long): Long {
        val localFormat = SimpleDateFormat()
        val utcFormat = SimpleDateFormat()
        utcFormat.timeZone = TimeZone.getTimeZone("UTC")
        val utcTimestamp = utcFormat.format(timestamp)

        var timeInMillis = 0L
        try {
            val date = localFormat.parse(utcTimestamp)
            timeInMillis = date?.time ?: 0
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return timeInMillis
    }

    /**
     * 将格式化后的时间转换为UTC时间戳
     *
     * @param timestamp  时间戳
     * @param timeFormat 时间格式
     * @return UTC毫秒数
     */
    @SuppressLint("SimpleDateFormat")
    fun parseFormattedTime(timestamp: Long, timeFormat: String): Long {
        val localTimestamp = formatTimeLocal(timestamp, timeFormat)
        val utcFormat = SimpleDateFormat(timeFormat)
        utcFormat.timeZone = TimeZone.getTimeZone("UTC")

        var retMillis = 0L
        try {
            val date = utcFormat.parse(localTimestamp)
            retMillis = date?.time ?: 0
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return retMillis
    }

    /**
     *  时间戳转格式化时间
     *
     * @param timestamp  时间戳
     * @param timeFormat 转换后时间格式
     *
     * @return String
     */
    fun formatTimeLocal(timestamp: Long, timeFormat: String): String {
        val df = SimpleDateFormat(timeFormat, Locale.getDefault())
        return df.format(Date(timestamp))
    }

    /**
     * parse OSS expiration string to long type, it can specify local expiration time as seconds from Jan 01, 1970
     *
     * @param expirationInGMTFormat oss expiration string
     * @return long type for OSS expiration
     */
    fun parseOssExpiration(expirationInGMTFormat: String): Long {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"))
        try {
            val expirationDate = formatter.parse(expirationInGMTFormat)
            return expirationDate.time / 1000
        } catch (e: ParseException) {
            if (OSSLog.isEnableLog()) e.printStackTrace()
        }
        return DateUtil.getFixedSkewedTimeMillis() / 1000 + 30
    }
}
