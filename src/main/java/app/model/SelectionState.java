/*
 * Pairs a list position with whether it is selected; both values are fixed by the constructor,
 * since there are no setters.
 */
package app.model;

public class SelectionState {
    private int position;
    private boolean selected;

    public SelectionState(int position, boolean selected) {
        this.position = position;
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public boolean isSelected() {
        return selected;
    }
}
