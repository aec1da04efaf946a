package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.JimmTest.*;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jimm.Jimm;

public class ContactTest {
    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() {
        reconnect();
        bob.setFlag(8, true);
    }

    private static void request(String text) throws Exception {
        TextBox box = (TextBox) open(bob, "requestCommand");
        if (text != null) {
            box.setString(text);
        }
        press(command(box, "sendCommand"), box);
    }

    @Test
    public void renameShowsTheNameAndSyncsOnlyWithoutFlag8() throws Exception {
        TextBox editor = (TextBox) open(ann, "renameCommand");
        editor.setString("Anna");
        press(command(editor, "okCommand"), editor);
        assertEquals("6 1 false 3 Anna", next());
        assertEquals("Anna", Jimm.list.getString(0));
        assertEquals("Anna", MessageLog.names.get("1"));
        NameEditor.saveName(ann, "");
        NameEditor.saveName(ann, "Anna");
        ann.setFlag(8, true);
        NameEditor.saveName(ann, "Ann");
        ann.setFlag(8, false);
        assertEquals("Ann", Jimm.list.getString(0));
        assertNull(next());
    }

    @Test
    public void requestSyncsOnlyWhileAwaitingThenGrantAndDeny() throws Exception {
        request("please");
        assertEquals("5 2 false please", next());
        assertEquals("6 2 false 5 Bob", next());
        request(null);
        assertEquals("5 2 false L4", next());
        int requests = bob.getNumber(70);
        press(command(jimm, "grantCommand"), Jimm.list);
        press(command(jimm, "denyCommand"), Jimm.list);
        assertEquals("4 2 true ", next());
        assertEquals("4 2 false ", next());
        assertEquals(requests - 2, bob.getNumber(70));
    }

    @Test
    public void fatalErrorLeavesFlag8Set() throws Exception {
        breakConnection();
        request(null);
        assertTrue(bob.isFlag(8));
        dismissAlert();
    }
}
