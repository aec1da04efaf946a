/*
 * A form that shows values from Settings when it is built and writes them back on save. The
 * constructor records notify flags 5, 2 and 25 and values[1] as they were, builds choice groups
 * and text fields from Settings, appends them in a fixed order and makes itself the current
 * screen. On save, commandAction copies each control into its Settings slot, switches the task
 * notifier by flag 40, resends the status when connected, and tells MessageSender which of two
 * groups of settings changed. Save and cancel both end in settings.close(), except when resending
 * the status fails fatally.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import jimm.Jimm;

public final class SettingsForm extends Form implements CommandListener {
    private ChoiceGroup notifyGroup;
    private ChoiceGroup displayGroup;
    private ChoiceGroup sizeGroup;

    public FormBuilder settings = new FormBuilder();
    private ChoiceGroup modeGroup;
    private TextField firstModeField;
    private TextField secondModeField;
    private ChoiceGroup flagGroup;
    private TextField widthField;
    private TextField heightField;
    private ChoiceGroup toggleGroup;
    private TextField stringField;
    /**
     * Values as they were when the form opened; on save they are compared with the new ones to
     * decide what applyChanges must redo.
     */
    private boolean initialFlag5;
    private int initialSize;
    private boolean initialFlag2;
    private boolean initialFlag25;

    public SettingsForm(Screen parent) {
        super(StringTable.get("W0"));
        settings.parent = parent;
        addCommand(settings.saveCommand);
        addCommand(settings.cancelCommand);
        setCommandListener(this);

        initialFlag5 = Settings.flags[5];
        initialSize = Settings.values[1];
        initialFlag2 = Settings.flags[2];
        initialFlag25 = Settings.flags[25];

        sizeGroup = FormBuilder.createGroup("46", "66|56", 1);

        notifyGroup = new ChoiceGroup(StringTable.get("g1"), ChoiceGroup.MULTIPLE);
        // Save reads index 0 as flag 5, index 1 as flag 2 and index 2 as flag 25, matching this
        // order.
        FormBuilder.addOption(notifyGroup, "D5", 5);
        FormBuilder.addOption(notifyGroup, "W2", 2);
        FormBuilder.addOption(notifyGroup, "X2", 25);

        displayGroup = new ChoiceGroup(StringTable.get("a1"), ChoiceGroup.MULTIPLE);
        // Indexes 0 to 5 are saved to flags 26, 37, 39, 72, 46 and 73. Flag 46 also sets
        // MessageEditor's command order, but only when that class first loads.
        FormBuilder.addOption(displayGroup, "V4", 26);
        FormBuilder.addOption(displayGroup, "q0", 37);
        FormBuilder.addOption(displayGroup, "i1", 39);
        FormBuilder.addOption(displayGroup, "46", 72);
        FormBuilder.addOption(displayGroup, "u3", 46);
        FormBuilder.addOption(displayGroup, "B1", 73);

        flagGroup = new ChoiceGroup(StringTable.get("H0"), ChoiceGroup.MULTIPLE);
        // A one-item multiple-choice group that acts as a checkbox for flags[22]; toggleGroup does
        // the same for flags[33].
        flagGroup.append(StringTable.get("W7"), null);
        flagGroup.setSelectedIndex(0, Settings.flags[22]);

        // Numeric fields accept up to 4 digits. The two mode fields accept up to 2.
        widthField = new TextField(StringTable.get("I0"), String.valueOf(Settings.values[32]), 4, TextField.NUMERIC);
        heightField = new TextField(StringTable.get("J0"), String.valueOf(Settings.values[33]), 4, TextField.NUMERIC);

        toggleGroup = new ChoiceGroup(StringTable.get("z4"), ChoiceGroup.MULTIPLE);
        toggleGroup.append(StringTable.get("W7"), null);
        toggleGroup.setSelectedIndex(0, Settings.flags[33]);

        // Takes up to 6 characters of any kind, saved unchanged into Settings.strings[26].
        stringField = new TextField(StringTable.get("94"), Settings.strings[26], 6, TextField.ANY);

        modeGroup = new ChoiceGroup(StringTable.get("y0"), ChoiceGroup.MULTIPLE);
        FormBuilder.addOption(modeGroup, "y0", 40);

        firstModeField = new TextField(StringTable.get("z0"), String.valueOf(Settings.values[39]), 2, TextField.NUMERIC);
        secondModeField = new TextField(StringTable.get("a5"), String.valueOf(Settings.values[55]), 2, TextField.NUMERIC);

        append(notifyGroup);
        append(displayGroup);
        append(sizeGroup);
        append(flagGroup);
        append(widthField);
        append(heightField);
        append(toggleGroup);
        append(stringField);
        append(modeGroup);
        append(firstModeField);
        append(secondModeField);
        // The form shows itself on construction, so callers need not call setCurrent.
        Jimm.display.setCurrent(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == settings.saveCommand) {
            // The selected index is stored in values[1] directly, so the position of an option in
            // the size group is the stored value.
            int size = sizeGroup.getSelectedIndex();
            boolean flag25 = notifyGroup.isSelected(2);
            boolean flag2 = notifyGroup.isSelected(1);
            boolean flag5 = notifyGroup.isSelected(0);

            Settings.values[1] = size;
            Settings.flags[2] = flag2;
            Settings.flags[25] = flag25;
            Settings.flags[5] = flag5;

            Settings.flags[26] = displayGroup.isSelected(0);
            Settings.flags[37] = displayGroup.isSelected(1);
            Settings.flags[39] = displayGroup.isSelected(2);
            Settings.flags[72] = displayGroup.isSelected(3);
            Settings.flags[46] = displayGroup.isSelected(4);
            Settings.flags[73] = displayGroup.isSelected(5);

            Settings.flags[22] = flagGroup.isSelected(0);
            Settings.values[32] = number(widthField, Settings.values[32]);
            Settings.values[33] = number(heightField, Settings.values[33]);
            Settings.flags[33] = toggleGroup.isSelected(0);
            Settings.strings[26] = stringField.getString();
            Settings.flags[40] = modeGroup.isSelected(0);
            Settings.values[39] = number(firstModeField, Settings.values[39]);
            Settings.values[55] = number(secondModeField, Settings.values[55]);

            // The notifier follows flag 40 on every save, even when the flag did not change.
            if (Settings.flags[40]) {
                TaskQueue.notifier.enable();
            } else {
                TaskQueue.notifier.disable();
            }

            if (TaskQueue.isConnected()) {
                // Status flags come from longValues[0], and the cast to int keeps only the low 32
                // bits.
                int statusFlags = (int) Settings.longValues[0];
                try {
                    TaskQueue.setStatus(statusFlags);
                } catch (ProtocolException e) {
                    ProtocolException.handle(e);
                    // A fatal error returns before applyChanges, reset and close, so the form
                    // stays open with Settings already updated.
                    if (e.fatal) {
                        return;
                    }
                }
            }
            // The first argument is true when any of flags 5, 2 and 25 differs from its opening
            // value, and the second when the size index changed; toggling only flag 2 gives (true,
            // false).
            MessageSender.applyChanges((flag5 != initialFlag5) || (flag2 != initialFlag2) || (flag25 != initialFlag25), size != initialSize);
            FormBuilder.reset();
        } else if (command != settings.cancelCommand) {
            return;
        }

        settings.close();
    }

    // An emptied number field keeps the old value.
    private static int number(TextField field, int old) {
        // Any text Integer.parseInt rejects, such as "-" alone, also returns old; "0042" gives 42.
        try {
            return Integer.parseInt(field.getString());
        } catch (NumberFormatException e) {
            return old;
        }
    }
}
