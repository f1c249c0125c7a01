package com.ellera.clearview.gestures;

import android.gesture.Gesture;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws a gesture's strokes into a bitmap, scaled to fit the box inside the inset.
 */
final class GestureBitmapRenderer
{
    private GestureBitmapRenderer()
    {
    }

    static Bitmap toBitmap(Gesture gesture, int strokeWidthPx, int width, int height, int inset, int color)
    {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidthPx);

        final Path path = gesture.toPath();
        final RectF bounds = new RectF();
        path.computeBounds(bounds, true);

        // The smaller scale keeps the aspect ratio; a flat side (a straight line) takes the other
        // side's scale, and a single point is drawn unscaled.
        final float sx = bounds.width() > 0 ? (width - 2 * inset) / bounds.width() : Float.MAX_VALUE;
        final float sy = bounds.height() > 0 ? (height - 2 * inset) / bounds.height() : Float.MAX_VALUE;
        float scale = Math.min(sx, sy);
        if (scale == Float.MAX_VALUE) {
            scale = 1f;
        }

        // The path itself is scaled, not the canvas, so the stroke keeps its width in pixels.
        final Matrix matrix = new Matrix();
        matrix.setTranslate(-bounds.left, -bounds.top);
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - bounds.width() * scale) / 2f, (height - bounds.height() * scale) / 2f);
        path.transform(matrix);

        canvas.drawPath(path, paint);
        return bitmap;
    }
}
