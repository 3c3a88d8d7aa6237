package app.model;

/**
 * Posted when the download records change.
 */
public class DownloadChangedEvent {
}
