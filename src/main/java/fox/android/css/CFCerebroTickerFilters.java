/*
 * Decides whether a social post is left out of the ticker, returning true to drop it and false to
 * keep it, and also holds the option codes for notification sound and frequency. A post is kept
 * only when the controller allows both its source and its department. Twitter, Instagram and
 * Tumblr posts must also carry a tag listed by a movie whose filter is on. The two filter
 * overloads apply the same rule to the two post types.
 */
package fox.android.css;

import java.util.Locale;

public class CFCerebroTickerFilters
{
    /**
     * Sound codes compared with getNotificationSound when the service builds a notification.
     */
    public static final int NOTIFICATION_SOUND_OFF = 0;
    public static final int NOTIFICATION_SOUND_DEFAULT = 1;
    public static final int NOTIFICATION_SOUND_XMEN = 2;

    public static final int NOTIFICATION_FREQUENCY_OFF = 0;
    public static final int NOTIFICATION_FREQUENCY_HOURLY = 1;
    public static final int NOTIFICATION_FREQUENCY_DAILY = 2;
    public static final int NOTIFICATION_FREQUENCY_WEEKLY = 3;

    public static boolean filter(final CFCerebroTicker.CFCTPost post)
    {
        boolean filter = true;

        if (CSSController.instance.getSocialFilter(post.source) && CSSController.instance.getAccountFilter(post.department))
        {
            // Only these three sources are checked by tag. Facebook and YouTube posts pass on
            // source and department alone. Each tag is lower-cased with Locale.US, so Marvel
            // becomes marvel and matches only a lower-case movie tag. Null tags count as no match,
            // which drops the post.
            if (post.source.equals("twitter") || post.source.equals("instagram") || post.source.equals("tumblr"))
            {
                boolean tagfilter = false;

                if (post.tags != null)
                {
                    for (String tag : post.tags)
                    {
                        for (SocialAggregatorMovie movie : SocialAggregatorManager.instance.getMovies())
                        {
                            if (CSSController.instance.getMovieFilter(movie.title))
                                if (movie.tags.contains(tag.toLowerCase(Locale.US)))
                                    tagfilter = true;
                        }
                    }
                }

                if (!tagfilter)
                    return filter;
            }

            filter = false;
        }

        return filter;
    }

    /**
     * Applies the same rule as the overload above, for CFSPost.
     */
    public static boolean filter(final CFSPost post)
    {
        boolean filter = true;

        if (CSSController.instance.getSocialFilter(post.source) && CSSController.instance.getAccountFilter(post.department))
        {
            if (post.source.equals("twitter") || post.source.equals("instagram") || post.source.equals("tumblr"))
            {
                boolean tagfilter = false;

                if (post.tags != null)
                {
                    for (String tag : post.tags)
                    {
                        for (SocialAggregatorMovie movie : SocialAggregatorManager.instance.getMovies())
                        {
                            if (CSSController.instance.getMovieFilter(movie.title))
                                if (movie.tags.contains(tag.toLowerCase(Locale.US)))
                                    tagfilter = true;
                        }
                    }
                }

                if (!tagfilter)
                    return filter;
            }

            filter = false;
        }

        return filter;
    }
}
