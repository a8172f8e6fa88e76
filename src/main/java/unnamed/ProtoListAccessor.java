package unnamed;

public final class ProtoListAccessor {
  /**
   * Returns the list stored at fieldOffset, first swapping in a modifiable copy when needed.
   */
  public static ProtoList getOrCreateList(long fieldOffset, Object message) {
    ProtoList list = (ProtoList) UnsafeAccess.memory.getObject(fieldOffset, message);

    // The stored list must be an ArrayProtoList. For example, size 4 is copied with capacity 8.
    if (!((ArrayProtoList) list).modifiable) {
      // Replace the list with a copy of double its size (or 10 when empty)
      ArrayProtoList arrayList = (ArrayProtoList) list;
      int size = arrayList.size;
      list = arrayList.copyWithCapacity(size == 0 ? 10 : size * 2);

      // Store the updated list back into the field
      UnsafeAccess.putObject(fieldOffset, message, list);
    }

    return list;
  }
}
