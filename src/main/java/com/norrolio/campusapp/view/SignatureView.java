/*
 * Collects a finger-drawn signature, drawing each stroke both on screen and into an offscreen
 * white bitmap that getBitmap exposes. Touch events extend one shared Path. Every move appends a
 * DrawingClass holding that same path and paint, and onDraw paints the newest entry.
 */
package com.norrolio.campusapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.norrolio.campusapp.model.DrawingClass;

import java.util.ArrayList;

public class SignatureView extends View {

    private Bitmap bitmap;
    private Canvas canvas;
    private Path path;
    private Paint paint;
    private ArrayList<DrawingClass> drawingClassArrayList ;


    public Bitmap getBitmap() {
        return bitmap;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public Paint getPaint() {
        return paint;
    }

    public Path getPath() {
        return path;
    }

    public ArrayList<DrawingClass> getDrawingClassArrayList() {
        return drawingClassArrayList;
    }

    public SignatureView(Context context, int height, int width) {
        super(context);
        this.setBackgroundColor(Color.WHITE);
        // createBitmap takes the width first, while the constructor takes the height first.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);

        canvas = new Canvas(bitmap);

        //Paint..
        paint = new Paint();
        path = new Path();
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(6);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);


        drawingClassArrayList = new ArrayList<DrawingClass>();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every entry refers to the same Path, so drawing the last one shows the whole signature;
        // nothing shows before the first move event.
        if(drawingClassArrayList.size() > 0) {
            canvas.drawARGB(0,225,225,255);
            canvas.drawPath(drawingClassArrayList.get(drawingClassArrayList.size()-1).getPath(), drawingClassArrayList.get(drawingClassArrayList.size()-1).getPaint());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DrawingClass drawingClass = new DrawingClass();
        // Draws the path into the bitmap before this event's point is added, so the bitmap trails
        // the screen by one event.
        canvas.drawPath(path,paint);
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            path.moveTo(event.getX(), event.getY());
            // The zero-length line makes a tap leave a dot.
            path.lineTo(event.getX(), event.getY());
        }
        if(event.getAction() == MotionEvent.ACTION_MOVE) {
            path.lineTo(event.getX(), event.getY());
            drawingClass.setPath(path);
            drawingClass.setPaint(paint);
            this.drawingClassArrayList.add(drawingClass);
        }

        invalidate();
        // Returning true keeps the move and up events of this gesture coming to this view.
        return true;
    }
}
