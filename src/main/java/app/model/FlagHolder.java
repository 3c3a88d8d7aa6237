/*
 * Carries one boolean, set in the constructor and read back through getFlag.
 */
package app.model;

public class FlagHolder {
    boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
