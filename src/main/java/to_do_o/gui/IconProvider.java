/*
 * Caches SWT images by resource path: the first request loads the image from the classpath onto
 * the current thread's display, later requests return the same Image, and disposeImages disposes
 * every cached image.
 */
package to_do_o.gui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class IconProvider {

    private static Hashtable iconImageMap = new Hashtable();
    
    public static void disposeImages() {
        for (Enumeration iter = iconImageMap.keys(); iter.hasMoreElements();) {
            Image img = (Image)iconImageMap.get(iter.nextElement());
            img.dispose();
        }
    }
    
    public static Image getIconImage(String imageName) {

        if (iconImageMap.containsKey(imageName))
            return (Image) iconImageMap.get(imageName);
        else {
            Image img = loadIconImage(imageName);
            iconImageMap.put(imageName, img);
            return img;
        }
    }

    private static Image loadIconImage(String imageName) {
        // A name starting with "/" is resolved from the classpath root, as with
        // "/icons/small_icon.png".
        InputStream is = IconProvider.class
                .getResourceAsStream(imageName);

        // Display.getCurrent is the display of the calling thread, so the image belongs to the UI
        // thread that first asks for it.
        Image image = new Image(Display.getCurrent(), is);

        try {
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return image;
    }
}
