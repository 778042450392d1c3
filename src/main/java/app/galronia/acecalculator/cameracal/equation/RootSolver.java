package app.galronia.acecalculator.cameracal.equation;

import java.util.ArrayList;

public class RootSolver {
    public interface SolveListener {
        void onSolved(ArrayList<String> result);

        void onError(Exception exception);
    }

    private final CalcSettings settings;
    private final SolveListener listener;

    public RootSolver(CalcSettings settings, SolveListener listener) {
        this.settings = settings;
        this.listener = listener;
    }

    public void solve(Transformer<ArrayList<String>, String> transformer, String expression) {
        listener.onSolved(transformer.transform(expression));
    }
}
