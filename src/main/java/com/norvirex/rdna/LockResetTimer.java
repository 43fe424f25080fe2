/*
 * Clears a PatternLockDialog's pattern one second after the timer is started: ticks every 500 ms
 * do nothing, and onFinish empties the selected cells, resets the 3-by-3 selectedGrid flags, sets
 * the display to Correct and requests a redraw.
 */
package com.norvirex.rdna;

import android.os.CountDownTimer;

import app.security.ResultState;

public final class LockResetTimer extends CountDownTimer {

    public final PatternLockDialog owner;

    public LockResetTimer(PatternLockDialog owner) {
        super(1000, 500);
        this.owner = owner;
    }

    @Override
    public final void onTick(long l) {

    }

    @Override
    public final void onFinish() {
        owner.patternView.selectedCells.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                owner.patternView.selectedGrid[i][j] = false;
            }
        }
        owner.patternView.displayState = ResultState.Correct;
        owner.patternView.invalidate();
    }
}
