/*
 * Binds social ticker posts to list rows and also acts as the list's scroll listener. getView
 * reuses rows through a ViewHolder kept in the row tag. It fills in the author, the elapsed time,
 * the linked text and the source icon, then starts an ImageTask for the post picture unless a
 * fling is under way. The flinging flag links onScrollStateChanged and getView: rows bound during
 * a fling get no picture until scrolling settles and the list is rebound. Rows are recycled while
 * images load, so ImageTask checks the holder's position and post before showing its result.
 */
package fox.android.css;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Browser;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

class CFCerebroTickerAdapter extends ArrayAdapter<CFCerebroTicker.CFCTPost> implements OnScrollListener
{
    /**
     * These drawables are decoded once in the constructor and shared by every row: one icon for
     * each handled source, plus the row background.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final BitmapDrawable fbicon, twicon, instaicon, tumblricon, tubeicon, bg;

    /**
     * Set while the list is flinging and cleared on idle or touch scroll. getView starts no image
     * load while it is true.
     */
    private boolean flinging;
    /**
     * Holds the same list that is handed to ArrayAdapter, so sort, getCount and getView all work
     * on one set of posts.
     */
    private ArrayList<CFCerebroTicker.CFCTPost> posts;

    public CFCerebroTickerAdapter(Context context, ArrayList<CFCerebroTicker.CFCTPost> posts)
    {
        super(context, R.layout.cerebrotickeritem, posts);
        this.posts = posts;

        // One options object serves all six decodes. With inPurgeable and inInputShareable set,
        // older systems may reclaim the pixel memory.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inInputShareable = true;
        options.inPurgeable = true;

        // Turning inScaled off keeps each resource at its stored pixel size instead of scaling it
        // to the screen density.
        options.inScaled = false;
        // On releases before Honeycomb each bitmap is decoded at half its width and height. A
        // 100x100 icon becomes 50x50, a quarter of the pixels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            options.inSampleSize = 2;

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fb_icon, options);
        fbicon = new BitmapDrawable(bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tw_icon, options);
        twicon = new BitmapDrawable(bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ig_icon, options);
        instaicon = new BitmapDrawable(bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.yt_icon, options);
        tubeicon = new BitmapDrawable(bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tmb_icon, options);
        tumblricon = new BitmapDrawable(bitmap);

        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cerebro_ticker_item_bg, options);
        bg = new BitmapDrawable(bitmap);
    }

    /**
     * Sorts the backing list in place by the posts' natural order. The list is not notified here,
     * so rows keep their old order until the adapter is told the data changed.
     */
    public void sort()
    {
        Collections.sort(this.posts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses convertView when the list offers one. Otherwise a row is inflated without being
        // attached, since the list adds it itself.
        View rowView = convertView != null ? convertView : inflater.inflate(R.layout.cerebrotickeritem, parent, false);
        final CFCerebroTicker.CFCTPost post = posts.get(position);

        ViewHolder viewHolder;

        // A fresh row has no tag, so its child views are looked up once and cached in a new
        // holder. The background is set only here because it is the same for every post.
        if (rowView.getTag() == null)
        {
            viewHolder = new ViewHolder();

            viewHolder.bgview = (ImageView)rowView.findViewById(R.id.item_bg);
            viewHolder.user = (TextView)rowView.findViewById(R.id.ticker_user);
            viewHolder.date = (TextView)rowView.findViewById(R.id.ticker_date);
            viewHolder.text = (TextView)rowView.findViewById(R.id.ticker_message);
            viewHolder.image = (ImageView)rowView.findViewById(R.id.ticker_image);
            viewHolder.source = (ImageView)rowView.findViewById(R.id.ticker_avatar);

            viewHolder.bgview.setImageDrawable(bg);

            rowView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)rowView.getTag();
        }

        // Rebinding is keyed on position and post. A row still showing this post at this position,
        // whose post has a url and whose image is already set, is returned as it is, keeping its
        // listeners and loaded image.
        if (viewHolder.position != position || viewHolder.post != post || post.url == null || viewHolder.image.getDrawable() == null)
        {
            // A new holder starts with post null, so its first binding always passes the check
            // above.
            viewHolder.position = position;
            viewHolder.post = post;

            // The listener is replaced on each rebind, so it always captures the post now bound to
            // the row. YouTube posts open through requestLaunchBrowser and every other source
            // through requestCerebroTickerURL. Each known source logs its own analytics code, and
            // an unknown source logs nothing.
            rowView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (post.source.equals("youtube"))
                    {
                        GoogleAnalyticsManager.logCerebro("TT", "E");

                        CSSController.instance.requestLaunchBrowser(post.link);
                    }
                    else
                    {
                        CSSController.instance.requestCerebroTickerURL(post.link);

                        if (post.source.equals("facebook"))
                            GoogleAnalyticsManager.logCerebro("TT", "A");
                        else if (post.source.equals("twitter"))
                            GoogleAnalyticsManager.logCerebro("TT", "B");
                        else if (post.source.equals("instagram"))
                            GoogleAnalyticsManager.logCerebro("TT", "C");
                        else if (post.source.equals("tumblr"))
                            GoogleAnalyticsManager.logCerebro("TT", "D");
                    }
                }
            });


            viewHolder.user.setText(post.user);

            // Elapsed time is split into whole hours, then the minutes and seconds left over. For
            // 5,400 seconds this gives hours 1 with 1,800 left, so mins 30 and secs 0. Only the
            // largest nonzero unit is shown, so the label is 1 followed by the singular hour
            // string.
            long secs = (System.currentTimeMillis() - post.date.getTime()) / 1000;

            int hours = (int)(secs / 3600);
            secs %= 3600;

            int mins = (int)(secs / 60);
            secs %= 60;

            // Posts a day old or more show the full locale date instead of a relative time.
            if (hours < 24)
            {
                String time = "";

                if (hours >= 1)
                {
                    time += hours + " ";

                    if (hours == 1)
                        time += rowView.getContext().getResources().getString(R.string.ticker_hour);
                    else
                        time += rowView.getContext().getResources().getString(R.string.ticker_hours);
                }
                else if (mins >= 1)
                {
                    time += mins + " ";

                    if (mins == 1)
                        time += rowView.getContext().getResources().getString(R.string.ticker_minute);
                    else
                        time += rowView.getContext().getResources().getString(R.string.ticker_minutes);
                }
                else
                {
                    time += secs + " ";

                    if (secs == 1)
                        time += rowView.getContext().getResources().getString(R.string.ticker_second);
                    else
                        time += rowView.getContext().getResources().getString(R.string.ticker_seconds);
                }

                viewHolder.date.setText(time);
            }
            else
            {
                viewHolder.date.setText(post.date.toLocaleString());
            }

            viewHolder.text.setText(" " + post.text + " ");

            // Takes the text as setText left it, including any URLSpans the TextView added, so
            // those spans can be swapped for custom ones.
            SpannableString span = SpannableString.valueOf(viewHolder.text.getText());

            final ViewHolder textHolder = viewHolder;

            // Each URLSpan is replaced over the same range by a ClickableSpan. That span opens the
            // address with ACTION_VIEW, tagging the intent with this package so a browser can
            // reuse its window, and then clears the text view's tag.
            for (final URLSpan urlspan : viewHolder.text.getUrls())
            {
                ClickableSpan clickspan = new ClickableSpan()
                {
                    @Override
                    public void onClick(View widget)
                    {
                        Uri uri = Uri.parse(urlspan.getURL());
                        Context context = widget.getContext();
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                        context.startActivity(intent);

                        textHolder.text.setTag(false);
                    }
                };

                // The range is read before removeSpan, because a removed span no longer reports a
                // start or end.
                int start = span.getSpanStart(urlspan);
                int end = span.getSpanEnd(urlspan);
                span.removeSpan(urlspan);
                span.setSpan(clickspan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            viewHolder.text.setText(span);
            viewHolder.text.setTag(true);
            viewHolder.text.setMovementMethod(LinkMovementMethod.getInstance());
            // setMovementMethod makes the text view focusable. Turning focus off again lets the
            // list row keep taking focus and row clicks.
            viewHolder.text.setFocusable(false);
            viewHolder.text.setFocusableInTouchMode(false);
            viewHolder.text.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Acts only while the tag holds true, which every binding sets; a tap on a link
                    // sets it false for that one click. It performs the same action and analytics as
                    // a row tap.
                    if (Boolean.TRUE.equals(v.getTag()))
                    {
                        if (post.source.equals("youtube"))
                        {
                            GoogleAnalyticsManager.logCerebro("TT", "E");

                            CSSController.instance.requestLaunchBrowser(post.link);
                        }
                        else
                        {
                            CSSController.instance.requestCerebroTickerURL(post.link);

                            if (post.source.equals("facebook"))
                                GoogleAnalyticsManager.logCerebro("TT", "A");
                            else if (post.source.equals("twitter"))
                                GoogleAnalyticsManager.logCerebro("TT", "B");
                            else if (post.source.equals("instagram"))
                                GoogleAnalyticsManager.logCerebro("TT", "C");
                            else if (post.source.equals("tumblr"))
                                GoogleAnalyticsManager.logCerebro("TT", "D");
                        }
                    }
                    textHolder.text.setTag(true);
                }
            });


            // The shared icon is chosen by an exact match on the source's lower-case name.
            if (post.source.equals("facebook"))
                viewHolder.source.setImageDrawable(fbicon);
            else if (post.source.equals("twitter"))
                viewHolder.source.setImageDrawable(twicon);
            else if (post.source.equals("instagram"))
                viewHolder.source.setImageDrawable(instaicon);
            else if (post.source.equals("youtube"))
                viewHolder.source.setImageDrawable(tubeicon);
            else if (post.source.equals("tumblr"))
                viewHolder.source.setImageDrawable(tumblricon);

            // Cleared first so a recycled row never shows the previous post's picture while the
            // new one loads. The null drawable also makes the next getView rebind this row.
            viewHolder.image.setImageDrawable(null);

            // No loader starts during a fling. When scrolling stops after one,
            // notifyDataSetChanged calls getView again, and the empty image forces the rebind that
            // starts the load.
            if (!flinging)
            {
                try
                {
                    new ImageTask(post, position, viewHolder).execute();
                }
                catch (Exception e)
                {
                    // the image is optional; the row is shown without it
                }
            }
        }

        return rowView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // SCROLL_STATE_IDLE has no break and falls into the touch-scroll case, so both states
        // clear flinging. Idle also rebinds the visible rows if a fling had been running, which
        // starts the image loads that were skipped.
        switch (scrollState)
        {
            case OnScrollListener.SCROLL_STATE_IDLE:
                if (flinging)
                    notifyDataSetChanged();
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                flinging = false;
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                flinging = true;
                break;
        }
    }

    /**
     * Loads one post's picture on a background thread and shows it on the main thread when done.
     * It remembers the position and post it was started for.
     */
    class ImageTask extends AsyncTask<Void, Void, Void>
    {
        private final CFCerebroTicker.CFCTPost post;
        private final int position;
        private ViewHolder holder;

        public ImageTask(CFCerebroTicker.CFCTPost post, int position, ViewHolder holder)
        {
            this.post = post;
            this.position = position;
            this.holder = holder;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // The larger of the image view's width and height is passed to loadURL. Both are zero
            // until the view has been laid out.
            post.loadURL(Math.max(holder.image.getWidth(), holder.image.getHeight()));

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // The row may have been recycled for another position or post while loading. In that
            // case the result is not shown in this row.
            if (position == holder.position && post == holder.post)
            {
                // Shows whatever post.image holds once loadURL has run.
                holder.image.setImageDrawable(post.image);
            }
        }
    }


    /**
     * Cached child views of one row. The position and post fields record which adapter position
     * and post were last bound to it.
     */
    class ViewHolder
    {
        int position;
        CFCerebroTicker.CFCTPost post;

        ImageView bgview;
        TextView user;
        TextView date;
        TextView text;
        ImageView image;
        ImageView source;
    }
}
