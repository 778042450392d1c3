/*
 * Generic single-method contract converting an INPUT value to a RETURN value.
 */
package app.galronia.acecalculator.cameracal.equation;

public interface Transformer<RETURN, INPUT> {
    RETURN transform(INPUT data);
}
