/*
 * Holds one shared int, starting at 0, in an instance that getInstance creates on its first call
 * and returns on every later call.
 */
package app.bridge;

public class ModuleEventHub {

    public int value = 0;

    public static ModuleEventHub instance;

    public static ModuleEventHub getInstance() {
        if (instance == null) {
            instance = new ModuleEventHub();
        }
        return instance;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
