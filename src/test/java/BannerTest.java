import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The canvas: the loading screen, rotation, clicks, background loading and stopping. */
class BannerTest {

    private static final String TWO = "red.png http://a.example/red 2\ngreen.png http://a.example/green 2\n";

    @Test
    void loadingScreenSaysLoadingAndLinksToTheMaker() throws Exception {
        try (Page page = new Page(null).open()) {
            Thread.sleep(500);
            BufferedImage screen = page.screen();
            int dark = 0;
            for (int x = 0; x < 60; x++) {
                for (int y = 0; y < 20; y++) {
                    dark += (screen.getRGB(x, y) & 0xFFFFFF) == 0 ? 1 : 0;
                }
            }
            assertTrue(dark > 10, "the text of the loading screen");
            page.click();
            assertEquals(List.of("showDocument http://www.sample-software.example _blank"),
                    page.lines("showDocument"));
        }
    }

    @Test
    void clickOpensTheShownBannersLink() throws Exception {
        try (Page page = new Page(TWO).open()) {
            Color first = page.waitFor(Page.RED, Page.GREEN);
            Color shown = page.waitFor(first.equals(Page.RED) ? Page.GREEN : Page.RED);
            page.click();
            assertEquals(List.of("showDocument http://a.example/" + Page.name(shown) + " _blank"),
                    page.lines("showDocument"));
        }
    }

    @Test
    void loaderBringsLaterBannersIntoTheRotation() throws Exception {
        String banners = "red.png http://a.example/red 1\ngreen.png http://a.example/green 1\n"
                + "blue.png http://a.example/blue 1\n";
        try (Page page = new Page(banners, "MaximumLoadedBanners=2", "BannerReloadPeriod=1").open()) {
            page.waitFor(Page.BLUE);
        }
    }

    @Test
    void stopFreezesTheScreen() throws Exception {
        String banners = "red.png http://a.example/red 1\ngreen.png http://a.example/green 1\n";
        try (Page page = new Page(banners).open()) {
            page.waitFor(Page.RED, Page.GREEN);
            page.viewer.applet.stop();
            Thread.sleep(1500);
            Color frozen = page.color();
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                assertEquals(frozen, page.color());
            }
        }
    }
}
