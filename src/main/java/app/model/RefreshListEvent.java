package app.model;

/**
 * Asks the cloud evidence lists to reload from the first page.
 */
public class RefreshListEvent {
}
