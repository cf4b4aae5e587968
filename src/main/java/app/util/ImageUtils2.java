package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import app.account.AccountManager;

import com.zendeza.lib.pen.cache.PenCacheManager;
import com.zendeza.zytnote.widget.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image files of the app: where pictures are kept, saving bitmaps, decoding and rotating them.
 * The folder fields are read from AppContextHolder.appContext when the class loads, so the
 * application sets that context first.
 */
public class ImageUtils2 {

    /** Scans, originals and crops waiting for upload; emptied once the server queue is done. */
    public static final String IMAGE_CACHE_ROOT = rootDir(AppContextHolder.appContext) + "/images/";
    /** Shots of one multi-picture session; removed when the session ends. */
    public static final String multipleDir = rootDir(AppContextHolder.appContext) + "/multiple/";
    /** Front and back of a certificate, "<side>.jpg", combined by the certificate preview. */
    public static final String certificateDir = rootDir(AppContextHolder.appContext) + "/certificate/";

    private static String rootDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    /**
     * Holds one folder per local note, named by the note id ("_1700000000000"), so that the id is
     * read back from the folder name as the text from its first "_". Created when missing.
     */
    public static String getTouristDir(Context context) {
        File dir = new File(rootDir(context), "tourist");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Type 1 is the note's picture as shown ("thumbnail.jpg"), type 2 the original photo
     * ("Origin.jpg"); a guest's live in the note's folder under the tourist folder. A signed-in
     * user's live in the note's pen cache folder as "<uid>-<noteId>-thumbnail.png" and
     * "-Origin.png", which the sync moves and uploads when the note gets its server id.
     */
    public static String getPicPath(Context context, String noteId, int type) {
        if (AccountManager.INSTANCE.hasUid()) {
            String thumbnail = PenCacheManager.getInstance().getThumbnailPath(noteId);
            return type == 2 ? thumbnail.replace("-thumbnail.png", "-Origin.png") : thumbnail;
        }
        File noteDir = new File(getTouristDir(context), noteId);
        return new File(noteDir, type == 2 ? "Origin.jpg" : "thumbnail.jpg").getAbsolutePath();
    }

    /** The file of getPicPath, with its note folder made. */
    public static File createPicFile(Context context, String noteId, int type) {
        File file = new File(getPicPath(context, noteId, type));
        file.getParentFile().mkdirs();
        return file;
    }

    /** Saves the bitmap as the note's picture of the given type; returns its path. */
    public static String saveTouristJpg(Context context, String noteId, Bitmap bitmap, int type, boolean recycle) {
        File file = createPicFile(context, noteId, type);
        saveBitmapToFile(bitmap, file.getAbsolutePath(), Bitmap.CompressFormat.JPEG);
        if (recycle) {
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }

    /**
     * A picture inserted in a note, kept in the note's folder as "insertPic_<index>" (png or
     * jpg); returns its path.
     */
    public static String saveNoteRelatedBitmap(Context context, String noteId, Bitmap bitmap, int index, boolean png) {
        File file = new File(new File(getTouristDir(context), noteId), "insertPic_" + index + (png ? ".png" : ".jpg"));
        saveBitmapToFile(bitmap, file.getAbsolutePath(), png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
        return file.getAbsolutePath();
    }

    public static String saveBitmapToMultipleDir(Context context, Bitmap bitmap, String name) {
        String path = multipleDir + name + ".jpg";
        saveBitmapToFile(bitmap, path, Bitmap.CompressFormat.JPEG);
        return path;
    }

    public static String saveBitmapToCertificateDir(Bitmap bitmap, String name) {
        String path = certificateDir + name + ".jpg";
        saveBitmapToFile(bitmap, path, Bitmap.CompressFormat.JPEG);
        return path;
    }

    public static String saveScanBitmap(Context context, Bitmap bitmap, String name) {
        String path = IMAGE_CACHE_ROOT + "scan_" + name + ".jpg";
        saveBitmapToFile(bitmap, path, Bitmap.CompressFormat.JPEG);
        return path;
    }

    public static String saveOriginal(Bitmap bitmap) {
        String path = IMAGE_CACHE_ROOT + "original_" + System.currentTimeMillis() + ".jpg";
        saveBitmapToFile(bitmap, path, Bitmap.CompressFormat.JPEG);
        return path;
    }

    public static String saveAsPng(Bitmap bitmap, String name) {
        String path = IMAGE_CACHE_ROOT + name + ".png";
        saveBitmapToFile(bitmap, path, Bitmap.CompressFormat.PNG);
        return path;
    }

    /** Writes the bitmap at full quality, making the folder; false when it could not be written. */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * An upright copy of the image, at most 1600 px a side and JPEG quality 80, for upload; the
     * given path when the file cannot be decoded.
     */
    public static String compressImageFile(String path) {
        Bitmap bitmap = decodeSampledFile(path, 1600, 1600);
        if (bitmap == null) {
            return path;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > 1600) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * 1600 / longest),
                    Math.max(1, bitmap.getHeight() * 1600 / longest), true);
        }
        bitmap = rotateBitmap(readExifRotation(path), bitmap);
        File out = new File(IMAGE_CACHE_ROOT, "compress_" + new File(path).getName());
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } catch (IOException e) {
            return path;
        }
        return out.getAbsolutePath();
    }

    /** Decodes with the largest power-of-two sample size that keeps both sides at least the size asked. */
    public static Bitmap decodeSampledFile(String path, int reqHeight, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (reqHeight > 0 && reqWidth > 0
                && options.outHeight / (sample * 2) >= reqHeight && options.outWidth / (sample * 2) >= reqWidth) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Degrees clockwise that the EXIF orientation asks for: 0, 90, 180 or 270. */
    public static int readExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** A copy turned by the degrees (negative turns left); the bitmap itself for 0. */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** rotateBitmap that keeps the bitmap unturned when it is missing or memory runs out. */
    public static Bitmap rotateBitmapSafe(int degree, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            return rotateBitmap(degree, bitmap);
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }

    public static Bitmap rotateImageViewForPhotoPreview(int degree, Bitmap bitmap) {
        return rotateBitmapSafe(degree, bitmap);
    }
}
