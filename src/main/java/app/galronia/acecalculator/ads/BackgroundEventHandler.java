/*
 * Single-method callback that takes one event of the type parameter T.
 */
package app.galronia.acecalculator.ads;

public interface BackgroundEventHandler<T> {
    void onEventBackgroundThread(T event);
}
