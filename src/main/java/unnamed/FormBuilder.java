/*
 * Helpers for an options form. An instance holds the form's save and cancel commands and the
 * screen to return to. The static methods build choice groups from string-table keys, preset from
 * Settings, and write Settings out.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;

public final class FormBuilder {
    public Screen parent;
    public Command saveCommand = new Command(StringTable.get("20"), Command.OK, 1);
    public Command cancelCommand = new Command(StringTable.get("_0"), Command.BACK, 2);

    public void close() {
        // parent must be set before close is called.
        parent.show();
    }

    /** One option for each key in "k1|k2|...", the one at Settings.values[index] selected. */
    public static ChoiceGroup createGroup(String labelKey, String keys, int index) {
        ChoiceGroup group = new ChoiceGroup(StringTable.get(labelKey), Choice.EXCLUSIVE);
        int start = 0;
        // The <= bound also appends the part after the last bar. For "a|b", start goes 0, 2, then
        // 4, which stops the loop, giving "a" and "b".
        while (start <= keys.length()) {
            int end = keys.indexOf('|', start);
            if (end < 0) {
                end = keys.length();
            }
            group.append(StringTable.get(keys.substring(start, end)), null);
            start = end + 1;
        }
        // Settings.values[index] must be a valid option index, or ChoiceGroup throws
        // IndexOutOfBoundsException.
        group.setSelectedIndex(Settings.values[index], true);
        return group;
    }

    public static void addOption(ChoiceGroup group, String key, int flag) {
        // append returns the new option's index, which is then selected or not according to the
        // flag.
        group.setSelectedIndex(group.append(StringTable.get(key), null), Settings.flags[flag]);
    }

    public static void reset() {
        Settings.save();
    }
}
