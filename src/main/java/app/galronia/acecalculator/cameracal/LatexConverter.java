package app.galronia.acecalculator.cameracal;

import app.galronia.acecalculator.cameracal.equation.EquationException;

import java.util.Stack;

public final class LatexConverter {
    public static String defaultLabel = "tom";

    /**
     * Counts each '{' from index on and returns the position of the '}' that closes the first '{',
     * past any nested pair. It throws if a '}' comes before any '{', and returns 0 when no '}'
     * closes it. For "\frac{1}{2}" it returns 7 from index 5, and 10 from index 8.
     */
    public static int findClosingBrace(String content, int index) throws EquationException {
        Stack<Character> braceStack = new Stack<Character>();
        for (int i = index; i < content.length(); ++i) {
            if (content.charAt(i) == '{') {
                braceStack.push(content.charAt(i));
                continue;
            }
            if (content.charAt(i) != '}') continue;
            if (braceStack.isEmpty()) {
                throw new EquationException(content, i);
            }
            Character cb = braceStack.pop();
            if (cb.charValue() != '{') {
                throw new EquationException(content, i);
            }
            if (braceStack.isEmpty()) return i;
        }
        return 0;
    }

    public static String toExpression(String latex) {
        // Spaces go first, so every later pattern matches without allowing for spacing.
        String input = latex.replace(" ", "");
        input = input.replace("\\div", "/");
        input = input.replace("\\times", "*");
        input = input.replace("\\cdot", "*");
        // Fractions are rewritten while the braces are still present, because findClosingBrace
        // needs them. Escaped braces are stripped only after this.
        input = LatexConverter.convertFractions(input);
        input = input.replace("\\pi", "pi");
        // A LaTeX row break between array rows becomes a comma, so a two-line system ends up as
        // "eq1,eq2". This comes before "\{" is removed, which would cut "}\\{" apart.
        input = input.replace("}\\\\{", ",");
        input = input.replace("\\{", "");
        input = input.replace("\\}", "");
        input = input.replace("\\left.\\begin{array}{1}{", "");
        input = input.replace("\\left.\\begin{array}{1}{", "");
        input = input.replace("\\left.\\begin{array}{c}{", "");
        input = input.replace("}\\end{array}\\right.", "");
        // Keeps only the text from the first "}{" onward.
        if (input.indexOf("}{") != -1) {
            input = input.substring(input.indexOf("}{"), input.length());
        }
        if (input.indexOf("}{") != -1) {
            input = input.substring(input.indexOf("}{"), input.length());
        }
        if (input.indexOf("}{") != -1) {
            input = input.substring(input.indexOf("}{"), input.length());
        }
        input = input.replace("}{l}{", "");
        try {
            // Both variables are upper-cased here because the multiplication checks below search
            // for "X" and "Y".
            input = input.replace("y", "Y");
            input = input.replace("x", "X");
            String[] splits = input.split(",");
            // A "*" is only inserted when there are exactly two comma-separated parts. A single
            // equation, or more than two parts, passes through unchanged.
            if (splits.length == 2) {
                String part;
                part = splits[0];
                // A part with no X, or with X first, is left as it is.
                if (part.indexOf("X") > 0) {
                    // Only the one character before the first X is checked. If it is a digit,
                    // every X after a digit gets a "*", so "2X+3X=3" becomes "2*X+3*X=3".
                    part = part.substring(part.indexOf("X") - 1, part.indexOf("X"));
                    try {
                        Integer.parseInt(part);
                        splits[0] = splits[0].replaceAll("(\\d)X", "$1*X");
                    }
                    catch (Exception e) {
                    }
                }
                part = splits[0];
                if (part.indexOf("Y") > 0) {
                    part = part.substring(part.indexOf("Y") - 1, part.indexOf("Y"));
                    try {
                        Integer.parseInt(part);
                        splits[0] = splits[0].replaceAll("(\\d)Y", "$1*Y");
                    }
                    catch (Exception e) {
                    }
                }
                if ((part = splits[1]).indexOf("X") > 0) {
                    part = part.substring(part.indexOf("X") - 1, part.indexOf("X"));
                    try {
                        Integer.parseInt(part);
                        splits[1] = splits[1].replaceAll("(\\d)X", "$1*X");
                    }
                    catch (Exception e) {
                    }
                }
                if ((part = splits[1]).indexOf("Y") > 0) {
                    part = part.substring(part.indexOf("Y") - 1, part.indexOf("Y"));
                    try {
                        Integer.parseInt(part);
                        splits[1] = splits[1].replaceAll("(\\d)Y", "$1*Y");
                    }
                    catch (Exception e) {
                    }
                }
                input = splits[0] + "," + splits[1];
            }
        }
        catch (Exception e) {
        }
        return input;
    }

    // Rewrites each \frac{a}{b} into (a)/(b)
    private static String convertFractions(String input) {
        try {
            while (input.contains("\\frac")) {
                int fracIndex = input.indexOf("\\frac");
                int beginIndex = LatexConverter.findClosingBrace(input, fracIndex + 5);
                int endIndex = LatexConverter.findClosingBrace(input, beginIndex + 1);
                String numerator = input.substring(fracIndex + 5 + 1, beginIndex);
                String denominator = input.substring(beginIndex + 1 + 1, endIndex);
                String fraction = "(" + numerator + ")/(" + denominator + ")";
                input = input.substring(0, fracIndex) + fraction + input.substring(endIndex + 1);
            }
        }
        catch (Exception e) {
        }
        return input;
    }
}
