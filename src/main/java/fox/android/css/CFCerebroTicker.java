/*
 * Builds a social-media ticker panel that gathers posts from Instagram, YouTube, Tumblr, Facebook
 * and Twitter sources listed by SocialAggregatorManager, merges them into one list, filters it by
 * search text and auto-scrolls through its first rows. reload() resets the per-service fetch flags
 * and opens the aggregator, at most once per 600000 ms. The aggregator's onCompleted callback
 * leads to open(), which starts one fetcher per service; each fetcher is guarded by a flag so it
 * runs once per reload. Each fetcher maps its service's posts into CFCTPost and hands them to
 * addPosts, which appends them to allposts on the list's thread and re-runs filter() to rebuild
 * the adapter. action() handles broadcast actions for expanding, contracting, searching and social
 * login, and onDestroy closes the workers and unregisters every listener added in onViewCreated.
 */
package fox.android.css;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.tumblr.jumblr.types.Photo;
import com.tumblr.jumblr.types.PhotoPost;
import com.tumblr.jumblr.types.PhotoSize;
import com.tumblr.jumblr.types.Post;
import com.tumblr.jumblr.types.VideoPost;

import fox.android.css.models.ThirdPartyManager;

import jargon.android.social.Facebooker;
import jargon.android.social.Instagramer;
import jargon.android.social.Twitterer;
import jargon.android.x.Actions;
import jargon.android.x.DBG;
import jargon.android.x.Work;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.User;

public class CFCerebroTicker extends Content implements Actions.Receiver, SocialAggregatorManager.Listener, Facebooker.Listener, Twitterer.Listener {

