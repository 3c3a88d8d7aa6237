package app.model;

/**
 * Asks the cloud evidence list to redraw the rows from one position to another.
 */
public class ListUpdateEvent {
    private int from;
    private int to;

    public ListUpdateEvent(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }
}
