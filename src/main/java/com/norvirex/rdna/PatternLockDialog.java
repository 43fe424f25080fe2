/*
 * Full-screen dialog that collects a drawn pattern and reports it, or a user cancel, to the SDK
 * through WrapperImpl. opMode, attemptsLeft and username must be set before onCreate runs, because
 * onCreate reads them to choose the prompt and attempts texts. pendingRequest must be a
 * BiometricResultCallback, because submitPattern and cancelPattern cast it. onCreate attaches a
 * ScanHolder to the pattern view and a DialogClickListener to the close button. newPattern and
 * currentPattern record progress through the set and update flows.
 */
package com.norvirex.rdna;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import app.security.DialogClickListener;
import app.security.LogLevel;
import app.security.ResultState;
import app.security.ScanHolder;
import app.security.ThreatSignal;

public abstract class PatternLockDialog extends Dialog {

    public Context context;

    /**
     * Compared with RDNAChallengeOpMode int values. It decides the texts and flow steps, but the
     * mode passed to the SDK comes from the callback's promptConfig.
     */
    public int opMode = 0;
    /**
     * Shown only in verify mode, or in step-up mode when it is above 0.
     */
    public int attemptsLeft = 0;
    public String username = "";
    /**
     * newPattern holds the first drawing awaiting confirmation. currentPattern holds the old
     * pattern in update mode. Both null means no step has been taken yet.
     */
    public String newPattern = null;
    public String currentPattern = null;
    /**
     * Its totp flag and promptConfig.opMode choose which WrapperImpl call receives the result.
     */
    public ThreatSignal pendingRequest;

    public RDNAPatternLockView patternView;
    public TextView promptText;
    public TextView usernameText;
    public TextView attemptsText;
    public ImageView closeButton;

    public PatternLockDialog(Context context) {
        super(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pattern);

        // Stretches the dialog window to the full screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        patternView = findViewById(R.id.pattern);
        promptText = findViewById(R.id.txt_pattern);
        usernameText = findViewById(R.id.txt_username_value);
        TextView appNameText = findViewById(R.id.txt_app_name);
        attemptsText = findViewById(R.id.txt_attempts_left);
        closeButton = findViewById(R.id.btn_close);

        // Configure based on operation mode
        if (opMode == RDNA.RDNAChallengeOpMode.RDNA_OP_AUTHORIZE_NOTIFICATION.intValue) {
            attemptsText.setVisibility(View.INVISIBLE);
            promptText.setText("Provide Pattern");
        } else if (opMode == RDNA.RDNAChallengeOpMode.RDNA_CHALLENGE_OP_VERIFY.intValue) {
            attemptsText.setVisibility(View.VISIBLE);
            attemptsText.setText("Attempts left: " + String.valueOf(attemptsLeft));
            promptText.setText("Provide Pattern");
        } else if (opMode == RDNA.RDNAChallengeOpMode.RDNA_CHALLENGE_OP_SET.intValue) {
            attemptsText.setVisibility(View.INVISIBLE);
            promptText.setText("Set Pattern");
        } else if (opMode == RDNA.RDNAChallengeOpMode.RDNA_OP_UPDATE_CREDENTIALS.intValue) {
            attemptsText.setVisibility(View.INVISIBLE);
            promptText.setText("Provide Current Pattern");
        } else if (opMode == RDNA.RDNAChallengeOpMode.RDNA_IDV_BIO_OPT_IN.intValue ||
                opMode == RDNA.RDNAChallengeOpMode.RDNA_IDV_BIO_OPT_OUT.intValue) {
            attemptsText.setVisibility(View.INVISIBLE);
            promptText.setText("Provide Pattern");
        } else if (opMode == RDNA.RDNAChallengeOpMode.RDNA_OP_STEP_UP_AUTH_AND_SIGN_DATA.intValue) {
            // In step-up mode the attempts line is changed only for a positive count. Otherwise it
            // keeps the visibility the layout gives it.
            if (attemptsLeft > 0) {
                attemptsText.setVisibility(View.VISIBLE);
                attemptsText.setText("Attempts left: " + String.valueOf(attemptsLeft));
            }
            promptText.setText("Provide Pattern");
        }

        // Runs for every mode. An opMode that matches none of the branches above leaves the prompt
        // and attempts views as the layout defines them.
        usernameText.setText(username);

        patternView.patternListener = new ScanHolder(this);

        InstrumentationCallbacks.setOnClickListenerCalled(closeButton, new DialogClickListener(this));

        // With cancel turned off, Android's cancel handling doesn't close the dialog. The back key
        // goes to the overridden onBackPressed instead.
        setCancelable(false);
    }

