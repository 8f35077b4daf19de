/*
 * Holds one set of filter panel choices as five ints that can be copied, compared, cleared and
 * written to a Parcel. copyFrom is the single copy path and is also used by the copy constructor,
 * while differsFrom compares the same five fields. The Parcel constructor reads them back in the
 * order writeToParcel writes them.
 */
package photo.common.lib.core.data.params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The effect choices of the filter panel: which overlay and which texture are selected (0 means
 * none) and the id of the effect they belong to, plus the two adjustment levels of the editor's
 * adjust panel (0 = unchanged). Saved in the fragment state as a Parcelable.
 */
public class EffectParams implements Parcelable {
    public int effectId;
    public int overlayPosition;
    public int texturePosition;
    public int primaryLevel;
    public int secondaryLevel;

    public EffectParams() {
    }

    public EffectParams(EffectParams other) {
        copyFrom(other);
    }

    /**
     * Reads in exactly the order writeToParcel writes, so a new field must be added at the same
     * place in both.
     */
    protected EffectParams(Parcel in) {
        effectId = in.readInt();
        overlayPosition = in.readInt();
        texturePosition = in.readInt();
        primaryLevel = in.readInt();
        secondaryLevel = in.readInt();
    }

    public int getEffectId() {
        return effectId;
    }

    public void copyFrom(EffectParams other) {
        effectId = other.effectId;
        overlayPosition = other.overlayPosition;
        texturePosition = other.texturePosition;
        primaryLevel = other.primaryLevel;
        secondaryLevel = other.secondaryLevel;
    }

    /** Clears the selection: no overlay, no texture, levels 0. The effect id is kept. */
    public void reset() {
        // effectId is left alone, so a reset panel still belongs to the same effect.
        overlayPosition = 0;
        texturePosition = 0;
        primaryLevel = 0;
        secondaryLevel = 0;
    }

    public boolean differsFrom(EffectParams other) {
        // A null other counts as different, so comparing against no saved state reports a change.
        return other == null
                || effectId != other.effectId
                || overlayPosition != other.overlayPosition
                || texturePosition != other.texturePosition
                || primaryLevel != other.primaryLevel
                || secondaryLevel != other.secondaryLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(effectId);
        dest.writeInt(overlayPosition);
        dest.writeInt(texturePosition);
        dest.writeInt(primaryLevel);
        dest.writeInt(secondaryLevel);
    }

    public static final Creator<EffectParams> CREATOR = new Creator<EffectParams>() {
        @Override
        public EffectParams createFromParcel(Parcel in) {
            return new EffectParams(in);
        }

        @Override
        public EffectParams[] newArray(int size) {
            return new EffectParams[size];
        }
    };
}
