package app.callback

import java.io.File

/**
 * A recording of a note: when it started and its audio file.
 */
class ResultCallback(val startTime: Long, val file: File)
