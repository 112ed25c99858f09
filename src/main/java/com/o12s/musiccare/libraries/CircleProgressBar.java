/*
 * Draws a SeekBar as filled arcs instead of a bar. It paints a grey sector for the whole range,
 * then the secondary and main progress sectors, then a sector in the window background colour on a
 * smaller oval that hollows the shape into a band. The session type sets where the oval sits and
 * how many degrees the range covers, and U is used when none is set. The setters keep their own
 * copies of the progress values for onDraw and request a redraw on each change.
 */
package com.o12s.musiccare.libraries;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.o12s.musiccare.R;
import com.o12s.musiccare.utils.Constants;

/**
 * Permet de dessiner une erond progress bar par défaut de type U (en haut)
 */
public class CircleProgressBar extends AppCompatSeekBar {
    int secondaryProgress;
    int progress;
    private Constants.TYPE_SEANCE typeSeance;
    Paint ringPaint = new Paint();
    Paint paint = new Paint();

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ringPaint.setColor(Color.YELLOW);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setColor(Color.BLUE);
    }

    public CircleProgressBar(Context context) {
        super(context);
        ringPaint.setColor(Color.GREEN);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float angle = 0f;
        float secondaryAngle = 0f;
        float startRingAngle = 0;
        float endRingAngle = 180;
        float padding = 60;


        float w = getWidth();
        float h = getHeight();
        int max = getMax();

        paint.setStrokeWidth(15);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL); //Suppress the edge of the circle

        //Rect with the size of the view
        RectF oval = new RectF();
        RectF ringOval = new RectF();

        paint.setStyle(Paint.Style.FILL);

        typeSeance = (typeSeance == null) ? Constants.TYPE_SEANCE.U : typeSeance;

        // drawArc measures angles clockwise from the right-hand horizontal. For U the oval is
        // centred on the top edge, so its lower half shows. L centres it on the top-right corner
        // and starts at 90, and J centres it on the top-left corner and ends at 90. ringOval is
        // inset 60 px at the sides and 10 px at the bottom, which leaves the visible band.
        switch (typeSeance) {
            case U:
                oval.set(0f, -h, w, h);
                ringOval.set(padding, -h, w - padding, h - 10);
                break;
            case L:
                oval.set(0f, -h, w * 2, h);
                ringOval.set(padding, -h, w * 2 - padding, h - 10);
                startRingAngle = 90;
                break;
            case J:
                oval.set(-w, -h, w, h);
                ringOval.set(-(w - padding), -h, w - padding, h - 10);
                endRingAngle = 90;
                break;
            default:
                endRingAngle = 0;
                break;
        }


        // The sweep is a share of the range span, computed in float: for U with max 100 and
        // progress 25 the angle is 180 * 25 / 100 = 45 degrees. A max of 0 gives an infinite or
        // NaN sweep rather than an exception.
        angle = ((endRingAngle - startRingAngle) * progress / max);
        secondaryAngle = ((endRingAngle - startRingAngle) * secondaryProgress / max);

        //draw full
        paint.setColor(getResources().getColor(R.color.mc_grey));
        canvas.drawArc(oval, startRingAngle, endRingAngle, true, paint);

        paint.setColor(getResources().getColor(R.color.mc_secondary_progress));
        canvas.drawArc(oval, endRingAngle, -secondaryAngle, true, paint);

        // draw progress
        paint.setColor(getResources().getColor(R.color.mc_blue));

        // Progress sweeps are negative from endRingAngle, so for U the filled part grows from the
        // left end of the half circle towards the bottom.
        canvas.drawArc(oval, endRingAngle, -angle, true, paint);

        paint.setColor(getResources().getColor(R.color.mc_window_background));
        canvas.drawArc(ringOval, startRingAngle, endRingAngle, true, paint);
    }

    protected void onValueChanged() {
        invalidate();
    }

    @Override
    public synchronized void setMax(int max) {
        onValueChanged();
        super.setMax(max);
    }

    @Override
    public synchronized void setProgress(int progress) {
        this.progress = progress;
        onValueChanged();
        super.setProgress(progress);
    }

    @Override
    public synchronized void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
        onValueChanged();
        super.setSecondaryProgress(secondaryProgress);
    }

    public void setType(Constants.TYPE_SEANCE type) {
        this.typeSeance = type;
    }
}
