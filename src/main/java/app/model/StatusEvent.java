/*
 * Carries one int status code; DialogHelper posts it with code 2 after a resubmission.
 */
package app.model;

public class StatusEvent  {
    private int code;

    public StatusEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
