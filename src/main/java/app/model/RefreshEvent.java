package app.model;

/**
 * Asks the message center to reload its list.
 */
public class RefreshEvent {
}
