/*
 * A shared instance whose class setup builds field properties for tags 1, 2 and 3 with default
 * integer encoding. encode never returns normally: throw null raises NullPointerException for null
 * input, and any other input gets ClassCastException.
 */
package unnamed;

public final class ProtoEncoder implements ValueEncoder {

      public static final ProtoEncoder INSTANCE = new ProtoEncoder();

      static {
        FieldProperties.build(FieldProperties.of(TagAnnotation.class, new TagValue(1, IntEncoding.DEFAULT)));
        FieldProperties.build(FieldProperties.of(TagAnnotation.class, new TagValue(2, IntEncoding.DEFAULT)));
        FieldProperties.build(FieldProperties.of(TagAnnotation.class, new TagValue(3, IntEncoding.DEFAULT)));
      }

      @Override
      public final void encode(Object obj, Object encoder) {
        if (obj == null) {
          EncoderContext encoder2 = (EncoderContext) encoder;
          throw null;
        }
        throw new ClassCastException();
      }
    }
