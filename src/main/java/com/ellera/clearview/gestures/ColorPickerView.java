/*
 * Draws a hue ring around a filled centre circle and picks a colour by touch. Touching outside the
 * centre sets the centre's colour from the angle of the touch. Pressing and then releasing inside
 * the centre reports that colour to the host and closes the picker. The colour lives in a static
 * Paint shared by all instances until resetIndicatorPaint nulls it, so the confirm listener can
 * read it and a new view reuses it. The ring's radius is a quarter of the display's shorter side.
 */
package com.ellera.clearview.gestures;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("DrawAllocation") 
class ColorPickerView extends View {
    private final Paint ringPaint;
    private final int[] hueColors;
    /**
     * Defaults in dp, which the constructor replaces with display-based sizes.
     */
    private int radius = AppUtils.dpToPx(100);
    /**
     * Equal to radius after construction; onMeasure and onTouchEvent use it as the vertical
     * half-size.
     */
    private int height = radius;
    private int centerRadius = AppUtils.dpToPx(32);
    private boolean centerPressed;
    private boolean centerHighlighted;
    private static Paint indicatorPaint;    
    /**
     * Static so that onTouchEvent can reach the host; it holds the context of the view created
     * most recently.
     */
    private static Context context;

    ColorPickerView(Context context, int initialColor) {
        super(context);
        
        ColorPickerView.context = context;
        // Seven stops that start and end on the same value, so the sweep has no seam where
        // position 1 wraps to 0. The gradient is centred at (0,0) to match the canvas translation
        // in onDraw.
        hueColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
        final Shader shader = new SweepGradient(0, 0, hueColors, null);
        
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        ringPaint.setShader(shader);
        ringPaint.setStyle(Paint.Style.STROKE);
        // A 32 px stroke; onDraw insets the oval by half of it so that the outer edge lands
        // exactly on radius.
        ringPaint.setStrokeWidth(32);

        // Only the first view after a reset applies initialColor; otherwise the previous selection
        // carries over.
        if (indicatorPaint == null){
            indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            indicatorPaint.setColor(initialColor);
            indicatorPaint.setStrokeWidth(5);
        }
        
        final Point point = AppUtils.getDisplaySize(ClearViewGestures.getAppContext());
        final int displayHeight = point.y;
        final int displayWidth = point.x;
        
        // Example: on a 1080x1920 display the radius is 270, so the view measures 540 px square
        // and centerRadius is 67.
        if(displayWidth > displayHeight) radius = displayHeight / 4;
        else radius = displayWidth / 4;
        
        height = radius;
        centerRadius = radius / 4;
    }

    /**
     * A linear blend rounded to the nearest integer: start 255, end 0 and position 0.25 give 255 +
     * round(-63.75) = 255 - 64 = 191.
     */
    private int interpolateChannel(final int start, final int end, final float position) {
        return start + Math.round(position * (end - start));
    } 

    /**
     * Treats the colours as equal-width segments. With seven stops, position 0.25 becomes 1.5,
     * blending colors[1] and colors[2] halfway: red 255 + round(-127.5) = 128, green 0, blue 255.
     * Positions at or below 0, or at or above 1, clamp to the end colours.
     */
    private int interpolateColor(final int[] colors, float position) {
        final int result;
        if (position <= 0) result = colors[0];
        else if (position >= 1) result = colors[colors.length - 1];
        else {
            position = position * (colors.length - 1);
            final int index = (int) position;
            position -= index;
            final int start = colors[index];
            final int end = colors[index + 1];
            int alpha = interpolateChannel(Color.alpha(start), Color.alpha(end), position);
            final int red = interpolateChannel(Color.red(start), Color.red(end), position);
            final int green = interpolateChannel(Color.green(start), Color.green(end), position);
            final int blue = interpolateChannel(Color.blue(start), Color.blue(end), position);
            result = Color.argb(alpha, red, green, blue);
        }
        
        return result;
    }

    /**
     * After this, onDraw draws nothing, and getSelectedColor or a touch on the ring would
     * dereference null until a new view recreates the paint.
     */
    public static void resetIndicatorPaint(){
        indicatorPaint = null;
    }
    
    public int getSelectedColor(){
        return indicatorPaint.getColor();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if(indicatorPaint != null) {
            final float r = radius - (ringPaint.getStrokeWidth() * 0.5f);
            // Moving the origin to the centre lets the ring, the sweep shader and both circles use
            // (0,0).
            canvas.translate(radius, radius);
            canvas.drawOval(new RectF(-r, -r, r, r), ringPaint);  
            canvas.drawCircle(0, 0, centerRadius, indicatorPaint);
    
            // While the centre is held, a stroked outer ring shows full alpha with the finger
            // inside and half alpha (0x80) once it slides out. The style and the full colour,
            // alpha included, are restored afterwards because the paint is shared and the fill
            // must stay solid.
            if (centerPressed) {
                final int cacheColor = indicatorPaint.getColor();
                indicatorPaint.setStyle(Paint.Style.STROKE);
    
                if (centerHighlighted)  indicatorPaint.setAlpha(0xFF);
                else  indicatorPaint.setAlpha(0x80);
                
                canvas.drawCircle(0, 0, centerRadius + indicatorPaint.getStrokeWidth(), indicatorPaint);
    
                indicatorPaint.setStyle(Paint.Style.FILL);
                indicatorPaint.setColor(cacheColor);
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Ignores the measure specs and always asks for a square of twice the radius.
        setMeasuredDimension(radius * 2, height * 2);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override 
    public boolean onTouchEvent(final MotionEvent event) {
        // Coordinates relative to the view's centre, so that distance and angle from it can be
        // measured.
        final float x = event.getX() - radius;
        final float y = event.getY() - height;
        final boolean inCenter = Math.sqrt(x * x + y * y) <= centerRadius;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This case has no break outside the if, so a down away from the centre runs the
                // ACTION_MOVE code and the first touch on the ring already picks a hue.
                centerPressed = inCenter;
                
                if (centerPressed) {
                    centerHighlighted = true;
                    invalidate();
                    break;
                }
                
            case MotionEvent.ACTION_MOVE:
                if (centerPressed) {
                    if (centerHighlighted != inCenter) {
                        centerHighlighted = inCenter;
                        invalidate();
                    }
                }
                else {
                    // Rotate the hue
                    float angle = (float) Math.atan2(y, x);
                    // We need to map the angle to [0, 1] to interpolate the color
                    float unit = (float) (angle / (2 * Math.PI));
                    // atan2 returns -π to π; adding 1 to negative units maps a full turn onto 0 to
                    // 1. Straight up on screen (y negative) gives -0.25, which becomes 0.75 and
                    // blends colors[4] and colors[5].
                    if (unit < 0) unit += 1;
                    indicatorPaint.setColor(interpolateColor(hueColors, unit));

                    invalidate();
                }
                break;
                
            case MotionEvent.ACTION_UP:
                if (centerPressed) {
                    // Reports only when the finger is released inside the centre; sliding out
                    // before release picks nothing.
                    if (inCenter)  {
                        ((ColorPickedListener)context).onColorPicked(ColorPickerDialogFragment.prefKey, indicatorPaint.getColor());                        
                        // Reset after reporting, so the next picker starts from its initial
                        // colour.
                        resetIndicatorPaint();
                        ColorPickerDialogFragment.dismissPicker();
                    }
                    
                    centerPressed = false;
                    invalidate();
                }
                break;
        }

        // Returning true for every event keeps the following MOVE and UP events of the gesture
        // coming to this view.
        return true;
    }
}
