/*
 * Declares an empty class with no fields or methods.
 */
package app.galronia.acecalculator.ads;

public class AdPlaceholder {}
