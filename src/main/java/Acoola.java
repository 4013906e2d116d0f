/*
 * Shows a rotating image banner. init sizes the banner canvas, using 468 by 80 when the page gives
 * no size, and passes it tuning parameters, each falling back to a default when missing or
 * unparsable. start launches the rotation thread first and only then fills the banner list.
 * Entries come from a banners.txt file beside the code base or, if reading it throws, from
 * numbered image, link and delay parameters. Each entry's addresses are resolved against the code
 * base unless absolute, then handed to Banner.addBanner.
 */
import java.applet.Applet;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class Acoola extends Applet {

    /**
     * Default hold time in seconds for entries that give none; it is static and replaced in init.
     */
    static int defaultDelay = 10;

    Banner banner = new Banner(this);

    public final void init() {
        setLayout(new GridLayout(1, 1));

        int w = this.getSize().width;
        int h = this.getSize().height;

        if (w == 0) {
            w = 468;
        }
        if (h == 0) {
            h = 80;
        }

        // Must precede rotation: Banner.setSize allocates the pixel arrays and the pixel image
        // that its transitions use.
        banner.setSize(w, h);

        add(banner);
        this.setVisible(true);
        int xScrollDelay = getIntParameter("XScrollDelay", 5);
        int yScrollDelay = getIntParameter("YScrollDelay", 20);
        int transformDelay = getIntParameter("TransformDelay", 2);
        int dissolveStepsNumber = getIntParameter("DissolveStepsNumber", 100);

        banner.setTimings(xScrollDelay, yScrollDelay,
                transformDelay, dissolveStepsNumber);

        double fadeProbability = getDoubleParameter("FadeProbability", 0.2);
        double dissolveProbability = getDoubleParameter("DissolveProbability", 0.15);

        banner.setProbabilities(dissolveProbability, fadeProbability);

        int bannerReloadPeriod = getIntParameter("BannerReloadPeriod", 30);

        int downloadTimeout = getIntParameter("DownloadTimeout", 60);
        int maximumLoadedBanners = getIntParameter("MaximumLoadedBanners", 10);

        // Only the exact value 1 picks random order; a missing, different or non-numeric value
        // keeps sequential order.
        boolean randomSequence = (getIntParameter("RandomSequence", 0) == 1);
        String targetFrame = getStringParameter("TargetFrame", "_blank");

        banner.configure(bannerReloadPeriod, downloadTimeout,
            maximumLoadedBanners, randomSequence, targetFrame);

        // Used by both loaders in start; the value is in seconds, so 20 becomes a 20000 ms hold in
        // BannerData.
        defaultDelay = getIntParameter("DefaultDelay", 20);
    }

    public final void addBanner(final String imageUrl, final String linkUrl, final int delay) {
        try {
            URL codebase = getCodeBase();
            URL imageURL;
            URL linkURL;
            // A string without "://" is relative, so "ads/a.gif" resolves against the code base
            // directory; a malformed address throws and the entry is dropped.
            if (imageUrl.indexOf("://") == -1) {
                imageURL = new URL(codebase, imageUrl);
            } else {
                imageURL = new URL(imageUrl);
            }
            if (linkUrl.indexOf("://") == -1) {
                linkURL = new URL(codebase, linkUrl);
            } else {
                linkURL = new URL(linkUrl);
            }
            banner.addBanner(imageURL, linkURL, delay);
        } catch (MalformedURLException e) {
        }
    }

    public final void loadBannerFile() throws IOException {
        URL codebase = getCodeBase();
        URL bannersFile = new URL(codebase, "banners.txt");
        BufferedReader in = new BufferedReader(new
                InputStreamReader(bannersFile.openStream()));
        String aLine;
        while ((aLine = in.readLine()) != null) {
            // Each line is "image link [delay]" split on spaces; lines with fewer than two tokens
            // are skipped, a missing or non-numeric delay gives defaultDelay, and "a.gif b.html 7"
            // holds 7 seconds.
            StringTokenizer tok = new StringTokenizer(aLine, " ");
            String imageUrl, linkUrl;
            try {
                imageUrl = tok.nextToken();
                linkUrl = tok.nextToken();
            } catch (NoSuchElementException e) {
                continue;
            }
            int delay;
            try {
                delay = Integer.parseInt(tok.nextToken());
            } catch (Exception e) {
                delay = defaultDelay;
            }
            addBanner(imageUrl, linkUrl, delay);
        }
    }

    public final void loadBannersFromParameters() {
        // Numbering starts at 1 and stops at the first number lacking image or link, so image1,
        // image2 and image4 add only two entries.
        int count = 1;
        while (true) {
            String imageUrl = getParameter("image" + count);
            String linkUrl = getParameter("link" + count);
            if (imageUrl != null && linkUrl != null) {
                int delay = getIntParameter("delay" + count, defaultDelay);
                addBanner(imageUrl, linkUrl, delay);
            } else {
                break;
            }
            count++;
        }
    }

    public final int getIntParameter(String paramName, int defaultValue) {
        String parameter = getParameter(paramName);
        int value;
        try {
            // A null or non-numeric parameter makes parseInt throw, which the catch turns into the
            // default.
            value = Integer.parseInt(parameter);
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }

    public final double getDoubleParameter(String paramName, double defaultValue) {
        String parameter = getParameter(paramName);
        double value;
        try {
            value = Double.valueOf(parameter);
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }

    public final String getStringParameter(String paramName, String defaultValue) {
        String result = getParameter(paramName);
        if (result == null) {
            result = defaultValue;
        }
        return result;
    }

    public final void start() {
        // The rotation thread starts with no banners and idles until the loading below adds some.
        banner.startRotating();
        // read sequence from URL
        try {
            // If the file fails partway, entries already added stay and the parameter entries are
            // appended.
            loadBannerFile();
        } catch (Exception e) {
            loadBannersFromParameters();
        }
    }

    public final void stop() {
        // Rotation ends at the thread's next loop check, after its current transition or pause.
        banner.stopRotation();
    }
}
