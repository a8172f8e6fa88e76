/*
 * Gathers a notification's title, text, intents, actions, style and flags, then build() copies
 * them onto a platform Notification.Builder made for the given channel. The icon and delete intent
 * are read from the notification field at build time. That field's flags are OR-ed into the result
 * after the platform builder has set its own. Texts are cut only when they pass through
 * limitLength before being stored.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects a notification's parts in public fields; icon, flags and deleteIntent are set on
 * {@link #notification} directly, and build() hands everything to a platform builder.
 */
public final class NotificationBuilder {
    // Longer texts are cut, so an oversized row cannot make the notification fail to post.
    public static final int MAX_LENGTH = 5120;

    public final Context context;
    public final String channelId;
    public final Notification notification = new Notification();
    public final List<Notification.Action> actions = new ArrayList<>();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public int priority;
    public String category;
    public int color;
    public PendingIntent contentIntent;
    public PendingIntent fullScreenIntent;
    public ExpandedTextStyle style;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence limitLength(CharSequence text) {
        // Null passes through unchanged; a text of 6000 characters comes back as its first 5120.
        return text != null && text.length() > MAX_LENGTH ? text.subSequence(0, MAX_LENGTH) : text;
    }

    public final void setFlag(int mask, boolean on) {
        // Sets or clears only the mask's bits; for example, flags 0b0101 with mask 0b0100 and on
        // false give 0b0001.
        notification.flags = on ? notification.flags | mask : notification.flags & ~mask;
    }

    public final void setStyle(ExpandedTextStyle style) {
        this.style = style;
    }

    public final void addAction(int icon, PendingIntent intent, CharSequence title) {
        // Actions keep the order they were added in, and build() adds them in that order.
        actions.add(new Notification.Action.Builder(icon, title, intent).build());
    }

    public final Notification build() {
        Notification.Builder b = NotificationUtils.newBuilder(context, channelId)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setPriority(priority)
                .setCategory(category)
                .setColor(color)
                .setContentIntent(contentIntent)
                .setDeleteIntent(notification.deleteIntent);
        if (fullScreenIntent != null) {
            b.setFullScreenIntent(fullScreenIntent, true);
        }
        // Without a style the notification shows only the content text.
        if (style != null) {
            b.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
        }
        for (Notification.Action action : actions) {
            b.addAction(action);
        }
        Notification n = b.build();
        // Flags from setFlag are added to the ones the platform builder set, and this step never
        // clears any of them.
        n.flags |= notification.flags;
        return n;
    }
}
