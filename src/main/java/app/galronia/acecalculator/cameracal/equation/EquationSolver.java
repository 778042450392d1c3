/*
 * Turns a typed or recognised equation into a command string for the math engine. The equation
 * comes either as two pieces or as one string, which parse splits. toSolveCommand then builds one
 * of three commands: a Simplify call, a single-variable Solve, or a two-equation x,y system.
 * toSolveCommand rewrites left, right and variable as it works, so its result depends on the state
 * left by construction.
 */
package app.galronia.acecalculator.cameracal.equation;

public class EquationSolver {

    private String left = "x";
    private String right = "0";
    private boolean simplify = false;
    /**
     * True when left and right came in as separate pieces, from the two-argument constructor or a
     * comma split; toSolveCommand uses it to decide whether they can form a system.
     */
    private boolean paired = false;
    private String variable = "X";
    private String simplified;

    /**
     * Both pieces are cleaned, but variable keeps its default "X" until toSolveCommand inspects
     * them.
     */
    public EquationSolver(String left, String right) {
        this.left = ExpressionCleaner.clean(left);
        this.right = ExpressionCleaner.clean(right);
        this.paired = true;
    }

    /**
     * In simplify mode the raw text is kept as it is, and left and right stay at their defaults;
     * toSolveCommand returns at once with Simplify(...).
     */
    public EquationSolver(String equation, boolean simplify) {
        if (simplify) {
            this.simplify = true;
            this.simplified = equation;
            return;
        }
        parse(equation);
    }

    private void parse(String equation) {
        // Text containing both an x and a y is treated as a possible two-variable system.
        if ((equation.contains("x") || equation.contains("X")) && (equation.contains("y") || equation.contains("Y"))) {
            // A comma separates two equations, e.g. "x+y=3,x-y=1" gives left "x+y=3" and right
            // "x-y=1", uncleaned and still holding their "=" signs for normalize.
            String[] split = equation.split(",");
            if (split.length == 2) {
                this.left = split[0];
                this.right = split[1];
                this.paired = true;
                return;
            } else {
                // Only the first two pieces around "=" or "==" are used, so "a=b=c" keeps a and b.
                // Without a second piece the right side is 0.
                split = equation.split("=+");
                if (split.length >= 2) {
                    this.left = ExpressionCleaner.clean(split[0]);
                    if (this.left.isEmpty()) {
                        this.left = "0";
                    }
                    this.right = ExpressionCleaner.clean(split[1]);
                    if (this.right.isEmpty()) {
                        this.right = "0";
                    }
                } else {
                    this.left = ExpressionCleaner.clean(split[0]);
                    this.right = "0";
                }
            }
        } else {
            // Collapses any run of "=" into one so the split below yields exactly the two sides,
            // e.g. "2x==4" becomes "2x=4".
            while (equation.contains("==")) {
                equation = equation.replace("==", "=");
            }
            // Uppercase X wins only if present, so single-variable text without any x, such as
            // "y+1=0", gets "x" here; toSolveCommand later re-detects y.
            if (equation.contains("X")) {
                this.variable = "X";
            } else {
                this.variable = "x";
            }
            if (equation.contains("=")) {
                String[] split2 = equation.split("=");
                if (split2.length >= 2) {
                    this.left = ExpressionCleaner.clean(split2[0]);
                    if (this.left.isEmpty()) {
                        this.left = "0";
                    }
                    this.right = ExpressionCleaner.clean(split2[1]);
                    if (this.right.isEmpty()) {
                        this.right = "0";
                    }
                } else if (split2.length == 0) {
                    this.left = ExpressionCleaner.clean(equation);
                    this.right = "0";
                } else {
                    this.left = ExpressionCleaner.clean(split2[0]);
                    this.right = "0";
                }
            } else {
                this.left = ExpressionCleaner.clean(equation);
                this.right = "0";
            }
        }
    }

