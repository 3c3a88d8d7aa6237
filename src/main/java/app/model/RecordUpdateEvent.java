package app.model;

/**
 * Gives one row of the cloud evidence list a new state.
 */
public class RecordUpdateEvent {
    private int position;
    private int state;

    public RecordUpdateEvent(int position, int state) {
        this.position = position;
        this.state = state;
    }

    public int getPosition() {
        return position;
    }

    public int getState() {
        return state;
    }
}
