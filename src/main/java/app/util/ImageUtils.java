/*
 * Bitmap filters plus a clipboard helper. Each filter reads the source's pixels, computes new
 * colours and returns a new bitmap of the same size, leaving the source unchanged. Brightness uses
 * a colour-matrix scale, grayscale a weighted channel average, and sharpening a 3x3 kernel. The
 * clipboard helper goes through the application context and confirms with a toast.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

import com.zendeza.zytnote.MyApplication;
import com.zendeza.zytnote.R;

public class ImageUtils {

    /**
     * 调节亮度：按 brightness/50 缩放 RGB 分量，50 时亮度不变，小于 50 变暗，大于 50 变亮
     * @param source
     * @param brightness
     * @return
     */
    public static Bitmap adjustBrightness(Bitmap source, int brightness) {
        // For example, brightness 25 gives a scale of 0.5 and 100 gives 2.0. Alpha keeps a factor
        // of 1, and the colour filter clamps scaled channels at 255.
        float newBrightness = brightness/50f;
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.setScale(newBrightness, newBrightness, newBrightness, 1.0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(source, 0, 0, paint);
        return bitmap;
    }

    /**
     * bitmap 逐像素图片灰度化
     * @param bitmap
     * @return
     */
    public static Bitmap toGrayscale(Bitmap bitmap) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int bitmapPixels[] = new int[width*height];
        //[extract pixels]{0(offset),W(stride),0(x),0(y),W(width),H(height)}
        bitmap.getPixels(bitmapPixels,0,width,0,0,width,height);
        int i,j;
        for (j = 0; j < height;j++){
            for(i = 0; i < width; i++){
                int red,green,blue;
                int gray;
                int pixel;

                int index = (j*width+i);
                pixel = bitmapPixels[index];

                red = (pixel & 0x00FF0000) >> 16;
                green = (pixel & 0x0000FF00) >> 8;
                blue = pixel & 0x000000FF;
                // 加权平均求灰度值
                gray = (int)(red*0.3 + green*0.59 + blue*0.11);
                // Alpha is forced to opaque, so any transparency in the source is lost. For
                // example, red 200, green 100 and blue 50 give 60 + 59 + 5.5 = 124.5, which
                // truncates to 124.
                bitmapPixels[index] = 0xff000000 | (gray << 16) |(gray << 8)| gray;
            }
        }

        // RGB_565 has no alpha channel and only 5 or 6 bits per colour, so neighbouring gray
        // levels can collapse into the same stored value.
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        resultBitmap.setPixels(bitmapPixels, 0, width, 0, 0, width, height);
        return resultBitmap;
    }

    /**
     * 复制文本到剪切板
     * @param  text 需要拷贝的文本
     *
     */
    public static void copyToClipboard(String text) {
        MyApplication.Companion app = MyApplication.Companion;
        ClipboardManager cm = (ClipboardManager) app.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // If the clipboard service is unavailable, nothing is copied and no toast is shown.
        if (cm != null) {
            // 将文本内容放到系统剪贴板里。
            cm.setPrimaryClip(ClipData.newPlainText("爱笔记", text));
            ToastUtils.showToast(app.getContext(),
                    app.getContext().getResources().getString(R.string.copy_success));
        }
    }


    /** 边缘锐化处理（拉普拉斯算子）*/
    public static Bitmap sharpen(Bitmap src){
        long timeStart = System.currentTimeMillis();
        /*自定义的拉普拉斯算子*/
        int[] laplacian = new int[]
                {
                        -1, -1, -1,
                        -1, 9, -1,
                        -1, -1, -1
                };
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        // pixels starts as the source and is overwritten only for interior pixels, so the
        // one-pixel border keeps its original colours.
        int[] srcPixels = pixels.clone();

        int index = 0;
        int pixColor = 0;
        int pixR, pixG, pixB;
        for(int row = 1; row < height-1; row++) {
            for (int col = 1; col < width - 1; col++) {
                pixR = 0;
                pixG = 0;
                pixB = 0;
                index = 0;
                for (int rowIndex = -1; rowIndex <= 1; rowIndex++) {
                    for (int colIndex = -1; colIndex <= 1; colIndex++) {

                        int currentR, currentG, currentB;
                        // Reads from an unmodified copy of the source, so neighbours are always
                        // original values.
                        pixColor = srcPixels[(row + rowIndex) * width + (col + colIndex)];
                        currentR = Color.red(pixColor);
                        currentG = Color.green(pixColor);
                        currentB = Color.blue(pixColor);

                        // The kernel weights sum to 1, and each term is also scaled by 0.3 and
                        // truncated on its own. For a flat area of value 100, the centre adds 270
                        // and the eight neighbours subtract 30 each, giving 30.
                        pixR += (int) (currentR * laplacian[index] * 0.3f);
                        pixG += (int) (currentG * laplacian[index] * 0.3f);
                        pixB += (int) (currentB * laplacian[index] * 0.3f);
                        index++;
                    }
                }
                // Each channel is clamped to 0..255 and alpha is set to 255, so the output is
                // opaque even where the source was not.
                pixels[row * width + col] = Color.argb(255,
                        Math.min(255, Math.max(0, pixR)),
                        Math.min(255, Math.max(0, pixG)),
                        Math.min(255, Math.max(0, pixB)));
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        Log.d("may", "used time=" + (System.currentTimeMillis() - timeStart));
        return bitmap;
    }
}
