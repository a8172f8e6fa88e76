/*
 * Holds the text that NotificationBuilder.build puts into a big-text style.
 */
package unnamed;

/** Big-text style: the long text shown when the notification is expanded. */
public final class ExpandedTextStyle {
    public final int kind;
    public CharSequence bigText;

    public ExpandedTextStyle(int kind) {
        this.kind = kind;
    }
}
