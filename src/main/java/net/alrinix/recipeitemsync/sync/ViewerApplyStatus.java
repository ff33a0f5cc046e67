/*
 * Lists the stages a viewer apply can report and sorts them into waiting, failed and acceptable
 * end states. APPLYING counts as waiting, and it is not a terminal state.
 */
package net.alrinix.recipeitemsync.sync;

public enum ViewerApplyStatus {
    WAITING_FOR_RUNTIME,
    WAITING_FOR_RELOAD,
    APPLYING,
    APPLIED,
    NOT_INSTALLED,
    FAILED_RETRYABLE,
    FAILED_FINAL;

    public boolean isWaiting() {
        return this == WAITING_FOR_RUNTIME || this == WAITING_FOR_RELOAD || this == APPLYING;
    }

    public boolean isFailure() {
        return this == FAILED_RETRYABLE || this == FAILED_FINAL;
    }

    public boolean isAcceptableTerminal() {
        return this == APPLIED || this == NOT_INSTALLED;
    }
}
