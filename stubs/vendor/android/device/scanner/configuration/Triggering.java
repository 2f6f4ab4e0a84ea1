// Stand-in for android.device.scanner.configuration.Triggering of the Urovo platform SDK: trigger
// modes of the scan engine.
package android.device.scanner.configuration;

public enum Triggering {
    HOST(0),
    CONTINUOUS(1);

    private final int value;

    Triggering(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    /**
     * @return the mode with this value, null for an unknown value
     */
    public static Triggering fromInt(int value) {
        for (Triggering t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return null;
    }
}
