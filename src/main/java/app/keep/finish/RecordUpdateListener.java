/*
 * Callback interface reporting an update at a given list position.
 */
package app.keep.finish;

public interface RecordUpdateListener {
    public void update(int position);
}
