/*
 * Holds two public, reassignable Integer id arrays; ConfigManager takes defaultIds.
 */
package app.galronia.acecalculator.config;

public class Defaults {

    public static Integer[] defaultIds = {
            1, 2, 3, 4, 5, 6
    };

    public static Integer[] altIds = {
            1, 2, 3, 5, 11, 12
    };
}
