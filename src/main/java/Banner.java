/*
 * Downloads banner images and keeps at most maxLoaded of them decoded in loadedBanners. On its own
 * thread it alternates a transition from currentImage to nextImage with a hold of the shown
 * entry's delay. addBanner records each entry in banners and loads it at once until the cap is
 * reached; after that a BannerLoader thread calls loadNextBanner each reload period, and
 * removeOldest evicts the oldest. Scrolling effects compose frames in the offscreen buffer, while
 * fade and dissolve rewrite the pixels array behind pixelImage; both draw straight to the screen
 * graphics, and paint stays idle meanwhile. setSize must run before startRotating.
 */
import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

class Banner extends Canvas
        implements Runnable, MouseListener {

    // banner transition parameters (can be set through applet parameters)
    private double fadeProbability = 1.0;
    private double dissolveProbability = 0.0;
    /**
     * Milliseconds to wait between checks while no banner is loaded; the constructor sets it to
     * 4000.
     */
    private int idleDelay = 1000;
    private int maxLoaded = 10;
    /**
     * Reload period and download timeout are in milliseconds; configure converts them from
     * seconds.
     */
    private int reloadPeriod = 30000;
    private int downloadTimeout = 60000;
    private int xScrollDelay = 5;
    private int yScrollDelay = 20;
    /**
     * Milliseconds per step of fade and dissolve, as xScrollDelay and yScrollDelay are per step of
     * horizontal and vertical scrolls.
     */
    private int transformDelay = 10;
    private int dissolveSteps = 100;
    private boolean randomSequence = false;
    private String targetFrame = "_blank";

    private Cursor handCursor;
    private Cursor defaultCursor;

    private Thread thread;
    private BannerLoader loader;
    private MediaTracker tracker;
    private Applet applet;
    /**
     * loadedBanners holds decoded entries in load order, oldest first; banners holds every added
     * entry, loaded or not.
     */
    private Vector loadedBanners;
    private Vector banners;
    /**
     * True while run plays an effect; paint then draws nothing so a repaint cannot overwrite
     * frames drawn directly, and mouseClicked uses it to pick a link.
     */
    private boolean inTransition = false;
    private boolean stopped;
    /**
     * True until the first hold; until then paint shows the loading text and a click opens a fixed
     * page.
     */
    private boolean showAd = true;

    /**
     * Position in loadedBanners of currentImage; nextImage is the entry at nextIndex().
     */
    private int currentIndex;
    private Image currentImage;
    private Image nextImage;
    private URL currentUrl;
    private URL nextUrl;

    /**
     * Index in banners of the entry loaded last, starting at 0; loadNextBanner continues from it.
     */
    private int loadingIndex;

    private int width, height;

    private int transitionStep;
    private int transitionSteps;
    private Image buffer;
    private Image pixelImage;
    private Graphics bufferGraphics;
    private Graphics screen;
    /**
     * Holds per-pixel switch thresholds during dissolve and a copy of the starting pixels during
     * fade.
     */
    private int[] scratch;
    /**
     * Backs pixelImage through a MemoryImageSource, so writing here and flushing the image shows
     * the new pixels.
     */
    private int[] pixels;
    private int[] nextPixels;

    public Banner(Applet applet) {
        this.applet = applet;
        loadedBanners = new Vector();
        banners = new Vector();

        currentIndex = 0;
        idleDelay = 4000;
        setBackground(Color.white);

        handCursor = new Cursor(Cursor.HAND_CURSOR);
        defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

        tracker = new MediaTracker(this);

    }

    public final void startRotating() {

        // Called from the applet's start, after the canvas was sized and added; the screen
        // graphics taken here serve every effect for the rest of the run.
        buffer = createImage(width, height);
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setColor(Color.white);

        screen = getGraphics();
        screen.setColor(Color.white);

        addMouseListener(this);
        thread = new Thread(this);
        thread.start();

    }

    public final void setSize(int w, int h) {
        width = w;
        height = h;
        super.setSize(w, h);

        // One int per pixel, so 468 by 80 gives 37440 entries per array.
        pixels = new int[width * height];
        nextPixels = new int[width * height];

        scratch = new int[width * height];

        // Scan width equals width, so index y*width+x is pixel (x, y).
        pixelImage = createImage(new MemoryImageSource(width, height, pixels, 0, width));

    }

    public final void configure(int bannerReloadPeriod, int downloadTimeout,
                                int maximumLoadedBanners, boolean randomSequence, String targetFrame) {
        this.reloadPeriod = bannerReloadPeriod * 1000;
        this.downloadTimeout = downloadTimeout * 1000;
        this.maxLoaded = maximumLoadedBanners;
        this.randomSequence = randomSequence;
        this.targetFrame = targetFrame;
    }

    public final void setProbabilities(double dissolveProbability, double fadeProbability) {
        this.fadeProbability = fadeProbability;
        this.dissolveProbability = dissolveProbability;
    }

    public final void setTimings(int xScrollDelay, int yScrollDelay, int transformDelay, int dissolveSteps) {
        this.xScrollDelay = xScrollDelay;
        this.yScrollDelay = yScrollDelay;
        this.transformDelay = transformDelay;
        this.dissolveSteps = dissolveSteps;
    }

    public final Dimension getPreferredSize() {
        return new Dimension(width, height);
    }

    protected final void loadNextBanner() {
        // Wraps past the last entry of banners to 0, so with 12 entries and loadingIndex 11 the
        // next load is entry 0.
        int nextIndex = (loadingIndex == banners.size() - 1) ? 0 : loadingIndex + 1;
        loadBanner(nextIndex);
    }

    private void loadBanner(int index) {
        // Once rotation stops, the loader's final wake-up loads nothing.
        if (stopped) {
            return;
        }
        BannerData aBanner = (BannerData) banners.elementAt(index);
        int numRead;
        // Reading stops at end of stream or when the 100000-byte buffer fills, so a larger file
        // keeps only its first 100000 bytes.
        int bannerSize = 100000;
        byte data[] = null;
        try {
            URLConnection urlc = aBanner.imageUrl.openConnection();
            urlc.setConnectTimeout(downloadTimeout);
            urlc.setReadTimeout(downloadTimeout);
            urlc.connect();
            data = new byte[bannerSize];
            int count = 0;
            InputStream input;
            while (true) {
                input = urlc.getInputStream();
                numRead = input.read(data, count, data.length - count);
                if (numRead < 0) {
                    break;
                }
                count += numRead;
                // buffer full: further reads would return 0 forever
                if (count == data.length) {
                    break;
                }
            }
        } catch (IOException e) {
            // A failed download adds nothing and leaves loadingIndex unchanged, so the loader
            // tries the same entry next period.
            return;
        }
        Image image = Toolkit.getDefaultToolkit().createImage(data);
        prepareImage(image, null);
        try {
            // grabPixels blocks until the top-left width by height pixels reach the shared pixels
            // array, so the image is decoded before it joins the rotation.
            PixelGrabber pg = new PixelGrabber(image.getSource(), 0, 0, width, height, pixels, 0, width);
            pg.grabPixels();
        } catch (InterruptedException ea) {
        }

        aBanner.setImage(image);

        // Recorded only on success; the cap check then keeps loadedBanners at maxLoaded entries.
        loadingIndex = index;
        loadedBanners.addElement(aBanner);
        if (loadedBanners.size() > maxLoaded) {
            removeOldest();
        }
    }

    public final void removeOldest() {
        ((BannerData) loadedBanners.elementAt(0)).setImage(null);
        loadedBanners.removeElementAt(0);
        // Shifting indices down keeps currentIndex on the same entry; if the current entry was
        // removed it wraps to the last, so with 10 left nextIndex() is 0, the entry after the
        // removed one.
        if (currentIndex > 0) {
            currentIndex--;
        } else {
            currentIndex = loadedBanners.size() - 1;
        }
    }

    public final void addBanner(URL imageUrl, URL linkUrl, int delay) {
        // At most 20 entries are accepted; later ones are reported on standard output and ignored.
        if (banners.size() == 20) {
            System.out.println("Can't add more banners - maximum number " +
                    "of banners in Acoola Free is 20.");
            return;
        }
        BannerData banner = new BannerData(imageUrl, linkUrl, delay);
        banners.addElement(banner);
        if (loadedBanners.size() < maxLoaded) {
            // Downloads on the calling thread, so this blocks until the image loads or fails; the
            // index 0 and 1 reads below refer to loadedBanners, not banners.
            loadBanner(banners.size() - 1);
            // With one image, current and next are the same banner; a second loaded image becomes
            // the next, so rotation can begin.
            if (loadedBanners.size() == 1) {
                currentImage = imageAt(0);
                currentUrl = urlAt(0);
                nextImage = currentImage;
                nextUrl = urlAt(0);
            }
            if (loadedBanners.size() == 2) {
                nextImage = imageAt(1);
                nextUrl = urlAt(1);
            }
        } else {
            // The loader is created once, when the first entry beyond the cap arrives.
            if (loader == null) {
                loader = new BannerLoader(this, reloadPeriod);
                loader.start();
            }
        }
    }

    public final void stopRotation() {
        stopped = true;
        if (loader != null) {
            // stopped is set first, so the load the loader makes on waking returns at once.
            loader.finish();
        }
    }

    public final void run() {
        stopped = false;
        while (!stopped) {
            // a banner loaded during the hold first comes in with a transition
            boolean rotating = loadedBanners.size() > 1;
            if (rotating) {
                transitionStep = 0;
                inTransition = true;
                // Fade is tried first and dissolve only otherwise, so fade 0.2 and dissolve 0.15
                // give odds of 0.2 fade, 0.8 × 0.15 = 0.12 dissolve and 0.68 scroll effects.
                if (Math.random() < fadeProbability) {
                    fade();
                } else if (Math.random() < dissolveProbability) {
                    dissolve();
                } else {
                    randomTransition();
                }
                inTransition = false;
            }
            if (loadedBanners.size() > 0) {
                // The repaint draws nextImage, now fully shown, and the hold uses that entry's
                // delay; with nothing loaded the loop waits idleDelay instead.
                showAd = false;
                repaint();
                pause(currentDelay());
            } else {
                pause(idleDelay);
            }
            if (rotating) {
                // After the hold the shown banner becomes current, ready to transition away from.
                currentUrl = nextUrl;
                if (randomSequence) {
                    // the banner shown is the one after currentIndex, as in sequential order
                    while (true) {
                        // Repeats until the chosen next image differs from the one just shown, so
                        // no banner shows twice in a row.
                        currentIndex = (int) (Math.random() * loadedBanners.size());
                        currentImage = nextImage;
                        nextImage = imageAt(nextIndex());
                        nextUrl = urlAt(nextIndex());
                        if (nextImage != currentImage) {
                            break;
                        }
                    }
                } else {
                    // With 3 loaded, currentIndex 2 wraps to 0 and the next image is entry 1;
                    // nextImage always comes from the entry after currentIndex.
                    currentIndex++;
                    if (currentIndex >= (loadedBanners.size())) {
                        currentIndex = 0;
                    }
                    currentImage = nextImage;
                    if (currentIndex + 1 >= loadedBanners.size()) {
                        nextImage = imageAt(0);
                        nextUrl = urlAt(0);
                    } else {
                        nextImage = imageAt(currentIndex + 1);
                        nextUrl = urlAt(currentIndex + 1);
                    }
                }
            }
        }
    }

    public final boolean imageUpdate(Image img, int infoflags,
                                     int x, int y, int width, int height) {
        // Repaints for each new animation frame so animated images keep playing during the hold;
        // returning true keeps updates coming.
        if ((infoflags & FRAMEBITS) != 0) {
            repaint();
        }
        return true;
    }

    public final void paint(Graphics g) {
        // During a transition nothing is drawn; otherwise the image painted is nextImage, the one
        // the last transition ended on.
        if (showAd) {
            g.setFont(new Font("Serif", Font.BOLD, 18));
            String message = "Loading...";
            g.drawString(message, width / 2 - 40, height / 2);
            g.setFont(new Font("Serif", Font.PLAIN, 12));
            message = "Click here to visit Sample Software Co. - custom programming company";
            g.drawString(message, width / 2 - 140, height / 2 + 25);
        } else if (inTransition) {
        } else {
            g.drawImage(nextImage, 0, 0, Color.white, this);
        }
    }

    public final void update(Graphics g) {
        // Skips the default background clear before painting, which would flash white between
        // frames.
        paint(g);
    }

    private void pause(long millis) {
        try {
            // An interrupt only ends the pause early.
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
        }
    }

    private Image imageAt(int index) {
        BannerData aBanner = (BannerData) loadedBanners.elementAt(index);
        return aBanner.image;
    }

    private URL urlAt(int index) {
        BannerData aBanner = (BannerData) loadedBanners.elementAt(index);
        return aBanner.linkUrl;
    }

    private int nextIndex() {
        return (currentIndex == loadedBanners.size() - 1) ? 0 : currentIndex + 1;
    }

    // the delay of the banner shown, nextImage
    private int currentDelay() {
        // Already in milliseconds, since BannerData scales it.
        BannerData aBanner = (BannerData) loadedBanners.elementAt(nextIndex());
        return aBanner.delay;
    }

    private Image[] splitHorizontal(Image bigImage, int n) {
        Image[] parts;
        // The last strip takes the remainder, so width 468 in 5 strips gives four of 93 pixels and
        // one of 96.
        int partWidth = width / n;
        parts = new Image[n];
        for (int i = 0; i < n; i++) {
            if (i != n - 1) {
                parts[i] = createImage(partWidth, height);
            } else {
                parts[i] = createImage(width - partWidth * (n - 1), height);
            }
            // Drawing the whole image at a negative x offset leaves only strip i inside the part
            // image.
            parts[i].getGraphics().drawImage(bigImage, -partWidth * i, 0, null);
        }
        return parts;
    }

    private Image[] splitQuadrants(Image bigImage) {
        Image[] parts;
        int partWidth = width / 2;
        int partHeight = height / 2;

        parts = new Image[4];
        for (int i = 0; i <= 3; i++) {
            parts[i] = createImage(partWidth, partHeight);
        }
        // Parts 0 to 3 are top-left, top-right, bottom-left and bottom-right.
        parts[0].getGraphics().drawImage(bigImage, 0, 0, null);
        parts[1].getGraphics().drawImage(bigImage, -partWidth, 0, null);
        parts[2].getGraphics().drawImage(bigImage, 0, -partHeight, null);
        parts[3].getGraphics().drawImage(bigImage, -partWidth, -partHeight, null);
        return parts;
    }

    private void randomTransition() {
        // index runs 0 to 21: its parity decides whether the current image scrolls away with the
        // next or stays under it, and index / 2 picks one of 11 effects, each with chance 2/22;
        // parity matters only for effects 0 to 3.
        int index = (int) (Math.random() * 22);
        boolean showCurrentPicture = (index % 2 == 0);
        int eIndex = index / 2;
        // Steps match the distance moved: width for horizontal scrolls, height for vertical
        // scrolls and strips, half the width for split effects.
        if (eIndex == 0 || eIndex == 1) {
            transitionSteps = width;
        } else if (eIndex == 2 || eIndex == 3 || eIndex == 10) {
            transitionSteps = height;
        } else if (eIndex >= 4 && eIndex <= 9) {
            transitionSteps = width / 2;
        }
        // Seeds the buffer with the current image, which stays under the incoming one when it does
        // not scroll.
        bufferGraphics.drawImage(currentImage, 0, 0, null);
        if (eIndex == 0) {
            // The next image enters from the right; effect 1 enters from the left, 2 from the
            // bottom, 3 from the top.
            for (int i = 1; i <= width; i++) {
                if (showCurrentPicture) {
                    bufferGraphics.drawImage(currentImage, -i, 0, null);
                }
                bufferGraphics.drawImage(nextImage, width - i, 0, null);
                screen.drawImage(buffer, 0, 0, null);
                transitionStep = i;
                pause(xScrollDelay);
            }
        } else if (eIndex == 1) {
            for (int i = 1; i <= width; i++) {
                if (showCurrentPicture) {
                    bufferGraphics.drawImage(currentImage, i, 0, null);
                }
                bufferGraphics.drawImage(nextImage, -width + i, 0, null);
                screen.drawImage(buffer, 0, 0, null);
                transitionStep = i;
                pause(xScrollDelay);
            }
        } else if (eIndex == 2) {
            for (int i = 1; i <= height; i++) {
                if (showCurrentPicture) {
                    bufferGraphics.drawImage(currentImage, 0, -i, null);
                }
                bufferGraphics.drawImage(nextImage, 0, height - i, null);
                screen.drawImage(buffer, 0, 0, null);
                transitionStep = i;
                pause(yScrollDelay);
            }
        } else if (eIndex == 3) {
            for (int i = 1; i <= height; i++) {
                if (showCurrentPicture) {
                    bufferGraphics.drawImage(currentImage, 0, i, null);
                }
                bufferGraphics.drawImage(nextImage, 0, -height + i, null);
                screen.drawImage(buffer, 0, 0, null);
                transitionStep = i;
                pause(yScrollDelay);
            }
        } else if (eIndex == 4) {
            int totalSteps = transitionSteps;
            // Halves of the next image enter from both sides and meet in the middle; effect 5
            // instead pulls the current halves apart to uncover the next image.
            Image[] t = splitHorizontal(nextImage, 2);
            for (int i = 1; i <= totalSteps; i++) {
                bufferGraphics.drawImage(currentImage, 0, 0, null);
                bufferGraphics.drawImage(t[0], -totalSteps + i, 0, null);
                bufferGraphics.drawImage(t[1], width - i, 0, null);
                screen.drawImage(buffer, 0, 0, null);
                transitionStep = i;
                pause(xScrollDelay);
            }
        } else if (eIndex == 5) {
            int totalSteps = transitionSteps;
            Image[] t = splitHorizontal(currentImage, 2);
            for (int i = 1; i <= totalSteps; i++) {
                bufferGraphics.drawImage(nextImage, 0, 0, null);
                bufferGraphics.drawImage(t[0], -i, 0, null);
                bufferGraphics.drawImage(t[1], totalSteps + i, 0, null);
                screen.drawImage(buffer, 0, 0, null);
                transitionStep = i;
                pause(xScrollDelay);
            }
        } else if (eIndex == 6) {
            int totalSteps = transitionSteps;
            int partHeight = height / 2;
            // Quadrants move in diagonally from the corners; x advances one pixel per step while y
            // advances partHeight / totalSteps, so height 80 and width 468 give 40 / 234 ≈ 0.17
            // per step, reaching 40 at step 234. Effect 7 sends the current quadrants out to the
            // corners.
            Image[] t = splitQuadrants(nextImage);
            double yOffset, yStep;
            yStep = partHeight / (double) totalSteps;
            yOffset = yStep;
            for (int i = 1; i <= totalSteps; i++) {
                int y = (int) Math.round(yOffset);
                bufferGraphics.drawImage(currentImage, 0, 0, null);
                bufferGraphics.drawImage(t[0], -totalSteps + i, -partHeight + y, null);
                bufferGraphics.drawImage(t[1], width - i, -partHeight + y, null);
                bufferGraphics.drawImage(t[2], -totalSteps + i, height - y, null);
                bufferGraphics.drawImage(t[3], width - i, height - y, null);
                screen.drawImage(buffer, 0, 0, null);
                transitionStep = i;
                pause(xScrollDelay);
                yOffset = yOffset + yStep;
            }
        } else if (eIndex == 7) {
            int totalSteps = transitionSteps;
            int partHeight = height / 2;
            Image[] t = splitQuadrants(currentImage);
            double yOffset, yStep;
            yStep = partHeight / (double) totalSteps;
            yOffset = yStep;
            for (int i = 1; i <= totalSteps; i++) {
                int y = (int) Math.round(yOffset);
                bufferGraphics.drawImage(nextImage, 0, 0, null);
                bufferGraphics.drawImage(t[0], -i, -y, null);
                bufferGraphics.drawImage(t[1], totalSteps + i, -y, null);
                bufferGraphics.drawImage(t[2], -i, partHeight + y, null);
                bufferGraphics.drawImage(t[3], totalSteps + i, partHeight + y, null);
                screen.drawImage(buffer, 0, 0, null);
                transitionStep = i;
                pause(xScrollDelay);
                yOffset = yOffset + yStep;
            }
        } else if (eIndex == 8) {
            int totalSteps = transitionSteps;
            int partHeight = height / 2;
            // Each quadrant enters from its own side: top-left from the left, top-right from the
            // top, bottom-left from the bottom, bottom-right from the right; effect 9 sends the
            // current quadrants out the same ways.
            Image[] t = splitQuadrants(nextImage);
            double yOffset, yStep;
            yStep = partHeight / (double) totalSteps;
            yOffset = yStep;
            for (int i = 1; i <= totalSteps; i++) {
                int y = (int) Math.round(yOffset);
                bufferGraphics.drawImage(currentImage, 0, 0, null);
                bufferGraphics.drawImage(t[0], -totalSteps + i, 0, null);
                bufferGraphics.drawImage(t[1], totalSteps, -partHeight + y, null);
                bufferGraphics.drawImage(t[2], 0, height - y, null);
                bufferGraphics.drawImage(t[3], width - i, partHeight, null);
                screen.drawImage(buffer, 0, 0, null);
                transitionStep = i;
                pause(xScrollDelay);
                yOffset = yOffset + yStep;
            }
        } else if (eIndex == 9) {
            int totalSteps = transitionSteps;
            int partHeight = height / 2;
            Image[] t = splitQuadrants(currentImage);
            double yOffset, yStep;
            yStep = partHeight / (double) totalSteps;
            yOffset = yStep;
            for (int i = 1; i <= totalSteps; i++) {
                int y = (int) Math.round(yOffset);
                bufferGraphics.drawImage(nextImage, 0, 0, null);
                bufferGraphics.drawImage(t[0], -i, 0, null);
                bufferGraphics.drawImage(t[1], totalSteps, -y, null);
                bufferGraphics.drawImage(t[2], 0, partHeight + y, null);
                bufferGraphics.drawImage(t[3], totalSteps + i, partHeight, null);
                screen.drawImage(buffer, 0, 0, null);
                transitionStep = i;
                pause(xScrollDelay);
                yOffset = yOffset + yStep;
            }
        } else if (eIndex == 10) {
            // 2 to 6 strips; strips with even k rise from the bottom and odd k drop from the top,
            // all settling at step height.
            int numStrips = (int) (Math.random() * 5) + 2;
            int stripWidth = width / numStrips;
            boolean isEven;
            Image stripsPic[] = splitHorizontal(nextImage, numStrips);
            for (int i = 1; i <= height; i++) {
                bufferGraphics.drawImage(currentImage, 0, 0, null);
                isEven = false;
                for (int k = 0; k < numStrips; k++, isEven = !isEven) {
                    if (isEven) {
                        bufferGraphics.drawImage(stripsPic[k], stripWidth * k,
                                i - height, null);
                    } else {
                        bufferGraphics.drawImage(stripsPic[k], stripWidth * k,
                                height - i, null);
                    }
                }
                screen.drawImage(buffer, 0, 0, null);
                transitionStep = i;
                pause(yScrollDelay);
            }
        }

    }

    private void dissolve() {
        loadPixels();

        transitionSteps = dissolveSteps;

        for (int x = 0; x < width * height; x++) {
            // Thresholds lie in 0 to steps-1, so every pixel has switched by the last step; with
            // 100 steps about 1% switch per step.
            scratch[x] = (int) (Math.random() * transitionSteps);
        }

        for (int i = 1; i <= transitionSteps; i++) {
            for (int x = 0; x < width * height; x++) {
                if (scratch[x] < i) {
                    pixels[x] = nextPixels[x];
                }
            }
            // flush makes the MemoryImageSource image pick up the changed pixels array before
            // drawing.
            pixelImage.flush();
            screen.drawImage(pixelImage, 0, 0, width, height, null);
            transitionStep = i;
            pause(transformDelay);
        }
        bufferGraphics.drawImage(nextImage, 0, 0, null);

    }

    private void fade() {
        loadPixels();

        // The start pixels are kept in scratch because pixels is overwritten each step, while each
        // step blends from the original.
        System.arraycopy(pixels, 0, scratch, 0, width * height);
        transitionSteps = (1 << 6);

        // blend each channel linearly towards the next image in 64 steps
        for (int i = 1; i <= transitionSteps; i++) {
            for (int j = 0; j < width * height; j++) {
                int k1 = scratch[j];
                int k2 = nextPixels[j];

                int r1 = (k1 >> 16) & 255;
                int g1 = (k1 >> 8) & 255;
                int b1 = k1 & 255;
                int r2 = (k2 >> 16) & 255;
                int g2 = (k2 >> 8) & 255;
                int b2 = k2 & 255;

                // At step i a channel moves i/64 of the way, so 200 toward 40 at i = 32 gives 200
                // + (−160·32 >> 6) = 120; at i = 64 it equals the target. Alpha is forced opaque.
                r1 = r1 + (((r2 - r1) * i) >> 6);
                g1 = g1 + (((g2 - g1) * i) >> 6);
                b1 = b1 + (((b2 - b1) * i) >> 6);
                pixels[j] = 0xFF000000 | (r1 << 16) | (g1 << 8) | b1;
            }

            pixelImage.flush();
            screen.drawImage(pixelImage, 0, 0, width, height, null);
            transitionStep = i;
            pause(transformDelay);
        }
        bufferGraphics.drawImage(nextImage, 0, 0, null);

    }

    private void loadPixels() {
        // Fills pixels from the current image and nextPixels from the next, both over the top-left
        // width by height area.
        PixelGrabber pg = new PixelGrabber(currentImage.getSource(), 0, 0, width, height, pixels, 0, width);

        PixelGrabber pg2 = new PixelGrabber(nextImage.getSource(), 0, 0, width, height, nextPixels, 0, width);
        try {
            pg.grabPixels();
            pg2.grabPixels();

            pixelImage.flush();
        } catch (InterruptedException ea) {
        }

    }

    public final void mouseReleased(MouseEvent me) {
    }

    /**
     * This method handles mouse pressing.
     *
     * @param me is the event which occurred.
     */
    public final void mousePressed(MouseEvent me) {
    }

    /**
     * This method handles mouse clicks
     *
     * @param me is the event which occurred.
     */
    public final void mouseClicked(MouseEvent me) {
        // Before the first hold a click opens a fixed page in a new window.
        if (showAd) {
            try {
                applet.getAppletContext().showDocument(
                        new URL("http://www.sample-software.example"), "_blank");
            } catch (Exception ex) {
                return;
            }
            return;
        } else if (loadedBanners.size() == 0) {
            return;
        } else {
            // In the first half of a transition the outgoing banner's link opens, later or between
            // transitions the incoming one's; with 468 steps, step 200 opens currentUrl and step
            // 300 nextUrl.
            if (inTransition && transitionStep < transitionSteps / 2) {
                applet.getAppletContext().showDocument(
                        currentUrl, targetFrame);
            } else {
                applet.getAppletContext().showDocument(
                        nextUrl, targetFrame);
            }
        }
    }

    /**
     * This method handles "mouse over" events.
     *
     * @param me is the event which occurred.
     */
    public final void mouseEntered(MouseEvent me) {
        setCursor(handCursor);
    }

    /**
     * This method handles "mouse out" events.
     *
     * @param me is the event which occurred.
     */
    public final void mouseExited(MouseEvent me) {
        setCursor(defaultCursor);
    }
}
