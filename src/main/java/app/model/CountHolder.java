/*
 * Carries one int count, fixed at construction and read back through getCount.
 */
package app.model;

public class CountHolder {
    int count;

    public CountHolder(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
