/*
 * Wraps one value of any type; BottomListDialog posts it carrying the chosen user.
 */
package app.model;

public class DataEvent<T> {
    T data;

    public DataEvent(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
