/*
 * Wraps one shared Symja evaluator, preloaded with a few custom functions, as a process-wide
 * singleton. evaluateToLatex cleans TeX input, substitutes the previous answer, rejects unmatched
 * closing parentheses, evaluates according to the settings mode and renders TeX. findRoots runs a
 * solve command and converts each root into TeX through the same path. Definitions and variables
 * such as ans live in the single evaluator, so they persist across every call.
 */
package app.galronia.acecalculator.cameracal.equation;

import android.content.Context;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Stack;

import org.matheclipse.core.eval.ExprEvaluator;
import org.matheclipse.core.eval.TeXUtilities;
import org.matheclipse.core.interfaces.IExpr;

// мат движок
public class MathEngine {
    private static final MathEngine instance;

    static {
        // Eager creation runs the constructor's definitions once, when the class loads.
        instance = new MathEngine();
    }

    private final ExprEvaluator evaluator = new ExprEvaluator();//мат пакет
    private final TeXUtilities texUtilities = new TeXUtilities(this.evaluator.getEvalEngine(), true);//преобразование в TeX

    private MathEngine() {
        // Arguments are rounded up before the factorials, e.g. Comb(4.2,2) gives 5!/(2!*3!) =
        // 120/12 = 10.
        this.evaluator.eval("Comb(n_, k_):=(factorial(Ceiling(n))/(factorial(Ceiling(k))*factorial(Ceiling(n-k))))");
        this.evaluator.eval("Perm(n_, k_):=(factorial(Ceiling(n)) / (factorial(Ceiling(n - k))))");
        this.evaluator.eval("cbrt(x_):= x^(1/3)");
        this.evaluator.eval("Ceil(x_):=Ceiling(x)");
    }

    public static MathEngine getInstance() {
        return instance;
    }

    public IExpr evaluate(String expression, CalcSettings settings) {
        // Mode 0 forces a numeric approximation by wrapping the whole expression in N(...).
        if (settings.getMode() == 0)
            return evaluate("N(" + expression + ")");
        else return evaluate(expression);
    }

    public IExpr evaluate(String expression) {
        return this.evaluator.evaluate(expression);
    }

    private String replaceAns(String expression) {
        if (expression.contains("ans"))
            try {
                // Each "ans" substring becomes the stored value in parentheses so precedence
                // holds: with ans = 2+3, "ans*2" becomes "(2+3)*2". A value printing as "null", or
                // a failed lookup, falls back to (0).
                expression = this.evaluator.getVariable("ans").toString().equals("null")
                        ? expression.replace("ans", "(0)")
                        : expression.replace("ans", "(" + this.evaluator.getVariable("ans") + ")");
            } catch (Exception e) {
                expression = expression.replace("ans", "(0)");
            }
        return expression;
    }

    public TeXUtilities getTexUtilities() {
        return this.texUtilities;
    }

    public String evaluateToLatex(String expression, CalcSettings settings) {
        // Empty input is returned unchanged; otherwise cleaning, substitution and the parenthesis
        // check all run before evaluation.
        if (!expression.isEmpty()) {
            String replacedAns = replaceAns(ExpressionCleaner.cleanTex(expression));
            checkParentheses(replacedAns);
            return toTeX(evaluate(replacedAns, settings));///красивый вывод полученного результата
        }
        return expression;
    }

    public String toTeX(IExpr expr) {
        StringWriter sb = new StringWriter();
        getInstance().getTexUtilities().toTeX(expr, sb);
        // The $$ delimiters mark the result as display-mode TeX.
        return "$$" + sb + "$$";
    }

    /**
     * Throws with the index of the first ')' that has no open partner; leftover '(' characters at
     * the end raise nothing.
     */
    private void checkParentheses(String expression) throws EquationException {///для проверки скобок
        Stack<Character> stack = new Stack<>();
        for (int i = 0; i < expression.length(); i++) {
            if (expression.charAt(i) == '(')
                stack.push(expression.charAt(i));
            else if (expression.charAt(i) == ')')
                if (stack.isEmpty()) {
                    throw new EquationException(expression, i);
                } else if (stack.pop().charValue() != '(') {
                    throw new EquationException(expression, i);
                }
        }
    }

    public String findRoots(String equation, CalcSettings calcSettings, Context context) {
        String command = equation;
        int startPos = 1;
        if (calcSettings.getMode() == 0)
            command = "N(" + command + ")";
        String solution = evaluator.evaluate(command).toString();
        // A result still containing "solve" means the solver returned the command unevaluated, so
        // a marker string is returned instead of TeX.
        if (solution.toLowerCase().contains("solve")) {
            equation = "not_find_root";
        } else if (solution.contains("{}")) {
            equation = "not_root";
        } else {
            StringBuilder builder = new StringBuilder();
            StringBuilder fullTex = new StringBuilder();
            // Strips whitespace and turns rules into equations, e.g. "{{x->1}, {x->2}}" becomes
            // "{{x==1},{x==2}}".
            solution = solution.replaceAll("\\s+", "").replaceAll("->", "==");
            ArrayList<String> roots = new ArrayList<>();
            // вырезаем каждое решение из вида {{x==1},{x==2}}
            for (int i = 1; i < solution.length() - 1; i++) {
                if (solution.charAt(i) == '}') {
                    startPos++;
                    builder.append(solution.substring(startPos, i));
                    i += 2;
                    startPos = i;
                    roots.add(builder.toString());
                    builder = new StringBuilder();
                }
            }
            for (int j = 0; j < roots.size(); j++)
                fullTex.append(evaluateToLatex(roots.get(j), calcSettings));
            equation = fullTex.toString();
        }
        return equation;
    }
}
