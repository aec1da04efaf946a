/*
 * Offers a fixed set of smileys as a Commands choice list over a text box, and reads the chosen
 * one back.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

public final class Smileys {
    private static final String[] SMILEYS = {":-)", ";-)", ":-(", ":-D", ":-P", ":-O"};
    private static Command smileyCommand = new Command(StringTable.get("83"), Command.OK, 1);

    public static void show(CommandListener listener, TextBox box) {
        // The text box is the previous screen, so both a choice and Back return to it; on a choice
        // the listener receives smileyCommand.
        new Commands(new List(StringTable.get("83"), List.IMPLICIT, SMILEYS, null), listener, box, smileyCommand);
    }

    public static boolean isSmileyCommand(Command command) {
        return command == smileyCommand;
    }

    public static String selectedText() {
        // Uses the last Commands choice; for example, row 1 gives ";-)".
        return SMILEYS[Commands.selected];
    }
}
