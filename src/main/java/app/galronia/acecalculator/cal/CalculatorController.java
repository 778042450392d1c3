package app.galronia.acecalculator.cal;

public class CalculatorController {
    public interface Listener {
    }

    public boolean radianMode = false;
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void insert(String input) {
        setText(text + input);
    }

    public void deleteLast() {
        if (text.length() > 0) {
            setText(text.substring(0, text.length() - 1));
        }
    }

    public void clear() {
        setText("");
    }

    public void evaluate() {
    }

    public void moveUp() {
    }

    public void moveDown() {
    }

    public void onPrintingKey() {
    }
}
