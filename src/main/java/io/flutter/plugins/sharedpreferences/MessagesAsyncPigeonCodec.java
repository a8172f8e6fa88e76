/*
 * Lets three plugin types cross the Flutter platform channel on top of StandardMessageCodec.
 * writeValue tags each one with a byte from 129 to 131 and then writes its payload, and
 * readValueOfType turns the tag back into the type. The lookup result type travels as its raw
 * number. The options and the string list result travel as two-element lists built by their toList
 * methods, which the reader unpacks by index. Any other value or tag goes to the standard codec,
 * so the two methods must be changed together.
 */
package io.flutter.plugins.sharedpreferences;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import io.flutter.plugin.common.StandardMessageCodec;

public abstract class MessagesAsyncPigeonCodec extends StandardMessageCodec {
   @Override
   public final Object readValueOfType(byte type, ByteBuffer buffer) {
      // Type tags arrive as signed bytes, so -127, -126 and -125 are the 129, 130 and 131 that
      // writeValue writes.
      if (type == -127) {
         // writeValue boxes the raw value as a Long, so the standard codec reads it back as a
         // Long.
         Long raw = (Long) this.readValue(buffer);
         if (raw != null) {
            // The raw value travels as a long and is narrowed to int here. A null payload decodes
            // to null rather than a type.
            return StringListLookupResultType.Companion.ofRaw((int) raw.longValue());
         } else {
            return null;
         }
      } else if (type == -126) {
         Object value = this.readValue(buffer);
         List<?> list;
         // A payload that is not a list, including null, decodes to null instead of options.
         if (value instanceof List) {
            list = (List<?>) value;
         } else {
            list = null;
         }

         if (list != null) {
            // Field order must match the list written by toList: name at index 0, flag at index 1.
            String name = (String) list.get(0);
            // The flag is unboxed, so the list must hold a Boolean at index 1.
            boolean flag = (Boolean) list.get(1);
            return new SharedPreferencesPigeonOptions(name, flag);
         } else {
            return null;
         }
      } else if (type == -125) {
         Object value = this.readValue(buffer);
         List<?> list;
         if (value instanceof List) {
            list = (List<?>) value;
         } else {
            list = null;
         }

         if (list != null) {
            // Same rule here: text at index 0, lookup type at index 1.
            String text = (String) list.get(0);
            // The list elements were read through this same codec, so a 129 tag inside the list
            // has already become the enum, or null for an unknown raw value.
            StringListLookupResultType resultType = (StringListLookupResultType) list.get(1);
            return new StringListResult(text, resultType);
         } else {
            return null;
         }
      } else {
         return super.readValueOfType(type, buffer);
      }
   }

   @Override
   public final void writeValue(ByteArrayOutputStream stream, Object value) {
      // Each custom type is written as a one-byte tag and then its payload. readValueOfType must
      // map every tag back to the same type.
      if (value instanceof StringListLookupResultType) {
         // For JSON_ENCODED the stream gets the tag 129 and then the long 1.
         stream.write(129);
         // the raw value is written as a long
         this.writeValue(stream, (long) ((StringListLookupResultType) value).getRaw());
      } else if (value instanceof SharedPreferencesPigeonOptions) {
         stream.write(130);
         this.writeValue(stream, ((SharedPreferencesPigeonOptions) value).toList());
      } else if (value instanceof StringListResult) {
         stream.write(131);
         // The list goes back through this writeValue, so the lookup type inside it gets its own
         // 129 tag.
         this.writeValue(stream, ((StringListResult) value).toList());
      } else {
         super.writeValue(stream, value);
      }
   }
}
