/*
 * Unchecked exception for an unreadable expression; the message gives index and expression, e.g.
 * "Invalid expression at 3: 2+*x".
 */
package app.galronia.acecalculator.cameracal.equation;

/**
 * Thrown when an expression cannot be read; index is the position of the fault.
 */
public class EquationException extends RuntimeException {
    private final String expression;
    private final int index;

    public EquationException(String expression, int index) {
        super("Invalid expression at " + index + ": " + expression);
        this.expression = expression;
        this.index = index;
    }
}
