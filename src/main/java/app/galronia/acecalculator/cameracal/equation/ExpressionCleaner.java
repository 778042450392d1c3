package app.galronia.acecalculator.cameracal.equation;

public class ExpressionCleaner {
    public static String clean(String expression) {
        return expression;
    }

    public static String cleanTex(String expression) {
        return expression;
    }
}
