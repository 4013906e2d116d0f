/**
 * Background thread that, until finish is called, waits up to period milliseconds and then has the
 * banner load its next entry; finish sets the flag and notifies the monitor to end the wait early.
 */
class BannerLoader extends Thread {
    // Variable to check if finish was requested.
    boolean finished = false;
    int period = 20000;
    Banner banner;

    public BannerLoader(Banner banner, int period) {
        super();
        this.banner = banner;
        this.period = period;
    }

    public final void run() {
        while (!finished) {
            try {
                synchronized (this) {
                    wait(period);
                }
            } catch (InterruptedException e) {
            }
            banner.loadNextBanner();
        }
    }

    public final void finish() {
        finished = true;
        synchronized (this) {
            notify();
        }
    }
}
