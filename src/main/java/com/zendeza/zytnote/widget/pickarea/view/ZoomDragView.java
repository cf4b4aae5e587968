/*
 * An ImageView that overlays a draggable crop rectangle on its image and converts that rectangle
 * into bitmap pixel coordinates. The rectangle is kept in the four Edge constants rather than in
 * fields of this view, so drawing, touch handling and cropping all read the same shared
 * coordinates. Each layout pass measures where the image is actually drawn (bitmapRect) and resets
 * the edges inside it. A touch down picks a selector near the rectangle, moves drag it within
 * bitmapRect, and up or cancel releases it. getCroppedBitmap and getCroppedImage map the rectangle
 * back through the image matrix to source pixels.
 */
package com.zendeza.zytnote.widget.pickarea.view;

import app.account.AppLogger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zendeza.zytnote.R;
import com.zendeza.zytnote.widget.pickarea.edge.Edge;
import com.zendeza.zytnote.widget.pickarea.edge.EdgeSelectorUtils;
import com.zendeza.zytnote.widget.pickarea.handle.CropWindowEdgeSelector;

/**
 * 自定义可拖动 图片的view
 */
@SuppressLint("AppCompatCustomView")
public class ZoomDragView extends ImageView {

    /**
     * Stroke for the one-pixel-density outline drawn between the four edges.
     */
    private Paint borderPaint;
    /**
     * Thin stroke set up in initPaints; onDraw here paints only the border and corners.
     */
    private Paint guidePaint;
    /**
     * Thick stroke used by drawGrid for the corner marks, not for a grid.
     */
    private Paint gridPaint;
    private float cornerLength;
    private float cornerThickness;
    private float cornerInset;
    /**
     * Distance in pixels around the rectangle within which a touch down still selects an edge or
     * corner.
     */
    private float touchTolerance;
    /**
     * bitmap所在的矩形框，即去掉可能存在的上下左右留白空间
     */
    private RectF bitmapRect = new RectF();
    /**
     * 移动可选择点的坐标
     * 2点之间滑动的偏移量
     */
    private PointF touchOffset = new PointF();

    /**
     * Selector grabbed on the last touch down; null while nothing is being dragged, which makes
     * onTouchMove do nothing.
     */
    private CropWindowEdgeSelector selectedSelector;


    /**
     * Paints and sizes are prepared here, but the crop rectangle is only placed once onLayout
     * knows where the image is drawn.
     */
    public ZoomDragView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    /**
     * 绘制边框
     *
     * @param canvas 画布
     */
    private void drawBorder(final Canvas canvas) {
        // Uses the current Edge coordinates directly, so whatever a drag or initEdges last wrote
        // is what appears.
        canvas.drawRect(
                Edge.LEFT.getCoordinate(),
                Edge.TOP.getCoordinate(),
                Edge.RIGHT.getCoordinate(),
                Edge.BOTTOM.getCoordinate(),
                borderPaint);

    }

