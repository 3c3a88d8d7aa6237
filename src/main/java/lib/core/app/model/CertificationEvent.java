package lib.core.app.model;

/** Posted when the real-name statement (photo and signature) has been handed in. */
public class CertificationEvent {
}
