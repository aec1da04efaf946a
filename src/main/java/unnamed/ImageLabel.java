/*
 * A BaseItem subclass whose constructors pass image, label and minimum size to BaseItem and whose
 * paint draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageLabel extends BaseItem {
    public ImageLabel() {
    }

    public ImageLabel(Image image, String label, int minWidth, int minHeight) {
        super(image, label, minWidth, minHeight);
    }

    public void paint(Graphics graphics, int width, int height) {
    }
}
