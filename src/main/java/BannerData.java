/*
 * Holds one banner's image and link addresses, its hold converted from seconds to milliseconds,
 * and its decoded image, null while unloaded.
 */
import java.awt.Image;
import java.net.URL;

class BannerData {
    Image image = null;
    URL imageUrl;
    URL linkUrl;
    int delay;

    public BannerData(URL imageUrl, URL linkUrl, int delay) {
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
        this.delay = delay * 1000;
    }

    public final void setImage(Image image) {
        this.image = image;
    }
}
