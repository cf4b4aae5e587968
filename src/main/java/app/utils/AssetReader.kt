/*
 * Reads assets as UTF-8 text, joining every file listed under a directory into one string.
 */
package app.utils

import android.content.Context
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object AssetReader {
    @Throws(IOException::class)
    fun concatAssetFiles(context: Context, assetDir: String): String {
        var out = ""

        for (name in listAssets(context, assetDir)) {
            // Files are opened in the order the listing returns them.
            val stream = context.assets.open("$assetDir/$name")
            val reader = BufferedReader(InputStreamReader(stream, "UTF-8"))

            reader.use {
                // readLines drops line endings, so all lines run together: files "a\nb" and "c"
                // give "abc".
                for (line in it.readLines()) {
                    out += line
                }
            }
        }

        return out
    }

    @Throws(IOException::class)
    fun listAssets(context: Context, dir: String) = context.assets.list(dir)
}
