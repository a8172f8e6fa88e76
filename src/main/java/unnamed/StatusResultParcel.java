/*
 * Carries a status and a result payload. writeToParcel stores them as fields 1 and 2 of one header
 * block, and CREATOR is a ParcelCreator built with 8.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

/** Wraps a Status and a result so that they can be written to a Parcel. */
public final class StatusResultParcel extends SafeParcelableBase {
    public static final Parcelable.Creator<StatusResultParcel> CREATOR = new ParcelCreator(8);
    public final Status status;
    public final ResultPayload data;

    public StatusResultParcel(Status status, ResultPayload data) {
        this.status = status;
        this.data = data;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // finishHeader takes the value returned by beginHeader to close the block, so every field
        // write stays between the two calls.
        int out = ParcelWriter.beginHeader(20293, dest);
        ParcelWriter.writeParcelable(dest, 1, this.status, flags);
        ParcelWriter.writeParcelable(dest, 2, this.data, flags);
        ParcelWriter.finishHeader(out, dest);
    }
}
