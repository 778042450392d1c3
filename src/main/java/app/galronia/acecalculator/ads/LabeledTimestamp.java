/*
 * Mutable pair of a text label and a long timestamp set through setters; the fields are
 * package-private, so same-package code can read them directly.
 */
package app.galronia.acecalculator.ads;

//////////////////////////////////
// Labeled timestamp //////////////////
///////////////////////////////////////////////

public class LabeledTimestamp {
    String label;
    long timestamp;
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label=label;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp=timestamp;
    }
}
