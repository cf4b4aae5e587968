/*
 * Holds one AudioEncoder and its output file as shared state. startRecording replaces both with a
 * new encoder that writes to the given file, attaches the callback and starts it. recorderStatus
 * reports that encoder's status, and getOutputFile sets status 3 before returning the file.
 * Starting again drops the reference to the earlier encoder.
 */
package app.util

import android.content.Context
import audio.AudioEncoder
import audio.AudioEncoderUtils
import java.io.File
import java.io.IOException

/**
 *  desc : 录音管理类
 */
object RecordManager {

    private var recorder: AudioEncoder? = null

    private var outputFile: File? = null

    fun setDebugMode(context: Context, needLog: Boolean) {
        AudioEncoderUtils.setDebugMode(context, needLog)
    }

    fun startRecording(
        outputFile: File,
        callback: AudioEncoder.AudioEncoderCallback,
    ): AudioEncoder? {
        // Stores the new encoder and file before starting, so both remain set even when start
        // fails.
        createRecorder(outputFile)
        try {
            recorder?.setCallback(callback)
            recorder?.start()
            return recorder
        } catch (e: IOException) {
            e.printStackTrace()
            // On IOException the caller gets null, but recorder still points at the new encoder.
            return null
        }
    }

    private fun createRecorder(outputFile: File): AudioEncoder? {
        val recorderBuilder = AudioEncoder()
        this@RecordManager.outputFile = outputFile
        recorder = recorderBuilder
        recorderBuilder.setOutputPath(outputFile.path)?.setMaxDuration(7200)
        return recorder
    }

    val recorderStatus: Int
        get() {
            return if (recorder != null)
                // Gives -1 when no encoder has been created yet.
                recorder?.currentStatus() ?: -1
            else
                -1
        }

    fun getOutputFile(): File? {
        try {
            // Status 3 is set on the current encoder, if any, each time the file is requested.
            recorder?.setStatus(3)
            return this.outputFile
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }
}
