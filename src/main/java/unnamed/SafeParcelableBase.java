/*
 * Supplies describeContents returning 0 for every subclass, so a subclass only needs writeToParcel
 * and a CREATOR.
 */
package unnamed;

import android.os.Parcelable;

/** Base of the parcelables written with ParcelWriter's field headers; they hold no file descriptors. */
public abstract class SafeParcelableBase implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