    /**
     * One Work per service, so each fetcher has its own runner. Each fetch method opens its Work
     * just before submitting to it, and onDestroy closes all five.
     */
    private final Work instawork = new Work("TickerInstagram");
    private final Work fbwork = new Work("TickerFacebook");
    private final Work twwork = new Work("TickerTwitter");
    private final Work tubework = new Work("TickerYoutube");
    private final Work tumblrwork = new Work("TickerTumblr");
    /**
     * auth is the login prompt shown after view creation when a Facebook or Twitter login is still
     * missing; access is shown instead when the user asks to authorize a service that is already
     * logged in.
     */
    private final PopupTickerSocialAuth auth = new PopupTickerSocialAuth();
    private final PopupTickerSocialAccess access = new PopupTickerSocialAccess();
    /**
     * Drives the 10 s auto-cycle and moves onCompleted onto this handler's thread;
     * removeCallbacksAndMessages(null) on it cancels both kinds of pending work.
     */
    private final Handler handler = new Handler();
    /**
     * Every post fetched since the last reload, before any search or filtering; the adapter holds
     * only the visible subset. It is changed through postlist.post in addPosts and read inside
     * filter's posted runnable.
     */
    private final List<CFCTPost> allposts = new ArrayList<CFCTPost>();
    private CFCerebroTickerAdapter adapter;
    private View bg;
    private ListView postlist;
    private ViewGroup emptyheader;
    private TextView searchview;
    /**
     * Next list position cycle() will select; it wraps after 5, so positions 0 to 5 are visited in
     * turn.
     */
    private int cycleposition;
    /**
     * true means no login prompt is needed for that service: it is logged in, disabled, or a login
     * has already been started. authFacebook and authTwitter only start a login while the flag is
     * false.
     */
    private boolean fblogin;
    private boolean twlogin;
    /**
     * true means that service is already fetched, or skipped, for the current reload. reload()
     * sets them all false, then sets them true again for disabled services.
     */
    private boolean instafetch;
    private boolean fbfetch;
    private boolean twfetch;
    private boolean tubefetch;
    private boolean tumblrfetch;
    /**
     * Time of the last reload that went through. Its start value of 0 lets the first reload pass
     * the 600000 ms check.
     */
    private long lastreload;
    /**
     * 600000 ms is ten minutes between accepted reloads.
     */
    private final long reloadtimer = 600000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cerebroticker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bg = view.findViewById(R.id.ticker_bg);
        postlist = (ListView) view.findViewById(R.id.ticker_list);
        adapter = new CFCerebroTickerAdapter(getActivity(), new ArrayList());
        // The header row is shown only while the list has no posts (see filter). It is added
        // before setAdapter because older ListView versions reject addHeaderView after an adapter
        // is set.
        emptyheader = (ViewGroup) getLayoutInflater(savedInstanceState).inflate(R.layout.cerebroticker_emptyitem, postlist, false);
        postlist.addHeaderView(emptyheader);
        postlist.setAdapter(adapter);
        // The adapter also listens to scrolling, so it sees which rows become visible.
        postlist.setOnScrollListener(adapter);
        // The search box sends its text as the ticker search (CSS.ACTION_CB_TICKER_SEARCH) when the keyboard's search key is pressed.
        searchview = (TextView) view.findViewById(R.id.ticker_searchview);
        searchview.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                CSSController.instance.requestTickerSearch(v.getText().toString());
                return true;
            }
        });
        // Registers for the action broadcasts handled in action(); onDestroy unregisters, as it
        // does both social listeners.
        Actions.register(getActivity(), this);
        SocialManager.instance.addFacebookListener(this);
        SocialManager.instance.addTwitterListener(this);
        // Starts the 10 s auto-cycle from the top. reload() then fetches only if ten minutes have
        // passed since the last accepted reload.
        cycleposition = 0;
        cycle();
        reload();
        // A disabled service counts as logged in here, so the login popup is never shown just
        // because of it.
        if (!ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.FACEBOOK)) {
            fblogin = true;
        }
        if (!ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.TWITTER)) {
            twlogin = true;
        }
        // The popup appears only when at least one enabled login is missing, the network is up and
        // the home panel is showing. The 200 ms delay lets the new view attach before the popup
        // opens.
        if ((!fblogin || !twlogin) && CSSController.isInternetAvailable() && CSSController.instance.queryContent("panel").equals(CFHome.class)) {
            view.postDelayed(new Runnable() {

                @Override
                public void run() {
                    auth.show(getActivity());
                }
            }, 200);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the aggregator and every fetch worker, then drops pending cycle steps, so no
        // callback reaches the panel after it is destroyed.
        SocialAggregatorManager.instance.close();
        if (adapter != null) {
            adapter.clear();
        }
        instawork.close();
        fbwork.close();
        twwork.close();
        tubework.close();
        tumblrwork.close();
        handler.removeCallbacksAndMessages(null);
        Actions.unregister(getActivity(), this);
        SocialManager.instance.removeFacebookListener(this);
        SocialManager.instance.removeTwitterListener(this);
    }

    @Override
    public void action(int action) {
        switch (action) {
            case CSS.ACTION_CONTENT:
                // Content changes reload only while the home panel shows; reload() itself still
                // skips if under ten minutes have passed.
                if (CSSController.instance.queryContent("panel").equals(CFHome.class)) {
                    reload();
                }
                break;
            case CSS.ACTION_CB_TICKER_EXPAND:
                // Stops auto-cycling, then scrolls to the top. Case CSS.ACTION_CB_TICKER_CONTRACT
                // below restarts the cycle from position 0 and clears the search.
                handler.removeCallbacksAndMessages(null);
                // The cycle stays stopped until CSS.ACTION_CB_TICKER_CONTRACT calls cycle() again.
                reset();
                break;
            case CSS.ACTION_CB_TICKER_CONTRACT:
                reset();
                cycleposition = 0;
                cycle();
                // Empties both the stored search and the search box, then asks the controller for
                // a new filter pass, so the list shows every post again.
                CSSController.instance.setTickerSearch("");
                searchview.setText("");
                CSSController.instance.requestTickerFilter();
                break;
            case CSS.ACTION_CB_AUTH_FB:
                if (!ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.FACEBOOK)) {
                    AlertManager.show(getActivity(), AlertManager.ALERT_THIRDPARTY);
                } else {
                    // Already logged in: show the access popup instead of logging in again.
                    // Otherwise fblogin is reset to false so that authFacebook's guard lets a new
                    // login through.
                    if (SocialManager.instance.isFacebookLoggedIn()) {
                        access.show(getActivity(), PopupTickerSocialAccess.Source.FACEBOOK);
                    } else {
                        fblogin = false;
                        authFacebook();
                    }
                }
                break;
            case CSS.ACTION_CB_AUTH_TW:
                if (!ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.TWITTER)) {
                    AlertManager.show(getActivity(), AlertManager.ALERT_THIRDPARTY);
                } else {
                    // Same as the Facebook case: the access popup if logged in, otherwise twlogin
                    // is cleared so that authTwitter starts a login.
                    if (SocialManager.instance.isTwitterLoggedIn()) {
                        access.show(getActivity(), PopupTickerSocialAccess.Source.TWITTER);
                    } else {
                        twlogin = false;
                        authTwitter();
                    }
                }
                break;
            case CSS.ACTION_CB_AUTH_CLOSE:
                auth.close();
                break;
            case CSS.ACTION_CB_ACCESS_CLOSE:
                access.close();
                break;
            case CSS.ACTION_CB_TICKER_SEARCH:
                // The two filter calls differ only in the search flag: a search that matches
                // nothing clears the search and shows a toast, while a plain filter pass does
                // neither.
                filter(CSSController.instance.queryTickerSearch(), true);
                break;
            case CSS.ACTION_CB_TICKER_FILTER:
                filter(CSSController.instance.queryTickerSearch(), false);
                break;
            case CSS.ACTION_CB_TICKER_CLEAR_SEARCH:
                // The search was cleared (clear button, or a search that found nothing).
                searchview.setText("");
                break;
        }
    }

    @Override
    public void onCompleted() {
        // The aggregator may call back on another thread, so open() is posted to the handler's
        // thread before any fetcher starts.
        handler.post(new Runnable() {

            @Override
            public void run() {
                open();
            }
        });
    }

    @Override
    public void onAvatarBitmapReady(String code, Bitmap bitmap) {

    }

    @Override
    public void onAuthorizationCompleted() {
        // Called after a Facebook or Twitter login. open() skips every service whose fetch flag is
        // already set, so in effect only the newly logged-in service, plus any service not yet
        // fetched, starts a fetch.
        open();

    }

    @Override
    public void onUserInfoReady(Bundle userData) {

    }

    /**
     * Twitter and Facebook are fetched only while logged in. The other three services are always
     * tried, and each fetch method returns at once if its flag is set.
     */
    void open() {
        if (SocialManager.instance.isTwitterLoggedIn()) {
            fetchTwitter();
        }
        if (SocialManager.instance.isFacebookLoggedIn()) {
            fetchFacebook();
        }
        fetchYoutube();
        fetchInstagram();
        fetchTumblr();

    }

    void cycle() {
        // Selects the current position, then advances it. Example: after position 5 is selected,
        // cycleposition becomes 6, which is over 5, so it resets to 0. Position 0 is the empty
        // header row.
        postlist.setSelection(cycleposition++);
        if (cycleposition > 5) {
            cycleposition = 0;
        }
        // This clears every pending message on handler, not only the previous cycle step, so at
        // most one cycle step is ever pending.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                cycle();
            }
        }, 10000);
    }

    private void reload() {
        // Throttled by wall-clock time. Example: the first call with lastreload 0 passes; a call
        // 300000 ms later is ignored; a call 600000 ms after the last accepted reload runs again.
        if (CSSController.isInternetAvailable() && System.currentTimeMillis() - lastreload >= reloadtimer) {
            lastreload = System.currentTimeMillis();
            // Reset
            instafetch = false;
            fbfetch = false;
            twfetch = false;
            tubefetch = false;
            tumblrfetch = false;
            fblogin = SocialManager.instance.isFacebookLoggedIn();
            twlogin = SocialManager.instance.isTwitterLoggedIn();
            if (!ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.FACEBOOK)) {
                fbfetch = true;
            }
            if (!ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.TWITTER)) {
                twfetch = true;
            }
            if (!ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.INSTAGRAM)) {
                instafetch = true;
            }
            if (!ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.TUMBLR)) {
                tumblrfetch = true;
            }
            if (!ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.YOUTUBE)) {
                tubefetch = true;
            }
            // Old posts are dropped before the aggregator opens; its onCompleted then leads to
            // open() and fresh fetches.
            adapter.clear();
            allposts.clear();
            SocialAggregatorManager.instance.open(getActivity(), this);
            // Shares the time of this reload with the controller.
            CSSController.instance.setTickerTimestamp(lastreload);
        }
    }

    private void reset() {
        // Both steps run through the list's queue: the first jumps to the first row after the
        // header, and 500 ms later the list smooth-scrolls to position 0, which brings the header
        // into view.
        final ListView list = postlist;
        list.post(new Runnable() {

            @Override
            public void run() {
                list.setSelectionAfterHeaderView();
                list.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        list.smoothScrollToPosition(0);
                    }
                }, 500);
            }
        });
    }

    private void filter(final String filter, final boolean search) {
        final CFCerebroTickerAdapter adapter = this.adapter;
        final List<CFCTPost> allposts = this.allposts;
        final ListView postlist = this.postlist;
        // A null search becomes "", and StringUtils.containsIgnoreCase matches "" in any non-null
        // string, so an empty search keeps every post that has a non-null text or user.
        final String query = filter == null ? "" : filter;
        final View headerbg = emptyheader.findViewById(R.id.header_item_bg);
        final View headertext = emptyheader.findViewById(R.id.header_ticker_user);
        final View bg = this.bg;
        // All work happens in one runnable on the list's thread, using local copies of the fields,
        // so adapter and allposts change only there.
        postlist.post(new Runnable() {

            @Override
            public void run() {
                adapter.clear();
                for (CFCTPost post : allposts) {
                    // A post is shown only if CFCerebroTickerFilters.filter returns false for it
                    // and the query appears, ignoring case, in its text or its user name.
                    if (!CFCerebroTickerFilters.filter(post)) {
                        if (StringUtils.containsIgnoreCase(post.text, query) || StringUtils.containsIgnoreCase(post.user, query)) {
                            adapter.add(post);
                        }
                    }
                }
                // When nothing matches, the list falls back to every post that passes the filters.
                // Example: with three such posts and the query "cat" in none, all three are shown;
                // on a search the stored search is cleared and a toast appears at the top.
                if (adapter.isEmpty()) {
                    for (CFCTPost post : allposts) {
                        if (!CFCerebroTickerFilters.filter(post)) {
                            adapter.add(post);
                        }
                    }
                    if (search) {
                        CSSController.instance.clearTickerSearch();
                        Toast toast = Toast.makeText(getActivity(), R.string.ticker_empty_search, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 0);
                        toast.show();
                    }
                }
                // The header is visible only when even the fallback left the adapter empty,
                // meaning no post passes the filters.
                headerbg.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                headertext.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                bg.setVisibility(View.VISIBLE);
                // Sorts the shown posts, then sets the adapter on the list again.
                adapter.sort();
                postlist.setAdapter(adapter);
            }
        });
    }

    private void authFacebook() {
        // The flag is set before posting, so a second call cannot queue a second login until
        // action() clears the flag again. The login itself is started from the list's queue.
        if (!fblogin) {
            fblogin = true;
            postlist.post(new Runnable() {

                @Override
                public void run() {
                    SocialManager.instance.facebookLogin();
                }
            });
        }
    }

    private void authTwitter() {
        // Same guard as authFacebook, for Twitter.
        if (!twlogin) {
            twlogin = true;
            postlist.post(new Runnable() {

                @Override
                public void run() {
                    SocialManager.instance.twitterLogin();
                }
            });
        }
    }

    private void fetchInstagram() {
        if (instafetch == false) {
            // The flag is set before submitting, so further open() calls in the same reload do not
            // start a second Instagram fetch.
            instafetch = true;
            Runnable fetcher = new Runnable() {

                @Override
                public void run() {
                    // Results are gathered in a local list and handed to addPosts once, after all
                    // Instagram sources are read, even when the list is empty.
                    List<CFCTPost> posts = new ArrayList();
                    for (SocialAggregatorSource source : SocialAggregatorManager.instance.getSources()) {
                        if (source.type.equals("instagram")) {
                            // The outer try skips a source whose request fails, without losing the
                            // others. The inner try skips one post that cannot be mapped, for
                            // example when it lacks a user.
                            try {
                                List<Instagramer.Post> iposts = SocialManager.instance.getInstagramPosts(source.username, 0);
                                for (Instagramer.Post post : iposts) {
                                    try {
                                        CFCTPost ctpost = new CFCTPost();
                                        ctpost.date = post.created;
                                        ctpost.link = post.link;
                                        ctpost.source = "instagram";
                                        ctpost.text = post.caption;
                                        ctpost.user = post.user.username;
                                        ctpost.url = post.image;
                                        ctpost.department = source.department;
                                        // Instagram tags arrive as an array and are wrapped as a
                                        // list.
                                        ctpost.tags = Arrays.asList(post.tags);
                                        posts.add(ctpost);
                                    } catch (Exception ex) {
                                        DBG.msg("Ignored Invalid Instagram Post");
                                    }
                                }
                            } catch (Exception ex) {
                                DBG.msg("Ignored Invalid Instagram Source");
                            }
                        }
                    }
                    addPosts(posts);
                }
            };
            instawork.open();
            instawork.submit(fetcher);
        }
    }

    private void fetchYoutube() {
        if (tubefetch == false) {
            tubefetch = true;
            Runnable fetcher = new Runnable() {

                @Override
                public void run() {
                    List<CFCTPost> posts = new ArrayList();
                    for (SocialAggregatorSource source : SocialAggregatorManager.instance.getSources()) {
                        if (source.type.equals("youtube")) {
                            try {
                                List<Video> yposts = SocialManager.instance.getYoutubePosts(source.username);
                                for (Video item : yposts) {
                                    try {
                                        VideoSnippet snippet = item.getSnippet();
                                        CFCTPost ctpost = new CFCTPost();
                                        // getPublishedAt() gives a date-time whose getValue() is
                                        // milliseconds since the epoch, which is what Date
                                        // expects.
                                        ctpost.date = new Date(snippet.getPublishedAt().getValue());
                                        // The watch link is built from the video id; the thumbnail
                                        // used is the default size.
                                        ctpost.link = "https://www.youtube.com/watch?v=" + item.getId();
                                        ctpost.source = "youtube";
                                        ctpost.text = snippet.getTitle();
                                        ctpost.user = snippet.getChannelTitle();
                                        ctpost.url = snippet.getThumbnails().getDefault().getUrl();
                                        ctpost.department = source.department;
                                        posts.add(ctpost);
                                    } catch (Exception ex) {
                                        DBG.msg("Ignored Invalid Youtube Post");
                                    }
                                }
                            } catch (Exception ex) {
                                DBG.msg("Ignored Invalid Youtube Source");
                            }
                        }
                    }
                    addPosts(posts);
                }
            };
            tubework.open();
            tubework.submit(fetcher);
        }
    }

    private void fetchTumblr() {
        if (tumblrfetch == false) {
            tumblrfetch = true;
            Runnable fetcher = new Runnable() {

                @Override
                public void run() {
                    List<CFCTPost> posts = new ArrayList();
                    for (SocialAggregatorSource source : SocialAggregatorManager.instance.getSources()) {
                        if (source.type.equals("tumblr")) {
                            try {
                                List<Post> tposts = SocialManager.instance.getTumblrPosts(source.username);
                                for (Post post : tposts) {
                                    try {
                                        CFCTPost ctpost = new CFCTPost();
                                        // The Tumblr timestamp is in seconds, so it is multiplied
                                        // by 1000L to get milliseconds. Example: 1500000000 s
                                        // gives 1500000000000 ms.
                                        ctpost.date = new Date(post.getTimestamp() * 1000L);
                                        ctpost.link = post.getPostUrl();
                                        ctpost.source = "tumblr";
                                        ctpost.user = post.getBlogName();
                                        ctpost.department = source.department;
                                        ctpost.tags = post.getTags();
                                        // Photo posts take their caption as text and the URL of
                                        // the first size of the first photo as image. Video posts
                                        // take only the caption. Other post types keep a null text
                                        // and image URL. HTML captions are turned into plain text.
                                        if (post instanceof PhotoPost) {
                                            ctpost.text = Html.fromHtml(((PhotoPost) post).getCaption()).toString();
                                            Photo photo = ((PhotoPost) post).getPhotos().get(0);
                                            ctpost.url = ((PhotoSize) photo.getSizes().get(0)).getUrl();
                                        } else if (post instanceof VideoPost) {
                                            ctpost.text = Html.fromHtml(((VideoPost) post).getCaption()).toString();
                                        }
                                        posts.add(ctpost);
                                    } catch (Exception ex) {
                                        DBG.msg("Ignored Invalid Tumblr Post");
                                    }
                                }
                            } catch (Exception ex) {
                                DBG.msg("Ignored Invalid Tumblr Source");
                            }
                        }
                    }
                    addPosts(posts);
                }
            };
            tumblrwork.open();
            tumblrwork.submit(fetcher);
        }
    }

    private void fetchFacebook() {
        if (fbfetch == false) {
            fbfetch = true;
            Runnable fetcher = new Runnable() {

                @Override
                public void run() {
                    List<CFCTPost> posts = new ArrayList();
                    for (SocialAggregatorSource source : SocialAggregatorManager.instance.getSources()) {
                        if (source.type.equals("facebook")) {
                            try {
                                // The response is JSON with the posts in its "data" array; one
                                // date format, with a numeric zone offset, is shared by all posts
                                // of this source.
                                String response = SocialManager.instance.getFacebookPostsSync(source.username);
                                JSONObject jsonrootobject = new JSONObject(response);
                                JSONArray jsonarray = jsonrootobject.getJSONArray("data");
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                                for (int n = 0, l = jsonarray.length(); n < l; n++) {
                                    try {
                                        JSONObject jsonobject = jsonarray.getJSONObject(n);
                                        CFCTPost ctpost = new CFCTPost();
                                        JSONObject user = jsonobject.getJSONObject("from");
                                        String userid = user.getString("id");
                                        ctpost.date = df.parse(jsonobject.getString("created_time"));
                                        ctpost.link = "https://www.facebook.com/" + userid + "/posts/" + jsonobject.getString("id").replace(userid + "_", "");
                                        ctpost.source = "facebook";
                                        // getString throws when "message" is missing, so such
                                        // posts are skipped by the inner catch. "picture" is
                                        // optional and is read only when present.
                                        ctpost.text = jsonobject.getString("message");
                                        ctpost.user = user.getString("name");
                                        ctpost.department = source.department;
                                        if (jsonobject.has("picture")) {
                                            ctpost.url = jsonobject.getString("picture");
                                        }
                                        posts.add(ctpost);
                                    } catch (Exception ex) {
                                        DBG.msg("Ignored Invalid FB Post");
                                    }
                                }
                            } catch (Exception ex) {
                                DBG.msg("Ignored Invalid FB Source");
                            }
                        }
                    }
                    addPosts(posts);
                }
            };
            fbwork.open();
            fbwork.submit(fetcher);
        }
    }

    private void fetchTwitter() {
        if (twfetch == false) {
            twfetch = true;
            Runnable fetcher = new Runnable() {

                @Override
                public void run() {
                    List<CFCTPost> posts = new ArrayList();
                    for (SocialAggregatorSource source : SocialAggregatorManager.instance.getSources()) {
                        if (source.type.equals("twitter")) {
                            try {
                                ResponseList<Status> statuses = SocialManager.instance.getTwitterPostsSync(source.username, 0);
                                for (Status status : statuses) {
                                    try {
                                        CFCTPost ctpost = new CFCTPost();
                                        User user = status.getUser();
                                        ctpost.date = status.getCreatedAt();
                                        // The link is built from the author's screen name and the
                                        // status id.
                                        ctpost.link = "https://twitter.com/" + user.getScreenName() + "/status/" + status.getId();
                                        ctpost.source = "twitter";
                                        ctpost.department = source.department;
                                        ctpost.text = status.getText();
                                        ctpost.user = user.getScreenName();
                                        ctpost.tags = new LinkedList();
                                        // Hashtags are copied into tags. Only the first media
                                        // entity of type "photo" is used as the image; later
                                        // photos are ignored.
                                        for (HashtagEntity tag : status.getHashtagEntities()) {
                                            ctpost.tags.add(tag.getText());
                                        }
                                        for (MediaEntity media : status.getMediaEntities()) {
                                            if (media.getType().equals("photo")) {
                                                ctpost.url = media.getMediaURL();
                                                break;
                                            }
                                        }
                                        posts.add(ctpost);
                                    } catch (Exception ex) {
                                        DBG.msg("Ignored Invalid Twitter Post");
                                    }
                                }
                            } catch (Exception ex) {
                                DBG.msg("Ignored Invalid Twitter Source");
                            }
                        }
                    }
                    addPosts(posts);
                }
            };
            twwork.open();
            twwork.submit(fetcher);
        }
    }

    void addPosts(final List<CFCTPost> posts) {
        // The list's thread walks allposts while it filters, so the posts are added there too.
        postlist.post(new Runnable() {
            @Override
            public void run() {
                allposts.addAll(posts);
            }
        });
        // filter posts its own runnable to the same list queue after the append above, so it
        // always sees the new posts. Both calls may come from a fetcher's thread.
        filter(CSSController.instance.queryTickerSearch(), false);
    }

    /**
     * One ticker row, built by the fetchers from any of the services. image is filled only by
     * loadURL.
     */
    static class CFCTPost implements Comparable<CFCTPost> {

        Date date;
        String source;
        String text;
        String user;
        String department;
        String link;
        String url;
        List<String> tags;
        BitmapDrawable image;

        @Override
        public int compareTo(CFCTPost another) {
            // The arguments are reversed so that later dates order first. Example: a post from
            // today compares before one from yesterday.
            return another.date.compareTo(this.date);
        }

        /**
         * Decodes the image at url into image, shrunk by a power of two so its larger side fits
         * maxdim; maxdim of 0 or less means no shrinking. When url is null nothing happens.
         */
        void loadURL(int maxdim) {
            if (url != null) {
                InputStream is = null;
                try {
                    is = (InputStream) new URL(url).getContent();
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    // The first pass reads only the image size. That pass uses up the stream, so
                    // it is closed here and the URL is opened again for the real decode.
                    BitmapFactory.decodeStream(is, null, o);
                    is.close();
                    int scale = 1;
                    int max = maxdim;
                    if (max > 0) {
                        if (o.outHeight > max || o.outWidth > max) {
                            // Picks the smallest power of two that brings the larger side down to
                            // max. Example: max 200 and a 1000x600 image give log(0.2)/log(0.5) =
                            // 2.32, ceil 3, scale 8, decoding to 125x75.
                            scale = (int) Math.pow(2, (int) Math.ceil(Math.log(max / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
                        }
                    }
                    BitmapFactory.Options o2 = new BitmapFactory.Options();
                    o2.inSampleSize = scale;
                    o2.inInputShareable = true;
                    o2.inPurgeable = true;
                    o2.inScaled = false;
                    is = (InputStream) new URL(url).getContent();
                    Bitmap bmp = BitmapFactory.decodeStream(is, null, o2);
                    image = new BitmapDrawable(bmp);
                } catch (Exception e) {
                    DBG.msg("Invalid Image URL: " + url);
                }
                // Closes the second stream, or the first one again if the failure came before the
                // reopen; an error on this close is ignored.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }
    }
}
