/*
 * Holds calculation options behind a private constructor, with setters that return the same object
 * so calls can chain; MathEngine reads only the mode, wrapping input in N(...) when it is 0.
 */
package app.galronia.acecalculator.cameracal.equation;

import android.content.Context;

public class CalcSettings implements Cloneable {

    private int step = 1;
    private int mode = 0; //0 - результат вычисляется численно через N(...)
    private int digits = 10;
    private int[] history = new int[0];

    private CalcSettings() {
    }

    /**
     * The default sets mode 1, so MathEngine evaluates without the N(...) wrapper and keeps exact
     * results rather than forcing numeric ones.
     */
    public static CalcSettings createDefault(Context context) {
        CalcSettings calcSettings = CalcSettings.create();
        calcSettings.setMode(1);
        calcSettings.setDigits(10);
        return calcSettings;
    }

    public static CalcSettings create() {
        return new CalcSettings();
    }

    public int getMode() {
        return this.mode;

    }

    public CalcSettings setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public CalcSettings setDigits(int digits) {
        this.digits = digits;
        return this;
    }
}