    public String toSolveCommand() {
        if (this.simplify) {
            return "Simplify(" + this.simplified + ")";
        } else if ((!((this.left.contains("x") || this.left.contains("X")) && (this.right.contains("y") || this.right.contains("Y")))
                && !((this.left.contains("y") || this.left.contains("Y")) && (this.right.contains("x") || this.right.contains("X"))))
                || !this.paired) {
            if (this.paired) {
                // Lowercase y is checked last, so it overrides Y; with no y of either case the
                // variable set earlier (default "X") stays.
                this.variable = (this.right.contains("Y") || this.left.contains("Y")) ? "Y" : this.variable;
                this.variable = (this.right.contains("y") || this.left.contains("y")) ? "y" : this.variable;
                String str;
                String[] split;
                if (this.variable.equals("x") || this.variable.equals("X")) {
                    str = this.left;
                    // A piece from the comma split may still hold "=". For example, "x+y=3,5"
                    // reaches here with left "x+y=3"; it re-splits to left "x+y" and right "3", so
                    // the old right "5" is dropped.
                    if (str.contains("=")) {
                        split = str.split("=");
                        if (split.length >= 2) {
                            this.left = ExpressionCleaner.clean(split[0]);
                            if (this.left.isEmpty()) {
                                this.left = "0";
                            }
                            this.right = ExpressionCleaner.clean(split[1]);
                            if (this.right.isEmpty()) {
                                this.right = "0";
                            }
                        } else if (split.length == 0) {
                            this.left = ExpressionCleaner.clean(str);
                            this.right = "0";
                        } else {
                            this.left = ExpressionCleaner.clean(split[0]);
                            this.right = "0";
                        }
                    }
                } else if (this.variable.equals("y") || this.variable.equals("Y")) {
                    str = this.left;
                    if (str.contains("=")) {
                        split = str.split("=");
                        if (split.length >= 2) {
                            this.left = ExpressionCleaner.clean(split[0]);
                            if (this.left.isEmpty()) {
                                this.left = "0";
                            }
                            this.right = ExpressionCleaner.clean(split[1]);
                            if (this.right.isEmpty()) {
                                this.right = "0";
                            }
                        } else if (split.length == 0) {
                            this.left = ExpressionCleaner.clean(str);
                            this.right = "0";
                        } else {
                            this.left = ExpressionCleaner.clean(split[0]);
                            this.right = "0";
                        }
                    }
                }
            } else {
                // For unpaired input x beats y, and lowercase x is checked after X so it wins when
                // both appear; y is only tried when no x is found.
                boolean x = false;
                if (this.right.contains("X") || this.left.contains("X")) {
                    this.variable = "X";
                    x = true;
                }
                if (this.right.contains("x") || this.left.contains("x")) {
                    this.variable = "x";
                    x = true;
                }
                if (!x) {
                    this.variable = (this.right.contains("Y") || this.left.contains("Y")) ? "Y" : this.variable;
                    this.variable = (this.right.contains("y") || this.left.contains("y")) ? "y" : this.variable;
                }
            }
            // Produces e.g. "Solve({y+1 == 0},{y})" for the input "y+1=0".
            return "Solve({" + this.left + " == " + this.right + "},{" + this.variable + "})";
        } else {
            // The unknown list carries its closing "})" so the builder below only prefixes "},{";
            // a lowercase y anywhere selects lowercase names.
            String unknowns = this.right.contains("y") || this.left.contains("y") ? "x,y})" : "X,Y})";
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("Solve({");
            // E.g. "x+y=3,x-y=1" ends as "Solve({x+y==3,x-y==1},{x,y})".
            stringBuilder2.append(normalize(this.left));
            stringBuilder2.append(",");
            stringBuilder2.append(normalize(this.right));
            stringBuilder2.append("},{" + unknowns);
            return stringBuilder2.toString();
        }
    }

    /**
     * Makes each piece an equation using "==": "x+y" becomes "x+y==0", "x+y=3" becomes "x+y==3",
     * and an accidental "===" shrinks to "==".
     */
    private String normalize(String equation) {
        if (!equation.contains("=")) {
            equation = equation + "==0";
        }
        if (!equation.contains("==")) {
            equation = equation.replace("=", "==");
        }
        while (equation.contains("===")) {
            equation = equation.replace("===", "==");
        }
        return equation;
    }

    @Override
    public String toString() {
        // Joins the sides with a single "=", unlike the "==" used in solve commands.
        return this.left + "=" + this.right;
    }
}
