/*
 * Receives a two-button dialog's result: cancel, or OK with whether personalized was chosen.
 */
package com.raltalix.meditation.sounds;

public interface TwoButtonDialogListener {
    void onCancel();
    void onOk(boolean isPersonalized);
}
