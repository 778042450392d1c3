/*
 * A lazily created singleton that plays the system key-click effect through the AudioManager of
 * the application context.
 */
package app.galronia.acecalculator.ads;

import android.content.Context;
import android.media.AudioManager;

import app.galronia.acecalculator.AppApplication;

/**
 * Plays the calculator's key click.
 */
public class CalculatorActionHandler {
    private static CalculatorActionHandler instance;

    public static synchronized CalculatorActionHandler getInstance() {
        if (instance == null) {
            instance = new CalculatorActionHandler();
        }
        return instance;
    }

    public void playKeySound() {
        // Looks up the service on each click, so nothing is held between calls.
        AudioManager audioManager = (AudioManager) AppApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }
}
