/*
 * Turns a color selector XML into a ColorStateList.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public final class ColorStateListParser {
  /** Inflates a selector XML through the framework. */
  public static ColorStateList inflate(Resources resources, XmlPullParser parser, Resources.Theme theme)
      throws XmlPullParserException, IOException {
    // Theme attribute references in the XML are resolved against the given theme; a malformed
    // document comes out as XmlPullParserException.
    return ColorStateList.createFromXml(resources, parser, theme);
  }
}
