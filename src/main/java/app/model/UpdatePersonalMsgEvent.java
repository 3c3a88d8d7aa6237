package app.model;

/**
 * Asks the account screen to reload the personal information.
 */
public class UpdatePersonalMsgEvent {
}