    /**
     * 绘制四个角的拐角线
     *
     * @param canvas 画布
     */
    private void drawGrid(final Canvas canvas) {
        // With density 2, cornerThickness is 10.5 and cornerInset 6.5, so border is 10.5 - 3.25 =
        // 7.25 and halfBorder is (10.5 - 6.5) / 2 = 2; each corner line is pushed 2 px outside the
        // rectangle and starts 7.25 px beyond the opposite edge so the two strokes meet.
        final float border = cornerThickness - cornerInset / 2;
        final float halfBorder = (cornerThickness - cornerInset) / 2;
        final float lineLength = cornerLength;

        // These offset lines sit outside the rectangle on every side, so the corner marks frame
        // the border instead of covering it.
        final float lineLeft = Edge.LEFT.getCoordinate() - halfBorder;
        final float lineTop = Edge.TOP.getCoordinate() - halfBorder;
        final float lineRight = Edge.RIGHT.getCoordinate() + halfBorder;
        final float lineBottom = Edge.BOTTOM.getCoordinate() + halfBorder;

        // Top-left corner
        canvas.drawLine(
                lineLeft,
                Edge.TOP.getCoordinate() - border,
                lineLeft,
                Edge.TOP.getCoordinate() + lineLength,
                gridPaint);
        canvas.drawLine(
                Edge.LEFT.getCoordinate() - border,
                lineTop,
                Edge.LEFT.getCoordinate() + lineLength,
                lineTop,
                gridPaint);

        // Top-right corner
        canvas.drawLine(
                lineRight,
                Edge.TOP.getCoordinate() - border,
                lineRight,
                Edge.TOP.getCoordinate() + lineLength,
                gridPaint);
        // Right-side lines run from just outside the right edge back inward by lineLength,
        // mirroring the left-side ones.
        canvas.drawLine(
                Edge.RIGHT.getCoordinate() + border,
                lineTop,
                Edge.RIGHT.getCoordinate() - lineLength,
                lineTop,
                gridPaint);
        // Bottom-left corner
        canvas.drawLine(
                lineLeft,
                Edge.BOTTOM.getCoordinate() + border,
                lineLeft,
                Edge.BOTTOM.getCoordinate() - lineLength,
                gridPaint);
        canvas.drawLine(
                Edge.LEFT.getCoordinate() - border,
                lineBottom,
                Edge.LEFT.getCoordinate() + lineLength,
                lineBottom,
                gridPaint);

        // Bottom-right corner
        canvas.drawLine(
                lineRight,
                Edge.BOTTOM.getCoordinate() + border,
                lineRight,
                Edge.BOTTOM.getCoordinate() - lineLength,
                gridPaint);
        canvas.drawLine(
                Edge.RIGHT.getCoordinate() + border,
                lineBottom,
                Edge.RIGHT.getCoordinate() - lineLength,
                lineBottom,
                gridPaint);
    }

    /**
     * 初始化画笔和尺寸
     *
     * @param context 上下文
     */
    private void initPaints(final Context context) {
        //设置边框画笔

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dpToPx(context, 1));
        borderPaint.setAntiAlias(true);
        // All three paints use the same colour resource; only their stroke widths differ (1, 0.5
        // and 5 dp).
        borderPaint.setColor(getContext().getResources().getColor(R.color.colorD60024));

        //设置线条画笔

        guidePaint = new Paint();
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(dpToPx(context, 0.5f));
        guidePaint.setAntiAlias(true);
        guidePaint.setColor(getContext().getResources().getColor(R.color.colorD60024));

        //设置四角画笔

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(dpToPx(context, 5));
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(getContext().getResources().getColor(R.color.colorD60024));

