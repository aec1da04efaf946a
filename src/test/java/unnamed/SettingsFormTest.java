package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.JimmTest.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jimm.Jimm;

public class SettingsFormTest {
    private SettingsForm form;

    @Before
    public void setUp() throws Exception {
        start();
        form = (SettingsForm) open(ann, "optionsCommand");
        Settings.longValues[0] = 3;
    }

    @After
    public void tearDown() {
        reconnect();
    }

    private void save() throws Exception {
        press(form.settings.saveCommand, form);
    }

    @Test
    public void savePushesStatusAndKeepsTheSettingsButCancelDoesNot() throws Exception {
        ((ChoiceGroup) form.get(1)).setSelectedIndex(0, true);
        ((TextField) form.get(4)).setString("12");
        save();
        assertEquals("7 1000 false 3", next());
        shows(Jimm.list);
        Settings.values[32] = 0;
        Settings.load();
        assertEquals(12, Settings.values[32]);
        form = (SettingsForm) open(ann, "optionsCommand");
        assertTrue(((ChoiceGroup) form.get(1)).isSelected(0));
        ((TextField) form.get(4)).setString("99");
        press(form.settings.cancelCommand, form);
        shows(Jimm.list);
        assertEquals(12, Settings.values[32]);
    }

    @Test
    public void saveFollowsFlag40AndPushesNoStatusOffline() throws Exception {
        ((ChoiceGroup) form.get(8)).setSelectedIndex(0, true);
        save();
        assertNotNull(TaskQueue.notifier.timer);
        form = (SettingsForm) open(ann, "optionsCommand");
        ((ChoiceGroup) form.get(8)).setSelectedIndex(0, false);
        TaskQueue.out = null;
        save();
        shows(Jimm.list);
        assertNull(TaskQueue.notifier.timer);
        assertEquals("7 1000 false 3", next());
        assertNull(next());
    }

    @Test
    public void fatalStatusErrorLeavesTheFormOpen() throws Exception {
        ((TextField) form.get(9)).setString("7");
        breakConnection();
        save();
        assertEquals(7, Settings.values[39]);
        shows(form);
        dismissAlert();
    }

    @Test
    public void imageLabelTakesItsMinimumSize() throws Exception {
        ImageLabel label = new ImageLabel(Image.createImage(50, 10), "L", 40, 20);
        form.append(label);
        assertEquals(50, label.getPrefContentWidth(-1));
        assertEquals(20, label.getPrefContentHeight(-1));
    }
}
