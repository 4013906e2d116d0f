/*
 * Checks where the applet takes its banner list from, using Page, which writes a temp page,
 * samples the applet's centre pixel and captures standard output. The list comes from a
 * banners.txt in the codebase, read line by line, or from numbered image, link and delay params
 * when that file is absent. The cap message for the free edition is also checked.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The banner list of a page: banners.txt at the codebase, else the image1/link1/delay1 params. */
class AcoolaTest {

    @Test
    void showsTheBannersOfBannersTxtInTurn() throws Exception {
        // Each of the three full lines has a link and a 1 s delay. The yellow line between them
        // has neither.
        String banners = "red.png http://a.example/red 1\nyellow.png\n"
                + "green.png http://a.example/green 1\nblue.png http://a.example/blue 1\n";
        try (Page page = new Page(banners).open()) {
            List<Color> seen = new ArrayList<>();
            while (seen.size() < 6) {
                Color c = page.waitFor(Page.RED, Page.GREEN, Page.BLUE, Page.YELLOW);
                // Only changes of colour are recorded, so a banner sampled many times while it is
                // held counts once. Six entries cover about two full rounds of three.
                if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(c)) {
                    seen.add(c);
                }
            }
            assertFalse(seen.contains(Page.YELLOW), "a line with only an image is skipped: " + seen);
            List<Color> order = List.of(Page.RED, Page.GREEN, Page.BLUE);
            // from the second colour on: the first may be painted while the banners still load
            for (int i = 2; i < seen.size(); i++) {
                // Each colour must follow the one before it in file order, wrapping round: after
                // BLUE at index 2 comes (2+1)%3 = 0, which is RED.
                assertEquals(order.get((order.indexOf(seen.get(i - 1)) + 1) % 3), seen.get(i), seen.toString());
            }
        }
    }

    @Test
    void showsTheBannersOfTheParamsWithoutBannersTxt() throws Exception {
        try (Page page = new Page(null, "image1=red.png", "link1=http://a.example/red", "delay1=1",
                "image2=green.png", "link2=http://a.example/green", "delay2=1").open()) {
            page.waitFor(Page.RED);
            page.waitFor(Page.GREEN);
        }
    }

    @Test
    void refusesThe21stBannerOfTheFreeEdition() throws Exception {
        // There are 21 identical lines. The message is matched in standard output, which Page
        // captures while the page is open.
        try (Page page = new Page("red.png http://a.example/red\n".repeat(21)).open()) {
            assertEquals(List.of("Can't add more banners - maximum number of banners in Acoola Free is 20."),
                    page.lines("Can't add"));
        }
    }
}
