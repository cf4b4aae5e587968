/*
 * Turns a picked Uri into a filesystem path by asking the content resolver for the MediaStore data
 * column. getDocumentPath sorts Uris by kind. Media and downloads documents become a query on the
 * matching table, other content Uris are queried directly, and file Uris give their own path.
 * Anything else yields null.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriUtils {

    private static String queryDataColumn(Context context, Uri queryUri, String selection, String[] selectionArgs) {
        String[] projection = new String[] { MediaStore.Images.Media.DATA };
        Cursor fileCursor = null;

        try {
            fileCursor = context.getContentResolver().query(queryUri, projection, selection, selectionArgs, null);

            // Only the first row's value is returned. No row, a null cursor or any exception gives
            // null, and the finally block closes the cursor in every case.
            if (fileCursor != null && fileCursor.moveToFirst()) {
                int columnIndex = fileCursor.getColumnIndexOrThrow(projection[0]);

                return fileCursor.getString(columnIndex);
            }
        } catch (Exception e) {

        } finally {
            if (fileCursor != null) {
                fileCursor.close();
            }
        }

        return null;
    }

    public static String getPath(Activity activity, Uri uri) {
        return getDocumentPath(activity, uri);
    }

    @SuppressLint("NewApi")
    private static String getDocumentPath(Activity activity, Uri documentUri) {
        String filePath = null;

        // A document Uri from any other provider matches neither branch below and yields null.
        if (DocumentsContract.isDocumentUri(activity, documentUri)) {
            String docId = DocumentsContract.getDocumentId(documentUri);

            if (UriUtils.isMediaDocument(documentUri)) {
                // Media document ids have the form type:id, such as image:42, and only the part
                // after the colon is used to query the external images table.
                String[] split = docId.split(":");

                String imgId = split[1];

                String[] selectionArgs = new String[] { imgId };

                String selection = MediaStore.Images.Media._ID + "=?";

                Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                filePath = UriUtils.queryDataColumn(activity, queryUri, selection, selectionArgs);

            } else if (UriUtils.isDownloadsDocument(documentUri)) {
                // The document id is parsed as a number here, so a non-numeric id throws
                // NumberFormatException out of getPath.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));

                filePath = UriUtils.queryDataColumn(activity, contentUri, null, null);

            }
        } else if ("content".equalsIgnoreCase(documentUri.getScheme())) {

            filePath = UriUtils.queryDataColumn(activity, documentUri, null, null);

        } else if ("file".equals(documentUri.getScheme())) {

            filePath = documentUri.getPath();

        }

        return filePath;
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }


}
