/*
 * Signed test: true unless the byte is 0x80 to 0xBF.
 */
package unnamed;

public abstract class Utf8ChecksCopy {

  public static boolean isNotContinuation(byte b) {
    return b > (byte) 0xbf;
  }
}
