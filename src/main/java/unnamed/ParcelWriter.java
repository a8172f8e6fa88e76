/*
 * Writes fields into a Parcel as a header, a length and a body. beginHeader writes the header and
 * a zero length and returns where the body starts. finishHeader, called once the body is written,
 * writes the real length back. writeParcelable wraps writeToParcel between the two.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes fields as an int header (0xFFFF in the top half, the field id below) and an int length,
 * so a reader can skip fields it does not know. The length is patched in once the field is written.
 */
public final class ParcelWriter {
    // Returns where the field's body starts; finishHeader needs it.
    public static int beginHeader(int id, Parcel parcel) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void finishHeader(int start, Parcel parcel) {
        int end = parcel.dataPosition();
        // The length slot is the int just before start. With start 8 and a 12-byte body ending at
        // 20, 12 is written at 4 and writing resumes at 20.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    // A null parcelable is left out; the reader then keeps null.
    public static void writeParcelable(Parcel parcel, int fieldId, Parcelable parcelable, int flags) {
        if (parcelable == null) {
            return;
        }
        int start = beginHeader(fieldId, parcel);
        parcelable.writeToParcel(parcel, flags);
        finishHeader(start, parcel);
    }
}
