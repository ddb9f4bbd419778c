/*
 * Counts new posts across the aggregator's social sources and posts one notification with the
 * total. onHandleIntent opens the managers, and when the aggregator calls onCompleted, ticker
 * walks every source and fetches its posts through SocialManager. It counts those dated at or
 * after the controller's ticker timestamp that CFCerebroTickerFilters keeps, then hands the total
 * to notify. A source is read only when its third party is enabled, and Facebook and Twitter also
 * need a signed-in user. Failures are logged and skipped per post or per source, so one bad feed
 * does not stop the others being counted.
 */
package fox.android.css;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.api.services.youtube.model.Video;
import com.tumblr.jumblr.types.Post;

import fox.android.css.models.ThirdPartyManager;

import jargon.android.social.Instagramer;
import jargon.android.x.DBG;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import twitter4j.HashtagEntity;
import twitter4j.Status;

public class CFCerebroTickerService extends IntentService implements SocialAggregatorManager.Listener
{
    /**
     * Names the worker thread and, through its hash, gives the fixed notification id.
     */
    private static final String NAME = "CFCerebroTickerService";

    public CFCerebroTickerService()
    {
        super(NAME);
    }

    //region Events

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Both managers are opened here, the social one only when no console holds it, since
        // opening it replaces the managers that the console's screens sign in and listen through.
        // The count runs later, from onCompleted, once the aggregator reports it is done.
        if (CSSApplication.activityinstances.isEmpty())
            SocialManager.instance.open(this);
        SocialAggregatorManager.instance.open(this, this);
    }

    @Override
    public void onCompleted()
    {
        // Runs the count when the aggregator reports to this listener that it has finished.
        ticker();
    }

    //endregion

    private void ticker()
    {
        // Every date test below uses !before, so a post stamped exactly at this instant is
        // counted.
        Date updated = new Date(CSSController.instance.queryTickerTimestamp());
        int updates = 0;

        for (SocialAggregatorSource source : SocialAggregatorManager.instance.getSources())
        {
            if (source.type.equals("facebook"))
            {
                // The filter runs once per source on a post with no tags, since Facebook is not
                // tag-checked. The result depends only on source and department, and a dropped
                // source is skipped before any fetch.
                if (ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.FACEBOOK) && SocialManager.instance.isFacebookLoggedIn())
                {
                    try
                    {
                        CFCerebroTicker.CFCTPost post = new CFCerebroTicker.CFCTPost();
                        post.source = source.type;
                        post.department = source.department;

                        if (CFCerebroTickerFilters.filter(post))
                            continue;

                        String response = SocialManager.instance.getFacebookPostsSync(source.username);
                        JSONObject jsonRoot = new JSONObject(response);
                        JSONArray jsonArray = jsonRoot.getJSONArray("data");
                        // Z accepts a numeric offset such as +0000. A created_time that fails to
                        // parse is logged and not counted.
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

                        int length = jsonArray.length();

                        // Facebook posts are counted by date alone; no tag filter is applied to
                        // them.
                        for (int n = 0; n < length; ++n)
                        {
                            try
                            {
                                JSONObject jsonItem = jsonArray.getJSONObject(n);
                                Date date = df.parse(jsonItem.getString("created_time"));

                                if (!date.before(updated))
                                    updates += 1;
                            }
                            catch (Exception e)
                            {
                                DBG.msg("Service: Ignore Invalid Facebook Post");
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        DBG.msg("Service: Ignore Invalid Facebook Source");
                    }
                }
            }
            else if (source.type.equals("twitter"))
            {
                if (ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.TWITTER) && SocialManager.instance.isTwitterLoggedIn())
                {
                    try
                    {
                        // Each status is checked by date first and then filtered with its hashtag
                        // texts as tags. Here continue skips only that status.
                        for (Status status : SocialManager.instance.getTwitterPostsSync(source.username, 0))
                        {
                            try
                            {
                                if (!status.getCreatedAt().before(updated))
                                {
                                    CFCerebroTicker.CFCTPost post = new CFCerebroTicker.CFCTPost();
                                    post.source = source.type;
                                    post.department = source.department;
                                    post.tags = new LinkedList<>();

                                    for (HashtagEntity tag : status.getHashtagEntities())
                                        post.tags.add(tag.getText());

                                    if (CFCerebroTickerFilters.filter(post))
                                        continue;

                                    updates += 1;
                                }
                            }
                            catch (Exception e)
                            {
                                DBG.msg("Service: Ignore Invalid Twitter Post");
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        DBG.msg("Service: Ignore Invalid Twitter Source");
                    }
                }
            }
            else if (source.type.equals("instagram"))
            {
                // Unlike Facebook and Twitter, Instagram has no sign-in check. Each post's tag
                // array is wrapped as a list for the filter.
                if (ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.INSTAGRAM))
                {
                    try
                    {
                        for (Instagramer.Post post : SocialManager.instance.getInstagramPosts(source.username, 0))
                        {
                            try
                            {
                                if (!post.created.before(updated))
                                {
                                    CFCerebroTicker.CFCTPost ctpost = new CFCerebroTicker.CFCTPost();
                                    ctpost.source = source.type;
                                    ctpost.department = source.department;
                                    ctpost.tags = Arrays.asList(post.tags);

                                    if (CFCerebroTickerFilters.filter(ctpost))
                                        continue;

                                    updates += 1;
                                }
                            }
                            catch (Exception e)
                            {
                                DBG.msg("Service: Ignore Invalid Instagram Post");
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        DBG.msg("Service: Ignore Invalid Instagram Source");
                    }
                }
            }
            else if (source.type.equals("tumblr"))
            {
                if (ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.TUMBLR))
                {
                    try
                    {
                        for (Post post : SocialManager.instance.getTumblrPosts(source.username))
                        {
                            try
                            {
                                // Tumblr timestamps are in seconds and Date takes milliseconds, so
                                // 1,400,000,000 becomes 1,400,000,000,000.
                                Date postdate = new Date(post.getTimestamp() * 1000);

                                if (!postdate.before(updated))
                                {
                                    CFCerebroTicker.CFCTPost ctpost = new CFCerebroTicker.CFCTPost();
                                    ctpost.source = source.type;
                                    ctpost.department = source.department;
                                    ctpost.tags = post.getTags();

                                    if (CFCerebroTickerFilters.filter(ctpost))
                                        continue;

                                    updates += 1;
                                }
                            }
                            catch (Exception e)
                            {
                                DBG.msg("Service: Ignore Invalid Tumblr Post");
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        DBG.msg("Service: Ignore Invalid Tumblr Source");
                    }
                }
            }
            else if (source.type.equals("youtube"))
            {
                if (ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.YOUTUBE))
                {
                    try
                    {
                        // As with Facebook, the filter runs once per source before any fetch, and
                        // continue skips the whole source.
                        CFCerebroTicker.CFCTPost post = new CFCerebroTicker.CFCTPost();
                        post.source = source.type;
                        post.department = source.department;

                        if (CFCerebroTickerFilters.filter(post))
                            continue;

                        for (Video item : SocialManager.instance.getYoutubePosts(source.username))
                        {
                            try
                            {
                                // getPublishedAt returns a DateTime whose getValue is milliseconds
                                // since the epoch.
                                Date postdate = new Date(item.getSnippet().getPublishedAt().getValue());

                                if (!postdate.before(updated))
                                    updates += 1;
                            }
                            catch (Exception e)
                            {
                                // videos without a usable publish date are skipped
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        DBG.msg("Service: Ignore Invalid Youtube Source");
                    }
                }
            }
        }

        // Also called with zero, in which case notify posts nothing.
        notify(updates);
    }

    private void notify(int notifications)
    {
        if (notifications > 0)
        {
            // The back stack is built from CSSActivity's declared parents, so going back from the
            // launched screen passes through them.
            TaskStackBuilder stack = TaskStackBuilder.create(this);
            stack.addParentStack(CSSActivity.class);
            stack.addNextIntent(new Intent(this, CSSActivity.class));

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // intent each time.
            PendingIntent launch = stack.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
            notification.setSmallIcon(R.drawable.prometheus_icon);
            notification.setContentTitle(getResources().getString(R.string.ticker_notification_title));
            notification.setContentText(notifications + " " + getResources().getString(R.string.ticker_notification_message));
            notification.setTicker(notifications + " " + getResources().getString(R.string.ticker_notification_message));
            // The notification is dismissed when the user taps it.
            notification.setAutoCancel(true);
            notification.setOngoing(false);
            notification.setContentIntent(launch);

            // NOTIFICATION_SOUND_OFF, or any other value, sets no sound.
            if (CSSController.instance.getNotificationSound() == CFCerebroTickerFilters.NOTIFICATION_SOUND_DEFAULT)
                notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            else if (CSSController.instance.getNotificationSound() == CFCerebroTickerFilters.NOTIFICATION_SOUND_XMEN)
                notification.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notification));

            if (CSSController.instance.getNotificationVibrate())
                notification.setVibrate(new long[] { 0, 1000 });

            NotificationManager nmanager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // Because the id is fixed, each new count replaces the previous notification instead
            // of stacking a new one.
            nmanager.notify(NAME.hashCode(), notification.build());
        }
    }
}
