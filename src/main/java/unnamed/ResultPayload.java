/*
 * Parcelable carrying one string. writeToParcel writes value and CREATOR reads it back in the same
 * order, so both sides must change together. A null value also round-trips, since Parcel marks
 * null strings.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** The result data that travels beside a Status. */
public final class ResultPayload extends SafeParcelableBase {
    public static final Parcelable.Creator<ResultPayload> CREATOR = new Parcelable.Creator<ResultPayload>() {
        @Override
        public ResultPayload createFromParcel(Parcel in) {
            return new ResultPayload(in.readString());
        }

        @Override
        public ResultPayload[] newArray(int size) {
            return new ResultPayload[size];
        }
    };

    public final String value;

    public ResultPayload(String value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }
}
