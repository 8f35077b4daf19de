/*
 * Holds the server config in static fields shared by the whole process. ConnectivityChecker writes
 * updateState, adConfig and shopData from one Response, and screens read them afterwards. Each
 * field is replaced as a whole object, never merged. Until a fetch succeeds they stay at -1 and
 * null, and because nothing here persists them they start that way again after a process restart.
 */
package app.photo.core.util;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

import app.photo.core.model.AdMaterialItem;
import app.photo.core.shop.item.MaterialItem;

/**
 * Configuration the app gets from its server at start-up. The start-up fetch fills it and then
 * sends the "com.frmart.photoframe.PROCESS_RESPONSE" broadcast.
 */
public class AppConfig {
    /**
     * -1: not fetched yet (or running), screens wait for its broadcast. 0: nothing to do.
     * 1: an optional update is available (offered once). 2: the update is forced.
     * The home screen starts the fetch while this is -1 (ConnectivityChecker.check()).
     */
    public static int updateState = -1;

    /** Null until the fetch delivered it. */
    public static AdConfig adConfig;

    /** Null until the fetch delivered it. */
    public static ShopData shopData;

    /** Shared access for code that reads the store list through an instance. */
    public static AppConfig instance = new AppConfig();

    /**
     * The shop materials (shopData's main items), so a download marked here shows on the home
     * list too. Empty while nothing has been fetched.
     */
    public List<MaterialItem> getStoreMaterials() {
        // Both null cases are covered, so callers can iterate the result without checks of their
        // own.
        if (shopData == null || shopData.getMainItems() == null) {
            return new ArrayList<>();
        }
        // The live list is returned, so adding or removing entries through it changes shopData
        // too; the empty fallback is a new list on each call, so changes made to it are lost.
        return shopData.getMainItems();
    }

    /** What the config server answers; check() copies it into the static fields. */
    public static class Response {
        /**
         * Same names as the statics they are copied into; an updateState missing from the answer
         * reads 0, which means nothing to do.
         */
        public int updateState;
        public AdConfig adConfig;
        public ShopData shopData;
    }

    public static class AdConfig {
        private String serverUrl;
        /**
         * The constructor always overwrites this 10 with its argument.
         */
        private int maxItems = 10;

        public AdConfig(String serverUrl, int maxItems) {
            this.serverUrl = serverUrl;
            this.maxItems = maxItems;
        }

        /** Base URL of the house-ad server. */
        public String getServerUrl() {
            return serverUrl;
        }

        /** How many entries of the shop list the home screen looks at. */
        public int getMaxItems() {
            return maxItems;
        }
    }

    public static class ShopData {
        private List<MaterialItem> mainItems;
        private SortedMap<Integer, AdMaterialItem> slotItems;

        public ShopData(List<MaterialItem> mainItems, SortedMap<Integer, AdMaterialItem> slotItems) {
            this.mainItems = mainItems;
            this.slotItems = slotItems;
        }

        /** All shop materials, in shop order. */
        public List<MaterialItem> getMainItems() {
            return mainItems;
        }

        /** Ad slots by list position, in ascending position order. */
        public SortedMap<Integer, AdMaterialItem> getSlotItems() {
            return slotItems;
        }
    }

    /**
     * Hair colours offered for a sticker (FrameEditorActivity's hair colour list, 1-based in the
     * adapter): black, dark brown, brown, auburn, copper, golden blonde, ash blonde, platinum,
     * grey, burgundy, pink, violet, blue.
     */
    public static int[] hairColors = {
            0xFF1C1C1C, 0xFF3B2219, 0xFF6A4E42, 0xFF922724, 0xFFB55A30, 0xFFD4AF37, 0xFFC8B79E,
            0xFFE5E4E2, 0xFF9E9E9E, 0xFF800020, 0xFFE75480, 0xFF7F00FF, 0xFF1E5AA8};
}
