/*
 * Holds an option's title and whether it is selected, and neither value can change after the
 * object is constructed.
 */
package app.galronia.acecalculator.feedback;

public class FeedbackOption {

    private String title;
    private boolean selected;

    public FeedbackOption(String title, boolean selected) {
        this.title = title;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }
}
