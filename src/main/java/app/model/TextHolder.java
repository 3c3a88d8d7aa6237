/*
 * Holds one String value through a getter and setter; the three onText callbacks take a string but
 * leave value unchanged.
 */
package app.model;

public class TextHolder {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void onTextChanged(String text) {

    }

    public void onTextCleared(String text) {

    }

    public void onTextSubmitted(String text) {

    }
}
