/*
 * Copies a directory tree from the app's bundled assets into a filesystem directory on a new
 * background thread, then reports the outcome on the main thread. The worker resets the shared
 * success flag and walks the tree recursively. It then posts message 1 for success, or message 0
 * carrying the error text, to a main-looper handler, which passes it to the callback when one is
 * set. Instances are shared through getInstance.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetCopier {

    private Context context;
    private static AssetCopier instance;
    private volatile boolean success;
    private String errorMessage;
    private Callback callback;

    /**
     * Bound to the main looper, so callback methods run on the UI thread. With no callback set,
     * the result is dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (callback != null) {

                if (msg.what == 1) {
                    callback.onSuccess();
                }

                if (msg.what == 0) {
                    callback.onFailure(msg.obj.toString());
                }

            }

        }
    };

    private AssetCopier(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static AssetCopier getInstance(Context context) {

        if (instance == null) {
            instance = new AssetCopier(context);
        }

        return instance;
    }

    public AssetCopier copyAssetsAsync(final String fromAssetDirPath, final String toTargetDirPath) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any failure in the tree clears it, and nothing below sets it back.
                success = true;
                copyAssetTree(context, fromAssetDirPath, toTargetDirPath);

                if (success) {
                    handler.obtainMessage(1).sendToTarget();
                } else {
                    handler.obtainMessage(0, errorMessage).sendToTarget();
                }

            }
        }).start();

        return this;
    }

    /**
     * An asset path that lists no children is treated as a file and opened for copying, so an
     * empty asset directory or a missing path ends up in the catch block.
     */
    private void copyAssetTree(Context context, String srcDir, String dstDir) {

        try {
            String[] assets = context.getAssets().list(srcDir);
            if (assets.length > 0) {
                File dir = new File(dstDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                for (String asset : assets) {
                    // An empty srcDir names the asset root, so children are joined without a
                    // leading separator. For example, root child fonts becomes fonts, and its
                    // child a.ttf becomes fonts/a.ttf.
                    if (!srcDir.equals("")) {
                        copyAssetTree(context, srcDir + File.separator + asset, dstDir + File.separator + asset);
                    } else {
                        copyAssetTree(context, asset, dstDir + File.separator + asset);

                    }

                }
            } else {
                File dst = new File(dstDir);
                InputStream is = context.getAssets().open(srcDir);
                FileOutputStream fos = new FileOutputStream(dst);
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();

            errorMessage = e.getMessage();
            success = false;
        }

    }

    public interface Callback {
        void onSuccess();

        void onFailure(String errorMessage);
    }
}
