/*
 * Mutable pair of an int index and a String label; they start as 0 and null until their setters
 * are called.
 */
package app.model;

public class ItemInfo {
    private int index;
    private String label;

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
