package com.zendeza.lib.pen.cache;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.zendeza.zytnote.widget.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import streams.StreamUtils;

public class FileUtils {

    /** Folders inside an unpacked recognition language archive. */
    public static final String CONF_DIR = "conf";
    public static final String RESOURCES_DIR = "resources";

    /** Documents the app writes (ends with "/"). */
    public static final String docDir = rootDir() + "/doc/";
    /** Recognition languages: "<lang>.conf" files, and one resource folder per language. */
    public static final String languageConfDir = rootDir() + "/language/conf";
    public static final String languageResDir = rootDir() + "/language/resources";

    public FileUtils() {
    }

    private static String rootDir() {
        Context context = AppContextHolder.appContext;
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    /**
     * Being a non-static inner class, each instance needs an enclosing FileUtils instance.
     */
    public class NoSdcardException extends Exception {

        public NoSdcardException() {
        }
    }

    /** Where a language archive is downloaded and unpacked before its files are copied. */
    public static String getTempPath(String language) {
        return rootDir() + "/language/temp/" + language;
    }

    /** A path inside the unpacked archive of the language. */
    public static String buildPath(String language, String child) {
        return getTempPath(language) + File.separator + child;
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Deletes the folder with all it holds. */
    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        clearDirectory(dir);
        return dir.delete();
    }

    public static boolean deleteDir(File dir) {
        return deleteDirectory(dir);
    }

    /** Deletes what the folder holds and keeps the folder. */
    public static void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteDirectory(file);
            } else {
                file.delete();
            }
        }
    }

    /** The files of the folder, newest first (by name, highest first, when times are equal). */
    public static File[] listFilesSorted(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, (a, b) -> a.lastModified() != b.lastModified()
                ? Long.compare(b.lastModified(), a.lastModified()) : b.getName().compareTo(a.getName()));
        return files;
    }

    public static boolean copyFile(File from, File to) {
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            StreamUtils.copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies the folder's content (folders too) into the other folder. */
    public static void copyFiles(String fromDir, String toDir) {
        File[] files = new File(fromDir).listFiles();
        if (files == null) {
            return;
        }
        new File(toDir).mkdirs();
        for (File file : files) {
            File target = new File(toDir, file.getName());
            if (file.isDirectory()) {
                copyFiles(file.getPath(), target.getPath());
            } else {
                copyFile(file, target);
            }
        }
    }

    /** Unpacks the zip into the folder, then runs onDone. */
    public static void unzipFile(File zip, String outDir, Function0<Unit> onDone) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            String base = new File(outDir).getCanonicalPath() + File.separator;
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File file = new File(outDir, entry.getName());
                if (!file.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    StreamUtils.copy(in, out);
                }
            }
        } catch (IOException e) {
            return;
        }
        onDone.invoke();
    }

    /** Offers the file to other apps through the app's FileProvider. */
    public static void shareFile(Context context, String path, String mimeType) {
        Uri uri = FileProvider.getUriForFile(context, "com.zendeza.zytnote.fileProvider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /** The folder that the note's downloaded cover is kept in, made ready before the download. */
    public static void downloadNoteCover(Context context, String noteId) {
        new File(app.util.ImageUtils2.getPicPath(context, noteId, 1)).getParentFile().mkdirs();
    }

    /**
     * Deletes the replay videos in videotemp. They are named "<date>-temp.mp4", not by note, so the
     * note's are among all of them.
     */
    public static void clearVideoCache(Context context, String noteId) {
        deleteDirectory(new File(context.getExternalFilesDir(null), "videotemp"));
    }

    /** Y plane, then the chroma rows that already alternate V and U (pixel stride 2): NV21. */
    public static void mergeBytesStrided(byte[] y, byte[] u, byte[] v, byte[] out, int stride, int height) {
        System.arraycopy(y, 0, out, 0, y.length);
        int offset = stride * height;
        int count = Math.min(v.length, out.length - offset);
        System.arraycopy(v, 0, out, offset, count);
        if (offset + count < out.length) {
            out[out.length - 1] = u[u.length - 1];
        }
    }

    /** Y plane, then the separate U and V planes interleaved V first: NV21. */
    public static void mergeBytes(byte[] y, byte[] u, byte[] v, byte[] out, int stride, int height) {
        System.arraycopy(y, 0, out, 0, y.length);
        int offset = stride * height;
        for (int i = 0; i < u.length && offset + 2 * i + 1 < out.length; i++) {
            out[offset + 2 * i] = v[i];
            out[offset + 2 * i + 1] = u[i];
        }
    }
}
