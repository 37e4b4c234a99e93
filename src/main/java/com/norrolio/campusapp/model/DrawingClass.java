package com.norrolio.campusapp.model;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke of the signature pad: the path drawn and the paint it is drawn with.
 */
public class DrawingClass {

    private Path path;
    private Paint paint;

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }
}
