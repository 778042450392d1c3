/*
 * Runs one solve per call: solve queues the transform on the app's worker thread and posts its
 * list or its exception back to the UI thread, where exactly one listener method runs.
 */
package app.galronia.acecalculator.cameracal.equation;

import app.galronia.acecalculator.AppApplication;

import java.util.ArrayList;

/**
 * Runs a solve off the main thread and answers its listener on the main thread. An exception
 * from the transform reaches onError unchanged.
 */
public class RootSolver {
    public interface SolveListener {
        void onSolved(ArrayList<String> result);

        void onError(Exception exception);
    }

    /**
     * Receives every answer of this solver on the UI thread.
     */
    private final SolveListener listener;

    public RootSolver(CalcSettings settings, SolveListener listener) {
        this.listener = listener;
    }

    public void solve(final Transformer<ArrayList<String>, String> transformer, final String expression) {
        AppApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the worker thread; only the outcome crosses back, inside a runnable
                    // posted with postToUi.
                    final ArrayList<String> result = transformer.transform(expression);
                    AppApplication.postToUi(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSolved(result);
                        }
                    });
                } catch (final Exception e) {
                    AppApplication.postToUi(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        });
    }
}
