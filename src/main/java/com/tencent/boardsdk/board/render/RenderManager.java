/*
 * Draws a whiteboard onto an Android surface: a background color, a pre-scaled background bitmap,
 * then the shapes of the current board's operations and any laser shape. A Timer on its own thread
 * repeats the drawing at the configured period. surfaceChanged stores the holder and size,
 * rebuilds the scaled background and starts the timer; surfaceDestroyed stops it. When the image,
 * fill mode or surface changes, the background is rescaled and its offset passed to the data
 * handler. At draw time it is placed by transformMatrix, which the data handler updates through
 * onTransformChange. Because the timer thread draws concurrently, surface drawing and state swaps
 * share one lock.
 */
package com.tencent.boardsdk.board.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.tencent.boardsdk.board.WhiteboardDataHandler;
import com.tencent.boardsdk.board.WhiteboardManager;
import com.tencent.boardsdk.board.callback.MatrixListener;
import com.tencent.boardsdk.board.operation.BaseOperation;
import com.tencent.boardsdk.board.operation.DrawOperation;
import com.tencent.boardsdk.board.operation.MoveOperation;
import com.tencent.boardsdk.board.shape.BaseShape;
import com.tencent.boardsdk.common.log.Logger;
import com.tencent.boardsdk.config.FillMode;
import com.tencent.boardsdk.config.WhiteboardConfig;
import com.tencent.boardsdk.file.FileInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RenderManager implements MatrixListener {
    private static final String TAG = "RenderManager";

    private WhiteboardDataHandler dataHandler;
    private SurfaceHolder surfaceHolder;
    //用于保证对surface绘制的线程安全
    private final byte[] lock = new byte[1];

    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    // 背景图绘制的偏移值
    private float offsetX = 0, offsetY = 0, drawOffsetX = 0, drawOffsetY = 0;
    /**
     * Per-axis factors from surface size over bitmap size; resizeBitmap makes them equal except in
     * FILL_FILL.
     */
    private float scaleX,scaleY;
    private RedrawTask invalidateTask = null;
    private Timer drawTimer = null;//重绘定时器
    /**
     * Read for every shape in the draw loop, so stopping the timer ends the current frame early.
     */
    private AtomicBoolean drawing = new AtomicBoolean(false);//是否正在绘制
    private boolean drawFlag = false;//SurfaceView是否已经创建，是否可以开始绘制
    private Bitmap backgroundBitmap;//背景图片
    private Bitmap resizedBitmap;//缩放后的背景图片
    /**
     * Compared with the bitmap's width/height ratio to choose horizontal or vertical fill; it
     * defaults to 16:9 in the constructor.
     */
    float aspectRatio = 0;// 播放框的宽高比
    private Matrix transformMatrix = new Matrix();
    private WhiteboardConfig config;

    public void setAspectRatio(float ratio) {
        this.aspectRatio = ratio;
    }

    public RenderManager() {
        aspectRatio = 16.0f / 9.0f;
    }

    /***
     * 裁剪bitmap并缩放
     */
    private synchronized Bitmap resizeBitmap(int width, int height, int surfaceWidth, int surfaceHeight, FillMode fillMode) {
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            Logger.e(TAG, "resizeBitmap: backgroundBitmap is null or recycled.");
            return null;
        }
        // The default and both fit modes are resolved by shape. A 2000x1000 bitmap (ratio 2.0 >
        // 1.78) becomes FILL_HORIZONTAL, while a 1000x1000 bitmap becomes FILL_VERTICAL.
        if (fillMode == FillMode.FILL_HORIZONTAL || fillMode == FillMode.FILL_VERTICAL || fillMode == FillMode.FILL_DEFAULT) {
            if (backgroundBitmap != null) {
                if (width * 1.0f / height > aspectRatio) {
                    fillMode = FillMode.FILL_HORIZONTAL;
                } else {
                    fillMode = FillMode.FILL_VERTICAL;
                }
            }
        }

        Matrix matrix = new Matrix();
        // 裁剪拉伸
        switch (fillMode) {
            // Stretches each axis by its own factor with no offset, so the aspect ratio may
            // change.
            case FILL_FILL:
                drawOffsetX = 0;
                drawOffsetY = 0;
                break;
            // 横向填充
            case FILL_HORIZONTAL:
                drawOffsetX = 0;
                // Width fits exactly. On a 1600x900 surface a 2000x1000 bitmap gives scaleX 0.8
                // and scaleY 0.9, so it is drawn 800 tall and centered with drawOffsetY
                // (900-800)*0.5 = 50.
                if (scaleX < scaleY) {
                    drawOffsetY = (surfaceHeight - height * scaleX) * 0.5f;
                } else {
                    drawOffsetY = 0;
                }
                scaleY = scaleX;
                break;
            // 纵向适应
            case FILL_VERTICAL:
                drawOffsetY = 0;
                // Height fits exactly. For a 1000x1000 bitmap on 1600x900, scaleY is 0.9 and
                // scaleX is 1.6, giving drawOffsetX (1600-900)*0.5 = 350.
                if (scaleY < scaleX) {
                    drawOffsetX = (surfaceWidth - width * scaleY) * 0.5f;
                } else {
                    drawOffsetX = 0;
                }
                scaleX = scaleY;
                break;
            // 左对齐
            case FILL_ALIGN_LEFT:
                drawOffsetX = 0;
                drawOffsetY = 0;
                // Uses the smaller factor so the whole image fits; leftover width stays on the
                // right, and leftover height is split evenly.
                if (scaleX < scaleY) {
                    drawOffsetY = (surfaceHeight - height * scaleX) * 0.5f;
                    scaleY = scaleX;
                } else {
                    scaleX = scaleY;
                }
                break;
            // 上对齐
            case FILL_ALIGN_TOP:
                drawOffsetY = 0;
                // Uses the smaller factor; leftover width is split evenly, and leftover height
                // stays at the bottom.
                if (scaleY < scaleX) {
                    drawOffsetX = (surfaceWidth - width * scaleY) * 0.5f;
                    scaleX = scaleY;
                } else {
                    drawOffsetX = 0;
                    scaleY = scaleX;
                }
                break;
            // 右对齐
            case FILL_ALIGN_RIGHT:
                // When height limits the scale, the image is pushed to the right edge. A 1000x1000
                // bitmap on 1600x900 scales to 900 and gets drawOffsetX 1600-900 = 700.
                if (scaleX < scaleY) {
                    drawOffsetX = 0;
                    drawOffsetY = (surfaceHeight - height * scaleX) * 0.5f;
                    scaleY = scaleX;
                } else {
                    drawOffsetY = 0;
                    scaleX = scaleY;
                    drawOffsetX = surfaceWidth - width * scaleX;
                }
                break;
            // 下对齐
            case FILL_ALIGN_BOTTOM:
                // When width limits the scale, the image is pushed to the bottom edge with
                // drawOffsetY equal to surfaceHeight minus the scaled height; otherwise it is
                // centered horizontally.
                if (scaleY < scaleX) {
                    drawOffsetX = (surfaceWidth - width * scaleY) * 0.5f;
                    drawOffsetY = 0;
                    scaleX = scaleY;
                } else {
                    drawOffsetX = 0;
                    scaleY = scaleX;
                    drawOffsetY = surfaceHeight - height * scaleY;
                }
                break;
        }
        offsetX = drawOffsetX;
        offsetY = drawOffsetY;

        matrix.postScale(scaleX, scaleY);
        Bitmap newPic = null;
        try {
            // Scales the whole source bitmap with filtering. Any exception is logged and yields
            // null, which the caller treats as a failed background.
            newPic = Bitmap.createBitmap(backgroundBitmap, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            Logger.e(TAG, "createBitmap failed: " + e.toString());
        }
        return newPic;
    }

    /***
     *初始化定时器，定时器用于定时重绘
     */
    private void startTimer() {
        // Cancels any earlier timer first, so at most one redraw task is scheduled from this
        // instance.
        stopTimer();
        drawTimer = new Timer("drawTimer");
        invalidateTask = new RedrawTask();
        // The same config value is both the first delay and the period in milliseconds. Config
        // must already be set, which surfaceChanged ensures before calling this.
        drawTimer.schedule(invalidateTask, config.getInvalidatePeriod(), config.getInvalidatePeriod());
        drawing.set(true);
        Logger.i(TAG, "initTimer: " + config.toString());
    }

    /***
     *停止定时器
     */
    private void stopTimer() {
        if (drawTimer != null) {
            drawTimer.cancel();
            drawTimer.purge();
            drawTimer = null;
        }
        if (null != invalidateTask) {
            invalidateTask.cancel();
            invalidateTask = null;
        }
        // Makes an in-progress draw loop stop at its next shape.
        drawing.set(false);
        Logger.i(TAG, "stopTimer");
    }

    private void drawBackgroundColor() {
        if (surfaceHolder == null || dataHandler == null) {
            return;
        }
        Canvas canvas = null;
        try {
            canvas = surfaceHolder.lockCanvas();
            if (null == canvas) {
                Logger.i(TAG, "no canvas available.");
                return;
            }
            // 用背景色初始化画布
            int color = dataHandler.getBackgroundColor() == 0 ? config.getBackgroundColor() : dataHandler.getBackgroundColor();
            canvas.drawColor(color);
        } catch (IllegalArgumentException i) {
            Logger.e(TAG, "drawBackgroundColor: ", i);
        } catch (Exception e) {
            Logger.e(TAG, "drawBackgroundColor: ", e);
        } finally {
            if (canvas != null) {
                // A locked canvas must always be posted to release the surface, even after an
                // exception.
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * 回收背景图资源
     */
    private void recycleBackground() {
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            // The field is cleared only when a recycle actually happened.
            backgroundBitmap = null;
        }
    }

    /**
     * 回收缩放后的背景图资源
     */
    private void recycleResizedBitmap() {
        if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
            resizedBitmap.recycle();
            resizedBitmap = null;
        }
    }

    /**
     * 定时器回调
     */
    private void onTimerTick() {
        drawWhiteboardData();
    }

    private void drawWhiteboardData() {
        // Holding the lock keeps holder, handler and bitmaps from being swapped or recycled in the
        // middle of a frame.
        synchronized (lock) {
            if (!drawFlag || surfaceHolder == null || dataHandler == null) {
                Logger.e(TAG, "drawWhiteboardData::not allow to draw anything, because  !drawFlag = " + !drawFlag + ", (surfaceHolder == null) = " + (surfaceHolder == null) + ", (whiteboardDataHanlder == null) = " + (dataHandler == null));
                return;
            }
            // Operations are fetched once, so the whole frame draws one list.
            List<BaseOperation> rectList = dataHandler.getAllOperations();
            Canvas canvas = null;
            try {
                canvas = surfaceHolder.lockCanvas();
                if (canvas == null) {
                    Logger.e(TAG, "drawWhiteboardData::can not draw now: canvas not available.");
                    return;
                }
                // A handler color of -1 falls back to the config color. Color 0 clears the surface
                // to transparent with CLEAR mode instead of painting over it.
                int color = dataHandler.getBackgroundColor() == -1
                        ? config.getBackgroundColor() : dataHandler.getBackgroundColor();
                if (color == 0) {
                    canvas.drawColor(color, PorterDuff.Mode.CLEAR);
                } else {
                    canvas.drawColor(color);
                }
                if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                    // The background is placed by the current pan/zoom matrix, so it moves with
                    // the shapes.
                    canvas.drawBitmap(resizedBitmap, transformMatrix, null);
                }
                // Read once per frame, so every shape uses the same transform.
                float scale = dataHandler.getScale();
                float translateX = dataHandler.getTranslateX();
                float translateY = dataHandler.getTranslateY();
                for (BaseOperation r : rectList) {
                    if (!drawing.get()) {
                        // 定时器已停止，不再绘制剩余图元
                        break;
                    }
                    BaseShape droperation = null;
                    // Draw operations render their own shape unless it reports it cannot be drawn.
                    // Move operations render the moved shape, skipping null or single-point
                    // results. Any other operation type, such as erase, is not drawn.
                    if (r instanceof DrawOperation) {
                        droperation = r.getShape();
                        if (!droperation.isDrawable()) {
                            continue; // 过滤不能绘制的图元
                        }
                    } else if (r instanceof MoveOperation) {
                        droperation = ((MoveOperation) r).getCurrentShape();
                        if (droperation == null || droperation.isPoint()) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    droperation.draw(canvas, translateX, translateY, scale);
                }
                // 激光笔的绘制
                if (dataHandler.getLaserShape() != null) {
                    dataHandler.getLaserShape().draw(canvas, translateX, translateY, scale);
                }
            } catch (IllegalArgumentException i) {
                Logger.e(TAG, "drawWhiteboardData: ", i);
            } catch (Exception e) {
                Logger.e(TAG, "drawWhiteboardData: ", e);
            } finally {
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /***
     * 刷新背景图裁剪以及缩放参数
     */
    private void updateResizedBitmap() {
        // Needs both a live bitmap and a surface size, which is still 0 until surfaceChanged, so
        // calls made earlier do nothing.
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            return;
        }
        if (surfaceWidth == 0 || surfaceHeight == 0) {
            Log.i(TAG, "surface not available now");
            return;
        }
        int width = backgroundBitmap.getWidth();
        int height = backgroundBitmap.getHeight();
        // For example, a 1600-wide surface and a 2000-wide bitmap give scaleX 0.8; resizeBitmap
        // may then change these factors.
        scaleX = (float) surfaceWidth / (float) width;
        scaleY = (float) surfaceHeight / (float) height;
        if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
            resizedBitmap.recycle();
            resizedBitmap = null;
        }
        resizedBitmap = resizeBitmap(width, height, surfaceWidth, surfaceHeight, config.getFillMode());
        // If scaling fails, the board's background is requested again through WhiteboardManager.
        if (resizedBitmap == null || resizedBitmap.isRecycled()) {
            Logger.i(TAG, "setBackgroundBitmap: resizeBitmap failed, try again.");
            WhiteboardManager.getInstance().onRedownloadBackground(dataHandler.getBoardId());
        }
    }

    public void surfaceDestroyed() {
        Logger.i(TAG, "surfaceDestroy");
        // Taking the lock lets any frame in progress finish before drawing is disabled.
        synchronized (lock) {
            drawFlag = false;
            stopTimer();
        }
    }

    @Override
    public void onTransformChange(float scale, float translateX, float translateY) {
        offsetX = translateX;
        offsetY = translateY;
        // Scales first, then translates, so a bitmap point (x, y) lands at (x*scale+translateX,
        // y*scale+translateY).
        transformMatrix.setScale(scale, scale);
        transformMatrix.postTranslate(translateX, translateY);
    }

    /***
     * 设置背景图及填充模式
     */
    public void setBackground(Bitmap bitmap, FillMode fillMode) {
        // A null bitmap clears the background and resets the offsets to 0.
        if (bitmap == null) {
            clearBackground();
            offsetX = 0;
            offsetY = 0;
            return;
        }
        if (config == null) {
            config = WhiteboardManager.getInstance().getConfig();
        }
        // A null fill mode keeps the mode already in the config.
        if (fillMode != null) {
            config.setFillMode(fillMode);
        }
        synchronized (lock) {
            recycleBackground();
            this.backgroundBitmap = bitmap;
            updateResizedBitmap();
            if (dataHandler != null) {
                // Passes the new background offset to the handler, so it can position the shapes
                // with the image.
                dataHandler.setPanOffset(drawOffsetX, drawOffsetY);
            }
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int width, int height) {
        Logger.i(TAG, "surfaceChanged: width: " + width +
                ", height: " + height);
        synchronized (lock) {
            // Size and holder are stored before drawing the background color and rescaling,
            // because both of those read them.
            drawFlag = true;
            config = WhiteboardManager.getInstance().getConfig();
            surfaceHolder = holder;
            surfaceWidth = width;
            surfaceHeight = height;
            drawBackgroundColor();
            updateResizedBitmap();
            if (dataHandler != null) {
                // 更新数据
                dataHandler.refreshShapes();
                dataHandler.setPanOffset(drawOffsetX, drawOffsetY);
                dataHandler.clampTranslation();
            }
            startTimer();
        }
    }

    private class RedrawTask extends TimerTask {
        @Override
        public void run() {
            onTimerTick();
        }
    }

    /**
     * 更换操作集合，刷新数据
     */
    public void updateDataHandler(WhiteboardDataHandler whiteboardDataHandlerNew, WhiteboardConfig config) {
        synchronized (lock) {
            // The config is replaced even when the handler is rejected below.
            this.config = config;
            if (whiteboardDataHandlerNew == null) {
                Log.e(TAG, "updateDataHandler: invalid WhiteboardDataHanlder");
                return;
            }
            if (dataHandler != null) {
                // Detaches the old handler, so its transform changes no longer reach this
                // renderer.
                dataHandler.setTransformListener(null);
            }
            dataHandler = whiteboardDataHandlerNew;
            dataHandler.setTransformListener(this);
            dataHandler.refreshShapes();
            dataHandler.setPanOffset(drawOffsetX, drawOffsetY);
            dataHandler.clampTranslation();
            // 如果新的数据没有背景，清除原有的背景
            if (TextUtils.isEmpty(WhiteboardManager.getInstance().getFileManager().getBackgroundUrlByBoardId(dataHandler.getBoardId())) &&
                    FileInfo.getFidInfoFromBoardId(dataHandler.getBoardId()).equals("#DEFAULT")) {
                clearBackground();
            }
        }
    }

    public void setFillMode(FillMode fillMode) {
        Logger.i(TAG, "setFillMode: mode =  " + fillMode);
        synchronized (lock) {
            if (config == null) {
                config = WhiteboardManager.getInstance().getConfig();
            }
            if (fillMode != null) {
                config.setFillMode(fillMode);
            }
            // Rescales the existing bitmap with the new mode; this does nothing without a bitmap
            // or surface size.
            updateResizedBitmap();
            if (dataHandler != null) {
                dataHandler.setPanOffset(drawOffsetX, drawOffsetY);
            }
        }
    }


    /***
     * 重置变换矩阵
     */
    public void resetTransform() {
        // Returns to identity, so the background draws unscaled at the surface origin until the
        // next onTransformChange.
        transformMatrix.reset();
    }

    /**
     * 清除背景图
     */
    public void clearBackground() {
        // Recycles under the lock, so a frame never draws a bitmap as it is being recycled.
        synchronized (lock) {
            recycleBackground();
            recycleResizedBitmap();
        }
    }

    public WhiteboardDataHandler getDataHandler() {
        return dataHandler;
    }
}
