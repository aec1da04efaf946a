package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static unnamed.JimmTest.*;

import java.util.Vector;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import jimm.Jimm;

public class MessageEditorTest {
    private TextBox box;

    @Before
    public void openEditor() throws Exception {
        start();
        box = (TextBox) shows(open(ann, "writeCommand"));
    }

    private void press(String command) throws Exception {
        JimmTest.press(command(MessageEditor.class, command), box);
    }

    private static int history() throws Exception {
        return RecordStore.openRecordStore("h1", true).getNumRecords();
    }

    private static String logged() {
        return (String) ((Object[]) ((Vector) MessageLog.entries.get("1")).lastElement())[0];
    }

    private void choose(int index) throws Exception {
        List list = (List) after(box);
        list.setSelectedIndex(index, true);
        JimmTest.press(List.SELECT_COMMAND, list);
    }

    @Test
    public void sendsTheTextWithASmileyAtTheCaret() throws Exception {
        box.setString("hello");
        field(TextField.class, "caret").setInt(field(TextBox.class, "tf").get(box), 3);
        int history = history();
        press("insertCommand");
        choose(1);
        press("sendCommand");
        assertEquals("1 1 false hel ;-) lo", next());
        shows(Jimm.list);
        assertEquals("", box.getString());
        assertEquals("hel ;-) lo", logged());
        assertEquals(history + 1, history());
    }

    @Test
    public void dialogSendsTheChosenKindAndItsBackSendsNothing() throws Exception {
        box.setString("hi");
        press("emoticonCommand");
        JimmTest.press(command(Commands.class, "backCommand"), after(box));
        press("emoticonCommand");
        choose(1);
        assertEquals("2 1 false hi", next());
        shows(Jimm.list);
    }

    @Test
    public void clearEmptiesAndBackSendsNothing() throws Exception {
        box.setString("draft");
        press("clearCommand");
        assertEquals("", box.getString());
        box.setString("draft");
        press("backCommand");
        shows(Jimm.list);
        assertNull(Session.active);
        assertNull(next());
    }

    @Test
    public void emptyTextSendsNothingAndOnlyAFatalErrorSkipsHistory() throws Exception {
        int sent = MessageSender.sentCount;
        MessageEditor.sendMessage(ann, "");
        assertEquals(sent, MessageSender.sentCount);
        int history = history();
        try {
            TaskQueue.out = null;
            MessageEditor.sendMessage(ann, "offline");
            assertEquals("offline", logged());
            assertEquals(history + 1, history());
            dismissAlert();
            breakConnection();
            MessageEditor.sendMessage(ann, "failed");
            assertEquals("failed", logged());
            assertEquals(history + 1, history());
            assertFalse(TaskQueue.isConnected());
            dismissAlert();
        } finally {
            reconnect();
        }
        assertNull(next());
    }
}
