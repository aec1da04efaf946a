/*
 * Base for custom items that size their content to fit an optional image. Each minimum is the
 * larger of the given minimum and the image's matching dimension, and the preferred size is always
 * that minimum, whatever the other dimension. For example, a 50x10 image with minimums 40x20 gives
 * 50x20.
 */
package unnamed;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Image;

/**
 * An item whose content is at least its minimum size and its image's size.
 */
public abstract class BaseItem extends CustomItem {
    private Image image;
    private int minWidth;
    private int minHeight;

    public BaseItem() {
        // No label, no image and zero minimums, so the content size is 0x0.
        super(null);
    }

    public BaseItem(Image image, String label, int minWidth, int minHeight) {
        super(label);
        this.image = image;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    protected int getMinContentWidth() {
        return (image == null) ? minWidth : Math.max(minWidth, image.getWidth());
    }

    protected int getMinContentHeight() {
        return (image == null) ? minHeight : Math.max(minHeight, image.getHeight());
    }

    protected int getPrefContentWidth(int height) {
        return getMinContentWidth();
    }

    protected int getPrefContentHeight(int width) {
        return getMinContentHeight();
    }
}
