package util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends pen data dumps to text files.
 */
public final class FileUtil {
    /** The application context, set when the pen agent starts. */
    public static Context context;

    private FileUtil() {
    }

    /** Adds content as one line to dir/fileName, making dir when needed. */
    public static void writeToFile(String content, String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) return;
        try (FileWriter out = new FileWriter(new File(folder, fileName), true)) {
            out.write(content);
            out.write('\n');
        } catch (IOException e) {
            Log.e("FileUtil", "cannot write " + fileName, e);
        }
    }
}
