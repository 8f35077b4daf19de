/*
 * Holds one premium flag in a lazily created, process-wide instance. isPremium returns whatever
 * setPremium last stored, which is false at start, and purchase calls its listener back on the
 * caller's thread before it returns.
 */
package app.common.core.kit.service;

/**
 * Whether the user bought premium. There is no billing service in this build (stand-in): the
 * answer is "not premium" unless setPremium changed it, and a purchase is never paid.
 */
public class PremiumManager {
    public interface PurchaseListener {
        void onPurchaseResult(boolean paid);
    }

    private static PremiumManager instance;
    private boolean premium;

    /**
     * Synchronized so that two threads making the first call cannot each build their own instance.
     */
    public static synchronized PremiumManager getInstance() {
        if (instance == null) {
            instance = new PremiumManager();
        }
        return instance;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    /** Buys premium: the stand-in billing answers "not paid" at once. */
    public void purchase(PurchaseListener listener) {
        listener.onPurchaseResult(false);
    }
}
