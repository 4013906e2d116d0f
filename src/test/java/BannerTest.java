/*
 * Drives the applet's canvas through Page, which writes solid-colour 60×20 banners, opens them in
 * the AppletViewer host, reads the centre pixel by Robot and collects showDocument lines from
 * captured standard output. The tests cover the loading screen when there are no banners, and
 * which link a click opens on the shown, lone or outgoing banner. They also cover per-banner hold
 * times, skipping a banner whose server never replies, the loader adding banners past the loaded
 * limit, and stop() freezing the frame.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The canvas: the loading screen, rotation, clicks, background loading and stopping. */
class BannerTest {

    private static final String RED_GREEN = "red.png http://a.example/red 1\ngreen.png http://a.example/green 1\n";

    @Test
    void loadingScreenSaysLoadingAndLinksToTheMaker() throws Exception {
        try (Page page = new Page(null, "TargetFrame=main").open()) {
            // There is no banners.txt and no image params, so half a second later the loading
            // screen is expected rather than a banner.
            Thread.sleep(500);
            BufferedImage screen = page.screen();
            int dark = 0;
            for (int x = 0; x < 60; x++) {
                for (int y = 0; y < 20; y++) {
                    // Counts pure black pixels over the whole 60×20 area (1200 pixels). More than
                    // 10 is taken as text drawn there.
                    dark += (screen.getRGB(x, y) & 0xFFFFFF) == 0 ? 1 : 0;
                }
            }
            assertTrue(dark > 10, "the text of the loading screen");
            page.click();
            // With no banner loaded, the click opens the maker's address in _blank, not in the
            // TargetFrame given.
            assertEquals(List.of("showDocument http://www.sample-software.example _blank"),
                    page.lines("showDocument"));
        }
    }

    @Test
    void clickOpensTheShownBannersLinkInTheTargetFrame() throws Exception {
        try (Page page = new Page(RED_GREEN, "TargetFrame=main").open()) {
            page.waitFor(Page.GREEN);
            // The short pause lets the click land while green is steadily shown, not during the
            // transition that brought it in.
            Thread.sleep(200);
            page.click();
            assertEquals(List.of("showDocument http://a.example/green main"),
                    page.lines("showDocument"));
        }
    }

    @Test
    void loneBannerIsShownAndOpensItsLink() throws Exception {
        try (Page page = new Page("red.png http://a.example/red 1\n").open()) {
            page.waitFor(Page.RED);
            page.click();
            assertEquals(List.of("showDocument http://a.example/red _blank"), page.lines("showDocument"));
        }
    }

    @Test
    void clickInTheFirstHalfOfATransitionOpensTheOutgoingBannersLink() throws Exception {
        // The stub keeps the last param of a name, so TransformDelay=30 replaces Page's default of
        // 0. The transition then lasts long enough to click inside it, and FadeProbability=1 makes
        // every transition a fade.
        try (Page page = new Page(RED_GREEN, "RandomSequence=1", "FadeProbability=1", "TransformDelay=30").open()) {
            // the second colour shown: a rotation has run by then
            Color first = page.waitFor(Page.RED, Page.GREEN);
            Color outgoing = page.waitFor(first.equals(Page.RED) ? Page.GREEN : Page.RED);
            // Polls until the centre pixel first differs from the outgoing colour, just after the
            // transition starts, so the click falls in its first half.
            while (page.color().equals(outgoing)) {
                Thread.sleep(5);
            }
            page.click();
            assertEquals(List.of("showDocument http://a.example/" + Page.name(outgoing) + " _blank"),
                    page.lines("showDocument"));
        }
    }

    @ParameterizedTest(name = "RandomSequence={0}")
    @ValueSource(ints = {0, 1})
    void eachBannerIsHeldForItsOwnDelay(int randomSequence) throws Exception {
        // Green has no delay of its own and so takes DefaultDelay=3. Red keeps its explicit 1 s.
        String banners = "red.png http://a.example/red 1\ngreen.png http://a.example/green\n";
        try (Page page = new Page(banners, "DefaultDelay=3", "RandomSequence=" + randomSequence).open()) {
            page.waitFor(Page.RED); // the green after it starts a hold
            page.waitFor(Page.GREEN);
            long green = System.nanoTime();
            page.waitFor(Page.RED);
            long red = System.nanoTime();
            page.waitFor(Page.GREEN);
            // This is green's hold plus one transition, divided by red's hold. Transitions last 0
            // here, so about 3/1 = 3 is expected, with 2 to 4 allowed for timing noise.
            double ratio = (red - green) / (double) (System.nanoTime() - red);
            assertTrue(ratio > 2 && ratio < 4, "green held 3 s, red 1 s: ratio " + ratio);
        }
    }

    @Test
    void bannerWhoseServerNeverAnswersIsSkipped() throws Exception {
        // The socket listens but never accepts. Connections wait in its backlog of 50 and no bytes
        // ever arrive, so the slow download can only end by DownloadTimeout=1.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            String slow = "http://localhost:" + silent.getLocalPort() + "/slow.png http://a.example/slow\n";
            Page page = new Page(slow + RED_GREEN, "DownloadTimeout=1");
            // open() runs init() and start() in the host. The 20 s preemptive limit fails the test
            // if loading blocks there instead of skipping the slow banner.
            try (Page opened = assertTimeoutPreemptively(Duration.ofSeconds(20), page::open)) {
                opened.waitFor(Page.RED);
                opened.waitFor(Page.GREEN);
            }
        }
    }

    @Test
    void loaderBringsLaterBannersIntoTheRotation() throws Exception {
        String banners = RED_GREEN + "blue.png http://a.example/blue 1\n";
        // Blue is third in the file, beyond the two banners allowed loaded at once. It can only
        // appear once the loader, running every second, brings it in.
        try (Page page = new Page(banners, "MaximumLoadedBanners=2", "BannerReloadPeriod=1").open()) {
            page.waitFor(Page.BLUE);
        }
    }

    @Test
    void stopFreezesTheScreen() throws Exception {
        try (Page page = new Page(RED_GREEN).open()) {
            page.waitFor(Page.RED, Page.GREEN);
            page.viewer.applet.stop();
            // The 1.5 s wait lets any transition under way finish before the reference colour is
            // taken. Then 30 samples over 3 s must all match it.
            Thread.sleep(1500);
            Color frozen = page.color();
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                assertEquals(frozen, page.color());
            }
        }
    }
}
