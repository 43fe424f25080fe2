/*
 * Base for challenges: keeps the ChallengeData the challenge was made with and extends
 * CleanupReceiverBase.
 */
package com.norvirex.rdna;

public abstract class AbstractChallenge extends CleanupReceiverBase {

    public static final int defaultValue = 0;

    public final ChallengeData params;

    public AbstractChallenge(ChallengeData params) {
        this.params = params;
    }

}
