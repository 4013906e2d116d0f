import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

/** A page with the applet, written to a temp folder with solid-colour banners and opened in the host. */
final class Page implements AutoCloseable {
    static final Color RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;

    private final Path dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Kept so close() can restore it, because open() replaces System.out for the whole JVM.
     */
    private final PrintStream console = System.out;
    /**
     * new Robot() throws in a headless environment, so these tests need a display.
     */
    private final Robot robot = new Robot();
    AppletViewer viewer;

    /** banners: the banners.txt text, or null for none; params: "Name=value", beside zero transition delays. */
    Page(String banners, String... params) throws Exception {
        dir = Files.createTempDirectory("acoola");
        for (Color c : new Color[] {RED, GREEN, BLUE, YELLOW}) {
            BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(c);
            g.fillRect(0, 0, 60, 20);
            // Named red.png, green.png and so on, matching the names the banners.txt lines use.
            ImageIO.write(image, "png", dir.resolve(name(c) + ".png").toFile());
        }
        if (banners != null) {
            Files.writeString(dir.resolve("banners.txt"), banners);
        }
        StringBuilder html = new StringBuilder("<applet code=\"Acoola.class\" width=\"60\" height=\"20\">\n");
        // These defaults go first, so a caller's param of the same name replaces them: the host
        // keeps the last value for each name.
        List<String> all = new ArrayList<>(List.of("XScrollDelay=0", "YScrollDelay=0", "TransformDelay=0"));
        all.addAll(Arrays.asList(params));
        for (String p : all) {
            // The split is at the first = only, so a value may hold =; a param with no = throws
            // here.
            String[] nv = p.split("=", 2);
            html.append("<param name=\"").append(nv[0]).append("\" value=\"").append(nv[1]).append("\">\n");
        }
        Files.writeString(dir.resolve("index.html"), html.append("</applet>\n"));
    }

    static String name(Color c) {
        return c.equals(RED) ? "red" : c.equals(GREEN) ? "green" : c.equals(BLUE) ? "blue" : "yellow";
    }

    /** Opens the page in the host, as a browser would, with standard output kept for lines(). */
    Page open() throws Exception {
        // Autoflush makes each println reach the buffer at once, so lines() can see it.
        System.setOut(new PrintStream(out, true));
        viewer = new AppletViewer(dir.resolve("index.html").toString());
        return this;
    }

    private Point centre() {
        Point p = viewer.applet.getLocationOnScreen();
        // The centre of the 60x20 applet: (30, 10) from its top-left corner.
        return new Point(p.x + 30, p.y + 10);
    }

    Color color() {
        Point p = centre();
        return robot.getPixelColor(p.x, p.y);
    }

    /** Waits until one of these colours is on screen, and returns it. */
    Color waitFor(Color... colours) throws InterruptedException {
        // Gives up after 20 s, polling every 10 ms.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Color now = color();
            if (Arrays.asList(colours).contains(now)) {
                return now;
            }
            Thread.sleep(10);
        }
        fail("none of " + Arrays.toString(colours) + " shown; last " + color());
        return null;
    }

    /** The applet's area on screen. */
    BufferedImage screen() {
        Point p = viewer.applet.getLocationOnScreen();
        return robot.createScreenCapture(new Rectangle(p.x, p.y, 60, 20));
    }

    void click() {
        Point p = centre();
        robot.mouseMove(p.x, p.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    /** The lines printed that start with prefix, waiting a little for one (a click is handled later). */
    List<String> lines(String prefix) throws InterruptedException {
        List<String> found = new ArrayList<>();
        // Up to 100 tries of 20 ms, about 2 s. Each try rescans all output and stops at the first
        // that finds a match.
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(20);
            for (String line : out.toString().split("\n")) {
                if (line.startsWith(prefix)) {
                    found.add(line);
                }
            }
        }
        return found;
    }

    public void close() {
        // dispose() sends no windowClosing, so the host's System.exit never runs; the applet is
        // stopped here instead.
        viewer.applet.stop();
        viewer.frame.dispose();
        System.setOut(console);
    }
}
