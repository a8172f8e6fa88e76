/*
 * Rebuilds a StatusResultParcel from a parcel written as a length-prefixed object made of
 * id-tagged fields.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

/** Reads a StatusResultParcel back from the headers ParcelWriter wrote. */
public final class ParcelCreator implements Parcelable.Creator<StatusResultParcel> {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public StatusResultParcel createFromParcel(Parcel in) {
        in.readInt(); // the object header
        // The length counts from just after itself, so end is where the object's fields stop.
        int end = in.readInt() + in.dataPosition();
        Status status = null;
        ResultPayload data = null;
        while (in.dataPosition() < end) {
            // Only the low 16 bits name the field.
            int fieldId = in.readInt() & 0xFFFF;
            int size = in.readInt();
            // next is computed before the field is read, so a reader that reads too little or too
            // much is put back in place by setDataPosition.
            int next = in.dataPosition() + size;
            if (fieldId == 1) {
                status = Status.CREATOR.createFromParcel(in);
            } else if (fieldId == 2) {
                data = ResultPayload.CREATOR.createFromParcel(in);
            }
            // Unknown fields are skipped by their length.
            in.setDataPosition(next);
        }
        // Leaves the parcel just past this object, ready for whatever comes next.
        in.setDataPosition(end);
        return new StatusResultParcel(status, data);
    }

    @Override
    public StatusResultParcel[] newArray(int size) {
        return new StatusResultParcel[size];
    }
}