    /**
     * Back steps back one stage of the flow rather than closing the dialog at once.
     */
    @Override
    public final void onBackPressed() {
        cancelPattern();
    }

    /**
     * Starts a LockResetTimer tied to this dialog. submitPattern calls this after each
     * intermediate step.
     */
    public final void startProgressWorker() {
        LockResetTimer lockResetTimer = new LockResetTimer(this);
        lockResetTimer.start();
    }

    /**
     * Takes a pattern drawn on the grid. Setting a pattern asks for it twice (after the current
     * one when updating); a second drawing that differs is shown as wrong and asked for again.
     * The pattern then goes to the SDK as cancelPattern reports a cancel.
     */
    public final void submitPattern(String pattern) {
        BiometricResultCallback callback = (BiometricResultCallback) this.pendingRequest;
        // The mode taken from the callback is what the SDK receives, while this.opMode decides
        // which step the drawing fills.
        int mode = callback.promptConfig.opMode;
        boolean update = opMode == RDNA.RDNAChallengeOpMode.RDNA_OP_UPDATE_CREDENTIALS.intValue;
        // Update example: the first drawing A is stored as the current pattern and the second
        // drawing B as the new one. A third drawing that equals B sends updatePattern(0, mode, A,
        // B). A third drawing C instead clears newPattern and asks for the new pattern again.
        if (update && currentPattern == null) {
            currentPattern = pattern;
            promptText.setText("Set New Pattern");
        } else if ((update || opMode == RDNA.RDNAChallengeOpMode.RDNA_CHALLENGE_OP_SET.intValue) && newPattern == null) {
            newPattern = pattern;
            promptText.setText("Confirm Pattern");
        } else if (newPattern != null && !newPattern.equals(pattern)) {
            newPattern = null;
            promptText.setText(update ? "Set New Pattern" : "Set Pattern");
            // Setting the Wrong state and then calling invalidate below redraws the grid as an
            // error.
            patternView.displayState = ResultState.Wrong;
        } else {
            // Error code 0 marks success. The totp flag selects the TOTP call, which takes no
            // mode.
            if (update) {
                ((WrapperImpl) RDNABridge.getInstance()).updatePattern(0, mode, currentPattern, pattern);
            } else if (!callback.totp) {
                ((WrapperImpl) RDNABridge.getInstance()).setPatternAuthStatus(0, pattern, mode);
            } else {
                ((WrapperImpl) RDNABridge.getInstance()).setTOTPPatternAuthStatus(0, pattern);
            }
            // Returning here skips the redraw and timer that are used between steps.
            dismiss();
            return;
        }
        patternView.invalidate();
        startProgressWorker();
    }

    /**
     * A pending new pattern is dropped first, then the stored current one. Only when neither is
     * stored is the cancel sent and the dialog dismissed. Example: in update mode with A and B
     * stored, three cancels are needed: clear B, clear A, then report
     * RDNA_ERR_LDA_PATTERN_CANCELLED_BY_USER.
     */
    public final void cancelPattern() {
        if (newPattern != null) {
            newPattern = null;
            if (opMode == RDNA.RDNAChallengeOpMode.RDNA_OP_UPDATE_CREDENTIALS.intValue) {
                promptText.setText("Set New Pattern");
            } else {
                promptText.setText("Set Pattern");
            }
        } else if (currentPattern != null) {
            currentPattern = null;
            promptText.setText("Provide Current Pattern");
        } else {
            BiometricResultCallback callback = (BiometricResultCallback) this.pendingRequest;

            LogLevel level = LogLevel.LOG_I;

            int mode = callback.promptConfig.opMode;

            // The callback's mode, not this.opMode, chooses updatePattern with null patterns over
            // the auth-status calls.
            if (mode == RDNA.RDNAChallengeOpMode.RDNA_OP_UPDATE_CREDENTIALS.intValue) {
                ((WrapperImpl) RDNABridge.getInstance()).updatePattern(RDNA.RDNAErrorID.RDNA_ERR_LDA_PATTERN_CANCELLED_BY_USER.intValue, mode, null, null);
            } else {
                int errorId = RDNA.RDNAErrorID.RDNA_ERR_LDA_PATTERN_CANCELLED_BY_USER.intValue;

                if (!callback.totp) {
                    ((WrapperImpl) RDNABridge.getInstance()).setPatternAuthStatus(errorId, null, mode);
                } else {
                    ((WrapperImpl) RDNABridge.getInstance()).setTOTPPatternAuthStatus(errorId, null);
                }
            }
            dismiss();
        }
    }
}
