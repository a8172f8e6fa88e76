/*
 * Wraps the JVM's sun.misc.Unsafe in one shared instance, memory, which is loaded reflectively
 * when the class initializes. Reads and writes take the field offset first and the object second,
 * the reverse of Unsafe's own argument order.
 */
package unnamed;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * Reads and writes object fields by offset, as generated message code does.
 */
public final class UnsafeAccess {
  public static final UnsafeAccess memory = new UnsafeAccess(loadUnsafe());

  public final Unsafe unsafe;

  private UnsafeAccess(Unsafe unsafe) {
    this.unsafe = unsafe;
  }

  public Object getObject(long offset, Object target) {
    return unsafe.getObject(target, offset);
  }

  public static void putObject(long offset, Object target, Object value) {
    memory.unsafe.putObject(target, offset, value);
  }

  // Unsafe has no public constructor; its one instance sits in a private static field.
  private static Unsafe loadUnsafe() {
    try {
      Field field = Unsafe.class.getDeclaredField("theUnsafe");
      field.setAccessible(true);
      // If the field cannot be read, the IllegalStateException escapes the static initializer and
      // the class fails to initialize.
      return (Unsafe) field.get(null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