        // Sizes are converted once here with the context's density; they are not refreshed if the
        // density changes later.
        touchTolerance = dpToPx(context, 24f);
        cornerInset = dpToPx(context, 3f);
        cornerThickness = dpToPx(context, 5f);
        cornerLength = dpToPx(context, 15f);
    }

    /**
     * Places the starting crop rectangle 100 px in from the left and right of the image and 3/7 of
     * its height in from top and bottom; for a 700 px tall image the margin is 300, leaving a band
     * 100 px high across the middle.
     */
    private void initEdges(final RectF rect) {
        float margin = rect.height() * 3 / 7f;

        AppLogger.logInfo("ZoomDragView", "bitmapRect.width()=" + rect.width() + "/bitmapRect.height()=" + rect.height());

        Edge.LEFT.initCoordinate(rect.left + 100);
        Edge.TOP.initCoordinate(rect.top + margin);
        Edge.RIGHT.initCoordinate(rect.right - 100);
        Edge.BOTTOM.initCoordinate(rect.bottom - margin);

    }

    /**
     * Reads the four edges before selecting so hit testing and offset calculation both see the
     * same rectangle.
     */
    private void onTouchDown(float x, float y) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        // Returns null when the touch is outside touchTolerance of every handle, and then no drag
        // starts.
        selectedSelector = EdgeSelectorUtils.getTouchedSelector(x, y,
                left,
                top,
                right,
                bottom,
                touchTolerance);

        if (selectedSelector != null) {
            // Stores in touchOffset the gap between the finger and the grabbed edge so later moves
            // keep that gap instead of snapping the edge under the finger.
            EdgeSelectorUtils.calculateOffset(selectedSelector, x, y,
                    left,
                    top,
                    right,
                    bottom, touchOffset);
            invalidate();
        }
    }

    /**
     * 重绘实现拖动显示
     *
     * @param x x轴
     * @param y y轴
     */
    private void onTouchMove(float x, float y) {

        if (selectedSelector == null) {
            return;
        }
        // The finger position plus the stored offset is the new edge position; bitmapRect is
        // passed as the limit the selector works within.
        selectedSelector.updateCropWindow(touchOffset.x + x, touchOffset.y + y, bitmapRect);
        // Redraw the cropper with the updated window
        invalidate();
    }

    /**
     * Computes the screen rectangle the drawable actually covers, from the image matrix scale and
     * translation. Example: a 1000 x 500 drawable at scale 0.5 with translation (0, 125) in a 500
     * x 500 view gives 500 x 250 and the rectangle (0, 125, 500, 375).
     */
    private RectF getBitmapRect() {
        final Drawable bitmapDrawable = getDrawable();
        if (bitmapDrawable == null) {
            // No drawable gives an empty rectangle at the origin, so initEdges then works from
            // zero-sized bounds.
            return new RectF();
        }

        // Get image matrix values and place them in an array.
        float[] matrixValues = new float[9];
        getImageMatrix().getValues(matrixValues);

        // Extract the scale and translation values from the matrix.
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float scaleY = matrixValues[Matrix.MSCALE_Y];
        float translateX = matrixValues[Matrix.MTRANS_X];
        float translateY = matrixValues[Matrix.MTRANS_Y];

        // Get the width and height of the original bitmap.
        int bitmapWidth = bitmapDrawable.getIntrinsicWidth();
        int bitmapHeight = bitmapDrawable.getIntrinsicHeight();

        // Compute the width and height of the drawable
        int imageWidth = Math.round(bitmapWidth * scaleX);
        int imageHeight = Math.round(bitmapHeight * scaleY);

        // Negative translations are clamped to 0 and the far sides to the view size, so the result
        // never extends past the view.
        float bitmapLeft = Math.max(translateX, 0);
        float bitmapTop = Math.max(translateY, 0);
        float bitmapRight = Math.min(bitmapLeft + imageWidth, getWidth());
        float bitmapBottom = Math.min(bitmapTop + imageHeight, getHeight());

        return new RectF(bitmapLeft,
                bitmapTop,
                bitmapRight,
                bitmapBottom);
    }

    /**
     * Clearing the selector ends the drag; the redraw only happens if a drag was active.
     */
    private void onTouchUp() {
        if (selectedSelector != null) {
            selectedSelector = null;
            invalidate();
        }
    }

    /**
     * Multiplies by the display density and adds 0.5; with density 2, 5 dp gives 10.5.
     */
    public float dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    /**
     * 获取裁剪图片
     */
    public Bitmap getCroppedBitmap() {
        // Returns null when there is no drawable or it is not a BitmapDrawable, since only then is
        // a source bitmap available.
        final Drawable drawable = getDrawable();
        Bitmap cropBitmap = null;
        //判断图片类型
        if (drawable != null && drawable instanceof BitmapDrawable) {
            // Get image matrix values and place them in an array.
            float[] matrixValues = new float[9];
            getImageMatrix().getValues(matrixValues);

            //
            // Extract the scale and translation values from the matrix.
            //
            float scaleX = matrixValues[Matrix.MSCALE_X];
            float scaleY = matrixValues[Matrix.MSCALE_Y];
            float transX = matrixValues[Matrix.MTRANS_X];
            float transY = matrixValues[Matrix.MTRANS_Y];
            //
            // The offsets are the values that should be added to the position of
            // the handles to get the corresponding point on the original bitmap:
            // the negated translation, so a margin around a centred image is taken off.
            //
            float xOffset = -transX;
            float yOffset = -transY;
            //
            // Get the original bitmap object.
            //
            Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
            // Calculate the location and dimensions of the cropped rectangle
            // scaled to the size of the original bitmap image.
            float cropX = ((xOffset + Edge.LEFT.getCoordinate()) / scaleX);
            float cropY = ((yOffset + Edge.TOP.getCoordinate()) / scaleY);
            // Width and height are capped at what remains of the bitmap after cropX or cropY, so
            // the requested area does not run past its right or bottom side.
            float cropWidth = Math.min(Edge.getWidth() / scaleX,
                    (bm.getWidth() - cropX));
            float cropHeight = Math.min(Edge.getHeight() / scaleY,
                    (bm.getHeight() - cropY));


            AppLogger.logInfo("ZoomDragView", "cropX==" + cropX + "/cropY==" + cropY +
                    "/cropWidth==" + cropWidth + "转换后" + dpToPx(getContext(), cropWidth) +
                    "/cropHeight==" + cropHeight + "转换后" + dpToPx(getContext(), cropHeight));

            // Crop the subset from the original Bitmap.
            cropBitmap = Bitmap.createBitmap(bm,
                    (int) cropX,
                    (int) cropY,
                    (int) cropWidth,
                    (int) cropHeight);


        }

        return cropBitmap;
    }

    /**
     * 获取 剪切点的 坐标位置
     */
    public float[] getCroppedImage() {
        // Holds x, y, width and height in source-bitmap pixels, in that order.
        float[] cropXYWH = new float[4];
        Drawable bitmapDrawable = this.getDrawable();
        if (bitmapDrawable != null && bitmapDrawable instanceof BitmapDrawable) {
            float[] floats = new float[9];
            Matrix m = this.getImageMatrix();
            m.getValues(floats);
            // Indexes 2, 5, 0 and 4 are Matrix.MTRANS_X, MTRANS_Y, MSCALE_X and MSCALE_Y, so this
            // repeats the mapping of getCroppedBitmap but returns the numbers instead of a new
            // bitmap.
            float x = floats[2];
            float y = floats[5];
            float width = floats[0];
            float height = floats[4];
            float dx = -x;
            float dy = -y;
            Bitmap bmp = ((BitmapDrawable) bitmapDrawable).getBitmap();
            float cutX = (dx + Edge.LEFT.getCoordinate()) / width;
            float cutY = (dy + Edge.TOP.getCoordinate()) / height;
            float cutWidth = Math.min(Edge.getWidth() / width, (float) bmp.getWidth() - cutX);
            float cutHeight = Math.min(Edge.getHeight() / height, (float) bmp.getHeight() - cutY);




            cropXYWH[0] = cutX;
            cropXYWH[1] = cutY;
            cropXYWH[2] = cutWidth;
            cropXYWH[3] = cutHeight;


            AppLogger.logInfo("ZoomDragView", "cropX==" + cutX + "/cropY==" + cutY +
                    "/cropWidth==" + cutWidth + "转换后" + dpToPx(getContext(), cutWidth) +
                    "/cropHeight==" + cutHeight + "转换后" + dpToPx(getContext(), cutHeight));

            return cropXYWH;
        }
        // Null, not an empty array, when the drawable is missing or not a BitmapDrawable.
        return null;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The image is drawn first so the border and corners are painted on top of it.
        super.onDraw(canvas);
        //绘制矩形框边框
        drawBorder(canvas);
        //绘制四角
        drawGrid(canvas);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass recomputes the image bounds and resets the edges, so a relayout
        // discards any rectangle the user has dragged.
        bitmapRect = getBitmapRect();
        initEdges(bitmapRect);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // Returning true for ACTION_DOWN is what makes the view receive the following move and up
        // events.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.onTouchDown(event.getX(), event.getY());
                return true;

            case MotionEvent.ACTION_UP:
                //允许父View拦截事件
                getParent().requestDisallowInterceptTouchEvent(false);
                this.onTouchUp();
                return true;

            case MotionEvent.ACTION_CANCEL:
                //允许父View拦截事件
                getParent().requestDisallowInterceptTouchEvent(false);
                this.onTouchUp();
                return true;

            case MotionEvent.ACTION_MOVE:

                // While moving, the parent is asked not to intercept so a scrolling container does
                // not take over the drag.
                this.onTouchMove(event.getX(), event.getY());
                //禁止父View拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;

            default:
                return false;
        }

    }
}
