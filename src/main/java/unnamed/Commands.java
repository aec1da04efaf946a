/*
 * Shows a choice list over the current screen and reports the choice back. The constructor adds
 * Back, makes itself the listener and shows the list. On any command other than Back it stores the
 * chosen index and passes its result command to the caller's listener, along with the previous
 * screen. Because selected and dialogId are static, only one dialog is tracked at a time.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import jimm.Jimm;

/**
 * A choice list shown over a screen. Choosing hands the listener the list's result command; Back
 * returns to the screen.
 */
public final class Commands implements CommandListener {
    public static int dialogStyle = List.IMPLICIT;
    /**
     * Package-visible so Smileys can read the last choice; Back leaves it at its old value.
     */
    static int selected;
    private static int dialogId;
    /**
     * Both commands are static, so every dialog shares them; match can only tell dialogs apart by
     * dialogId.
     */
    private static Command backCommand = new Command(StringTable.get("_0"), Command.BACK, 1);
    private static Command chosenCommand = new Command(StringTable.get("20"), Command.OK, 1);

    private CommandListener listener;
    private Displayable previous;
    private Command result;

    Commands(List list, CommandListener listener, Displayable previous, Command result) {
        this.listener = listener;
        this.previous = previous;
        this.result = result;
        list.addCommand(backCommand);
        list.setCommandListener(this);
        Jimm.display.setCurrent(list);
    }

    public void commandAction(Command command, Displayable displayable) {
        // The previous screen comes back first, so the listener is free to show another screen
        // over it.
        Jimm.display.setCurrent(previous);
        if (command != backCommand) {
            selected = ((List) displayable).getSelectedIndex();
            // The listener gets the result command, not the list's own, and the previous screen as
            // the source.
            listener.commandAction(result, previous);
        }
    }

    /** Options are the key's strings 1 to 3. */
    public static void open(String key, int style, CommandListener listener, int id, boolean unused) {
        List list = new List(StringTable.get(key), style);
        for (int n = 1; n <= 3; n++) {
            list.append(StringTable.get(key, n), null);
        }
        // Lets match tell this dialog's choice from another's; a later open overwrites it.
        dialogId = id;
        new Commands(list, listener, Jimm.display.getCurrent(), chosenCommand);
    }

    /** 1 when the command is the choice of dialog id. */
    public static int match(Command command, int id) {
        // For example, after open(..., 2, ...) and a choice, match(chosenCommand, 2) gives 1,
        // while id 3 or any other command gives 0.
        return (command == chosenCommand) && (id == dialogId) ? 1 : 0;
    }

    public static int selectedOption() {
        return selected;
    }
}
