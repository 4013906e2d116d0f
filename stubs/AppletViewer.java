/*
 * Stand-in for a browser's Java plug-in, the host that runs the applet. No part of the product.
 * It reads a page's <applet> and <param> tags, makes the applet, hands it its codebase and
 * params as the AppletStub, shows it in a window, calls init() then start(), and stop() and
 * destroy() when the window closes. As the AppletContext it prints each showDocument where
 * a browser would open it.
 *
 * Usage: java -cp target/classes AppletViewer PAGE   (PAGE: an HTML file's path or a URL)
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext {

    private static final Pattern ATTRIBUTE =
            Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    final Applet applet;
    final Frame frame;
    private final URL documentBase;
    private final URL codeBase;
    private final Map<String, String> params = new HashMap<>();

    public AppletViewer(String page) throws Exception {
        documentBase = page.contains("://") ? new URL(page) : new File(page).toURI().toURL();
        String html;
        try (InputStream in = documentBase.openStream()) {
            html = new String(in.readAllBytes(), "ISO-8859-1");
        }
        Matcher tag = Pattern.compile("(?is)<applet\\b([^>]*)>(.*?)</applet>").matcher(html);
        if (!tag.find()) {
            throw new IllegalArgumentException("no <applet> tag in " + page);
        }
        Map<String, String> attributes = attributes(tag.group(1));
        Matcher param = Pattern.compile("(?is)<param\\b([^>]*)>").matcher(tag.group(2));
        while (param.find()) {
            Map<String, String> p = attributes(param.group(1));
            if (p.containsKey("name")) {
                params.put(p.get("name").toLowerCase(), p.getOrDefault("value", ""));
            }
        }
        String base = attributes.getOrDefault("codebase", ".");
        codeBase = new URL(documentBase, base.endsWith("/") ? base : base + "/");

        String code = attributes.get("code").replaceAll("\\.class$", "");
        applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(Integer.parseInt(attributes.get("width")),
                Integer.parseInt(attributes.get("height"))));
        frame = new Frame(page);
        frame.add(applet);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        frame.setVisible(true);
        applet.init();
        frame.validate();
        applet.start();
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> result = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            result.put(m.group(1).toLowerCase(), value);
        }
        return result;
    }

    public static void main(String[] args) throws Exception {
        new AppletViewer(args[0]);
    }

    // AppletStub

    public boolean isActive() {
        // This stays true after applet.stop() while the window is open. In a browser, isActive
        // turns false once stop has been called.
        return frame.isVisible();
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext

    public void showDocument(URL url, String target) {
        System.out.println("showDocument " + url + " " + target);
    }

    /**
     * This does nothing and prints nothing, whereas a browser would open the URL in the current
     * page.
     */
    public void showDocument(URL url) {
    }

    public void showStatus(String status) {
        System.out.println(status);
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    /**
     * This always returns null, so Applet.getImage, which asks the context, gets null here instead
     * of the image a browser would load.
     */
    public Image getImage(URL url) {
        return null;
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return null;
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return null;
    }
}
