package com.mivinix.mastermind.model.datatype;

import com.velvino.common.model.api.Notification;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * Custom data wrapper for a complete notification.
 *
 */
@SuppressWarnings("unused")
public class NotificationData extends Notification {

    /**
     * Custom comparator for NotificationData. Compares NotificationData objects based on the time
     * the new data was created.
     *
     */
    public static class NotificationDataComparator implements Comparator<NotificationData> {

        /**
         * Orders oldest first: the notification with the smaller getTime() sorts before the larger
         * one.
         */
        @Override
        public int compare(NotificationData lhs, NotificationData rhs) {
            // Compare without narrowing the long difference to int.
            return Long.compare(lhs.getTime(), rhs.getTime());
        }
    }

    private String titlePrimary;

    private String titleSecondary;

    private boolean isTitleProcessed;

    public NotificationData(
            final String id,
            final String title,
            final String body,
            final String details,
            final String[] actions,
            final String source,
            final long posted,
            final boolean persistent,
            final int color,
            final int groupId) {
        super(id, title, body, details, actions, source, posted, persistent, color, groupId);
    }

    public NotificationData(final JSONObject json) {
        super(json);
    }

    public String getColorHex() {
        // Drops the alpha byte and pads to six hex digits, e.g. 0xFF336699 gives "#336699" and
        // 0xFF gives "#0000FF". Returns null when there is no color.
        return hasColor() ? String.format("#%06X", (0xFFFFFF & getColor())) : null;
    }

    /**
     * Parsing never leaves titlePrimary null, so once the title has been parsed this returns true,
     * even for a null title.
     */
    public boolean hasTitlePrimary() {
        return getTitlePrimary() != null;
    }

    public String getTitlePrimary() {
        // Both title getters share this flag, so the first call to either one parses both parts. A
        // title that changes later is not parsed again.
        if (!isTitleProcessed) {
            extractImpliedTitlePrimaryAndSecondary(getTitle());
            isTitleProcessed = true;
        }

        return titlePrimary;
    }

    public boolean hasTitleSecondary() {
        return getTitleSecondary() != null;
    }

    public String getTitleSecondary() {
        if (!isTitleProcessed) {
            extractImpliedTitlePrimaryAndSecondary(getTitle());
            isTitleProcessed = true;
        }

        return titleSecondary;
    }

    /**
     * Checks to see data for two notifications matches.
     *
     * @param incomingNotification the new notification
     * @return true if the two notifications are the same
     */
    public boolean isSame(final NotificationData incomingNotification) {
        if (this == incomingNotification) return true;
        try {
            if (incomingNotification == null || getClass() != incomingNotification.getClass() )
                return false;

            NotificationData that = incomingNotification;
            // Call getters for lazily built titles.
            getTitlePrimary();
            incomingNotification.getTitlePrimary();

            // Reads the fields directly, which is valid only because the getters above have forced
            // both titles to be parsed. A null field on this side is skipped, so it matches any
            // value on the other notification.
            if (titlePrimary != null && !titlePrimary.equals(that.titlePrimary)) return false;
            if (titleSecondary != null && !titleSecondary.equals(that.titleSecondary))
                return false;
            if (body != null && !body.equals(that.body)) return false;
            if (details != null && !details.equals(that.details)) return false;
            if (source != null && !source.equals(that.source)) return false;
        } catch (Exception e) {
            // Any exception during the comparison counts as "not the same".
            return false;
        }
        return true;
    }

    /**
     * Attempt to extract the implied names from notification's title. Arbitrary formatting, so
     * using a find first match rather than looping the entire title.
     *
     * @param aTitle the title extract data from
     */
    private void extractImpliedTitlePrimaryAndSecondary(final String aTitle) {
        // Uses empty strings rather than null, so callers always get a non-null part back.
        if (aTitle == null) {
            titlePrimary = "";
            titleSecondary = "";
            return;
        }
        titlePrimary = aTitle;
        titleSecondary = "";

        // Titles that start with "The " or contain a comma are kept whole as the primary part.
        // Otherwise the title splits at the first ':' or '-', e.g. "Alice: Hello" gives "Alice"
        // and "Hello".
        if (!(aTitle.startsWith("The ")) && !(aTitle.contains(","))) {
            String[] split = aTitle.split("[:-]", 2);
            if (split.length == 2) {
                titlePrimary = split[0];
                // The +1 skips the separator character. "Alice:" still splits into two parts,
                // giving "Alice" and "".
                titleSecondary = aTitle.substring(titlePrimary.length() + 1);
            } else {
                // Falls back to the first space or '@'. The separator stays in the secondary part
                // until the trim, e.g. "Bob@home" gives "Bob" and "@home".
                split = aTitle.split("[ @]", 2);
                if (split.length == 2) {
                    titlePrimary = split[0];
                    titleSecondary = aTitle.substring(titlePrimary.length());
                }
            }
        }
        titlePrimary = titlePrimary.trim();
        titleSecondary = titleSecondary.trim();

    }
}
