/*
 * Works in two passes: convertFractions first turns each \frac into divided brackets while the
 * braces still mark its parts, then the replacement table runs in order over the result.
 */
package app.galronia.acecalculator.cameracal.equation;

/**
 * Turns what is left of LaTeX and of the display symbols in an expression into Symja input: for
 * example "x^{2}\cdot\sqrt{4}" becomes "x^(2)*sqrt(4)" and "6÷2−1" becomes "6/2-1".
 */
public class ExpressionCleaner {
    /**
     * Order matters: the named commands and spacing commands go before the lone backslash is
     * removed, and "√" becomes "sqrt" before its braces become brackets.
     */
    private static final String[][] REPLACEMENTS = {
            {"\\left", ""}, {"\\right", ""}, {"\\,", ""}, {"\\;", ""}, {"\\!", ""},
            {"\\cdot", "*"}, {"\\times", "*"}, {"\\div", "/"}, {"\\pi", "pi"},
            {"×", "*"}, {"÷", "/"}, {"−", "-"}, {"π", "pi"}, {"√", "sqrt"}, {"∛", "cbrt"},
            {"{", "("}, {"}", ")"}, {"[", "("}, {"]", ")"}, {"\\", ""}, {" ", ""},
    };

    public static String clean(String expression) {
        String result = convertFractions(expression);
        for (String[] replacement : REPLACEMENTS) {
            result = result.replace(replacement[0], replacement[1]);
        }
        return result;
    }

    /**
     * Cleans an expression that may still carry the "$$" delimiters of a TeX result.
     */
    public static String cleanTex(String expression) {
        // Every '$' is removed, not only paired delimiters.
        return clean(expression.replace("$", ""));
    }

    /**
     * Rewrites every \frac{a}{b} into (a)/(b).
     */
    private static String convertFractions(String input) {
        int start;
        // Rescans from the start after each rewrite, so nested fractions are converted outer
        // first, then inner.
        while ((start = input.indexOf("\\frac{")) != -1) {
            // start + 5 is the '{' right after the five characters of "\frac".
            int middle = closingBrace(input, start + 5);
            // A malformed fraction stops the loop; it would otherwise find the same "\frac{"
            // forever, and it and any later fractions are left as they are.
            if (middle < 0 || middle + 1 >= input.length() || input.charAt(middle + 1) != '{') {
                break;
            }
            int end = closingBrace(input, middle + 1);
            if (end < 0) {
                break;
            }
            // Example: "\frac{1}{x+1}" has its braces at 5, 7, 8 and 12, giving "(" + "1" + ")/("
            // + "x+1" + ")" = "(1)/(x+1)".
            input = input.substring(0, start) + "(" + input.substring(start + 6, middle) + ")/("
                    + input.substring(middle + 2, end) + ")" + input.substring(end + 1);
        }
        return input;
    }

    /**
     * The index of the '}' that closes the '{' at open, or -1.
     */
    private static int closingBrace(String input, int open) {
        // open must point at a '{', which lifts the depth to 1 on the first step.
        int depth = 0;
        for (int i = open; i < input.length(); i++) {
            if (input.charAt(i) == '{') {
                depth++;
            } else if (input.charAt(i) == '}' && --depth == 0) {
                // Inner brace pairs raise and lower the depth, so only the matching brace brings
                // it back to zero.
                return i;
            }
        }
        return -1;
    }
}
