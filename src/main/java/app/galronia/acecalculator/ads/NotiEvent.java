/*
 * An immutable bus message carrying one flag, fixed at construction, that says whether
 * notification access is on.
 */
package app.galronia.acecalculator.ads;

/**
 * Posted on AppApplication's event bus when the app's notification access is known.
 */
public class NotiEvent {
    private final boolean enabled;

    public NotiEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
