package app.model;

/**
 * Posted when an uploaded evidence file has been verified.
 */
public class UploadCompleteEvent {
}
