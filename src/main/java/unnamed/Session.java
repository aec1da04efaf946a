package unnamed;

/**
 * One contact. Text 0 is its id and text 1 its name; flag 8 is set while it awaits authorization.
 */
public final class Session {
    /** The session whose message editor is on screen, or null. */
    static Session active;

    /**
     * Position in Jimm.sessions, set when the contact is added.
     */
    public int index;
    public int count;
    /**
     * Empty rather than null, so packets built from a new session can still be written.
     */
    private String[] texts = {"", ""};
    /**
     * Flags 0..8 and numbers 0..70 only; any other index throws ArrayIndexOutOfBoundsException.
     */
    private boolean[] flags = new boolean[9];
    private int[] numbers = new int[71];

    public String getText(int i) {
        return texts[i];
    }

    public void setText(int i, String text) {
        texts[i] = text;
    }

    public boolean isFlag(int i) {
        return flags[i];
    }

    public void setFlag(int i, boolean value) {
        flags[i] = value;
    }

    public int getNumber(int i) {
        return numbers[i];
    }

    public void setNumber(int i, int value) {
        numbers[i] = value;
    }

    /**
     * Clearing acts only when this session is the active one, so another session's editor keeps
     * its active state.
     */
    public void setActive(boolean value) {
        if (value) {
            active = this;
        } else if (active == this) {
            active = null;
        }
    }
}
