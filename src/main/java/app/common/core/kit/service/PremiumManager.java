package app.common.core.kit.service;

/**
 * Whether the user bought premium. There is no billing service in this build (stand-in): the
 * answer is "not premium" unless setPremium changed it.
 */
public class PremiumManager {
    private static PremiumManager instance;
    private boolean premium;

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
}
