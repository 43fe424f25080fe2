package com.norvirex.rdna;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;

import app.security.EndActionListener;
import app.security.ProgressAnimationState;
import app.security.ResultState;
import app.security.ScanHolder;

/**
 * The 3x3 grid of PatternLockDialog. Dragging over the dots joins them; lifting the finger hands
 * the pattern, the dots' numbers 1 to 9 in the order joined, to patternListener. Each dot grows
 * as it is joined, and the line to it runs out from the dot before.
 */
public final class RDNAPatternLockView extends View {
    public final ArrayList<Integer> selectedCells = new ArrayList<>();
    public final boolean[][] selectedGrid = new boolean[3][3];
    public ResultState displayState = ResultState.Correct;
    public ScanHolder patternListener;
    public float fromValue = 0f;
    public float toValue = 1f;
    public final Interpolator progressTarget = new DecelerateInterpolator();
    private final ProgressAnimationState[] dots = new ProgressAnimationState[9];
    private final ProgressAnimationState line = new ProgressAnimationState();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX;
    private float touchY;

    public RDNAPatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ProgressAnimationState();
        }
        paint.setStrokeWidth(8f);
    }

    private float centerX(int cell) {
        return getWidth() * (cell % 3 * 2 + 1) / 6f;
    }

    private float centerY(int cell) {
        return getHeight() * (cell / 3 * 2 + 1) / 6f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(displayState == ResultState.Wrong ? Color.RED : Color.DKGRAY);
        float radius = Math.min(getWidth(), getHeight()) / 24f;
        for (int cell = 0; cell < 9; cell++) {
            boolean selected = selectedGrid[cell / 3][cell % 3];
            canvas.drawCircle(centerX(cell), centerY(cell), radius * (selected ? 1f + dots[cell].progress : 1f), paint);
        }
        for (int i = 1; i < selectedCells.size(); i++) {
            int from = selectedCells.get(i - 1);
            int to = selectedCells.get(i);
            boolean last = i == selectedCells.size() - 1 && line.startProgress != Float.MIN_VALUE;
            canvas.drawLine(centerX(from), centerY(from), last ? line.startProgress : centerX(to),
                    last ? line.endProgress : centerY(to), paint);
        }
        if (displayState == ResultState.Animate && !selectedCells.isEmpty()) {
            int end = selectedCells.get(selectedCells.size() - 1);
            canvas.drawLine(centerX(end), centerY(end), touchX, touchY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selectedCells.clear();
                for (boolean[] row : selectedGrid) {
                    java.util.Arrays.fill(row, false);
                }
                displayState = ResultState.Animate;
                join();
                break;
            case MotionEvent.ACTION_MOVE:
                join();
                break;
            case MotionEvent.ACTION_UP:
                displayState = ResultState.Correct;
                if (!selectedCells.isEmpty() && patternListener != null) {
                    StringBuilder pattern = new StringBuilder();
                    for (int cell : selectedCells) {
                        pattern.append(cell + 1);
                    }
                    patternListener.onPatternDetected(pattern.toString());
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** Joins the dot under the finger, if it is near one that is not joined yet. */
    private void join() {
        int col = (int) (touchX * 3 / getWidth());
        int row = (int) (touchY * 3 / getHeight());
        if (col < 0 || col > 2 || row < 0 || row > 2 || selectedGrid[row][col]) {
            return;
        }
        int cell = row * 3 + col;
        if (Math.hypot(touchX - centerX(cell), touchY - centerY(cell)) > Math.min(getWidth(), getHeight()) / 8f) {
            return;
        }
        selectedGrid[row][col] = true;
        selectedCells.add(cell);
        post(new PatternLockRunnable(this, dots[cell]));
        if (selectedCells.size() > 1) {
            int from = selectedCells.get(selectedCells.size() - 2);
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(100L);
            animator.addUpdateListener(new PatternLockAnimator(this, line, centerX(from), centerX(cell), centerY(from), centerY(cell)));
            animator.start();
        }
    }

    /** Animates a dot's size from one value to another, then runs endAction if there is one. */
    public void animateProgress(float from, float to, long duration, Interpolator interpolator,
            ProgressAnimationState state, Runnable endAction) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new PatternLockProgressListener(this, state));
        if (endAction != null) {
            animator.addListener(new EndActionListener(endAction));
        }
        state.animator = animator;
        animator.start();
    }
}
