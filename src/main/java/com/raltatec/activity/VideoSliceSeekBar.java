/*
 * Draws a track with a selected range between two thumbs and, while a clip plays, a red position
 * line. Progress maps linearly to x between insets of one thumb radius at each end. A drag moves
 * the thumb nearest the touch-down point, clamped so the thumbs stay progressMinDiff apart. Every
 * thumb change, from a setter or a drag, redraws and calls the listener with both values.
 */
package com.raltatec.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over [0, max] milliseconds with two thumbs that bound the part of the clip to keep, and a
 * marker for the playing position. Setting a thumb, by code or by a drag, tells the listener.
 */
public class VideoSliceSeekBar extends View {
    /**
     * Values of getSelectedThumb: NONE outside a drag, otherwise the thumb chosen on touch-down.
     */
    public static final int SELECT_THUMB_NONE = 0;
    public static final int SELECT_THUMB_LEFT = 1;
    public static final int SELECT_THUMB_RIGHT = 2;

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(long leftThumb, long rightThumb);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ten density-independent pixels. It is also the inset at each end, so thumbs at 0 and at max
     * stay inside the view.
     */
    private final float thumbRadius;
    private SeekBarChangeListener listener;
    private int maxValue = 100;
    private int leftProgress;
    private int rightProgress;
    /**
     * Smallest gap kept between the thumbs during drags. The setters do not apply it.
     */
    private int progressMinDiff;
    private int selectedThumb = SELECT_THUMB_NONE;
    /**
     * While true, touches are consumed without moving a thumb.
     */
    private boolean blocked;
    private boolean videoStatusShown;
    private int videoProgress;

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setLeftProgress(int progress) {
        // Stored as given, without clamping to the range or the minimum gap.
        leftProgress = progress;
        changed();
    }

    public void setRightProgress(int progress) {
        rightProgress = progress;
        changed();
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /** Shows the playing position and keeps the thumbs still while the clip plays. */
    public void videoPlayingProgress(int progress) {
        videoStatusShown = true;
        videoProgress = progress;
        // Playing locks the thumbs, and removeVideoStatusThumb hides the line without unlocking
        // them. Only setSliceBlocked(false) unlocks.
        blocked = true;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        videoStatusShown = false;
        invalidate();
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    private float toX(int progress) {
        // With width 220, radius 10 and max 100, progress 50 gives 10 + 200 * 50 / 100 = 110. A
        // max of 0 is treated as 1.
        return thumbRadius + (getWidth() - 2 * thumbRadius) * progress / Math.max(maxValue, 1);
    }

    private int toProgress(float x) {
        // Inverse of toX, so x 110 maps back to 50.
        return Math.round((x - thumbRadius) * maxValue / (getWidth() - 2 * thumbRadius));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (blocked) {
            // Returning true still claims the gesture, so it does not pass to the parent.
            return true;
        }
        int progress = toProgress(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Picks the thumb nearer the touch. A tie, as when both thumbs sit at one spot,
                // picks the left.
                selectedThumb = Math.abs(event.getX() - toX(leftProgress)) <= Math.abs(event.getX() - toX(rightProgress))
                        ? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == SELECT_THUMB_LEFT) {
                    // Left stays within [0, right - gap]. With right 80 and gap 10, a drag to 95
                    // leaves it at 70.
                    leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
                    changed();
                } else if (selectedThumb == SELECT_THUMB_RIGHT) {
                    // Right stays within [left + gap, max]. With left 20 and gap 10, a drag to 15
                    // leaves it at 30.
                    rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
                    changed();
                }
                break;
            default:
                // Up, cancel and any other action end the drag.
                selectedThumb = SELECT_THUMB_NONE;
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // Lines are half the thumb radius thick.
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(0), y, toX(maxValue), y, paint);
        paint.setColor(0xFFFFB300);
        canvas.drawLine(toX(leftProgress), y, toX(rightProgress), y, paint);
        canvas.drawCircle(toX(leftProgress), y, thumbRadius, paint);
        canvas.drawCircle(toX(rightProgress), y, thumbRadius, paint);
        if (videoStatusShown) {
            paint.setColor(Color.RED);
            canvas.drawLine(toX(videoProgress), 0, toX(videoProgress), getHeight(), paint);
        }
    }
}
