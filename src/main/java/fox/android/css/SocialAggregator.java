/*
 * Fills a ListView with posts gathered from Facebook, Twitter, Instagram, YouTube and Tumblr
 * accounts. open() resets its flags, attaches an empty adapter and asks SocialAggregatorManager to
 * load the account list; when that completes, onCompleted leads to onAuthorizationCompleted, which
 * starts one background fetch per enabled network, or first requests a login for Facebook or
 * Twitter. Each fetch reads the accounts of its type, turns every item into a CFSPost and passes
 * it to post(), which queues the add on the UI thread through the list view; a queued sort()
 * follows the adds. close() stops the workers and clears the adapter and the manager's lists.
 */
package fox.android.css;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.widget.ListView;

import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.tumblr.jumblr.types.PhotoPost;
import com.tumblr.jumblr.types.Post;
import com.tumblr.jumblr.types.VideoPost;

import fox.android.css.models.ThirdPartyManager;

import jargon.android.social.Facebooker;
import jargon.android.social.Instagramer;
import jargon.android.social.Twitterer;
import jargon.android.x.DBG;
import jargon.android.x.Work;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import twitter4j.HashtagEntity;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.User;

class SocialAggregator implements Facebooker.Listener, Twitterer.Listener, SocialAggregatorManager.Listener {

	/**
	 * One Work per network, so each fetch runs apart from the others; each start method opens its
	 * own Work before submitting, and close() closes all five.
	 */
	private final Work workfb = new Work("SocialAggFB");
	private final Work worktw = new Work("SocialAggTW");
	private final Work workinsta = new Work("SocialAggIG");
	private final Work worktube = new Work("SocialAggYT");
	private final Work worktumblr = new Work("SocialAggTL");
	
	/**
	 * Each start flag keeps its fetch to one run per open(), however often the completion
	 * callbacks fire.
	 */
	private boolean fbstarted = false;
	private boolean twstarted = false;
	private boolean instastarted = false;
	private boolean tubestarted = false;
	private boolean tumblrstarted = false;
	/**
	 * Set before a login is requested, so repeated callbacks made while still logged out do not
	 * request it again; only open() clears them.
	 */
	private boolean fblogin = false;
	private boolean twlogin = false;
	
	private CFSocialAdapter socialadapter;
	private ListView socialmessagelist;
	
	/**
	 * Clears every flag first, so a reopened aggregator can fetch and log in again.
	 */
	void open(Activity context){
		DBG.msg("SocialAgg.open");
		fbstarted = false;
		twstarted = false;
		instastarted = false;
		tubestarted = false;
		tumblrstarted = false;
		fblogin = false;
		twlogin = false;
		try{
			socialadapter = new CFSocialAdapter(context, new ArrayList<CFSPost>());
			socialmessagelist = (ListView) context.findViewById(R.id.socialmessagelist);
			socialmessagelist.setAdapter(socialadapter);
			// The manager calls onCompleted at once if its lists are already loaded, otherwise
			// later on its loader thread.
			SocialAggregatorManager.instance.open(context, this);
			SocialManager.instance.addFacebookListener(this);
			SocialManager.instance.addTwitterListener(this);
		}catch(Exception x){
			// If the list view is missing, setAdapter throws, and the manager open and listener
			// registration are skipped too.
			DBG.msg(x);
		}
	}
	
	void close(){
		workfb.close();
		worktw.close();
		workinsta.close();
		worktumblr.close();
		worktube.close();
		if(socialadapter!=null){
			socialadapter.clear();
		}
		// Clearing the manager's lists makes the next open() download the account list again.
		SocialAggregatorManager.instance.close();
		DBG.msg("SocialAgg.close");
	}
	
	@Override
	public void onAuthorizationCompleted() {
		if (ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.TUMBLR)){
			startTL();
		}
		if (ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.INSTAGRAM)){
			startIN();
		}
		if (ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.YOUTUBE)){
			startYT();
		}
		if (ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.FACEBOOK)){
			if(!SocialManager.instance.isFacebookLoggedIn()){
				loginFB();
			}else{
				startFB();
			}
		}
		if (ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.TWITTER)){
			if(!SocialManager.instance.isTwitterLoggedIn()){
				loginTW();
			}else{
				startTW();
			}
		}
	}    

	@Override
	public void onAvatarBitmapReady(String user, Bitmap avatar) {
	}

	@Override
	public void onUserInfoReady(Bundle response) {
	}

	@Override
	public void onCompleted() {
		// The account list is ready, so take the same path as a completed authorization.
		onAuthorizationCompleted();
	}

	/**
	 * Login is posted to the UI thread through the list view, because this may run on a background
	 * thread.
	 */
	private void loginFB(){
		if(!fblogin){
			fblogin = true;
			//call in UI thread
			Runnable action = new Runnable() {				
				@Override
				public void run() {
					SocialManager.instance.facebookLogin();
				}
			};
			socialmessagelist.post(action);
		}
	}
	
	private void loginTW(){
		if(!twlogin){
			twlogin = true;
			//call in UI thread
			Runnable action = new Runnable() {				
				@Override
				public void run() {
					SocialManager.instance.twitterLogin();
				}
			};
			socialmessagelist.post(action);
		}
	}
	
	/**
	 * The whole fetch runs on workfb's thread with synchronous calls; one exception ends the loop,
	 * skipping the remaining Facebook accounts, and one sort follows all of them.
	 */
	private void startFB(){
    	if(!fbstarted){
    		fbstarted = true;
			Runnable runnable = new Runnable(){
				public void run(){
					try{
						final List<SocialAggregatorSource> sources = SocialAggregatorManager.instance.getSources();
				        for(SocialAggregatorSource source:sources){
				        	// Type matching here ignores case, unlike the Instagram, YouTube and
				        	// Tumblr fetches.
				        	if(SocialAggregatorSource.TYPE_FACEBOOK.equalsIgnoreCase(source.type)){
				        		String response = SocialManager.instance.getFacebookPostsSync(source.username);
				        		parseFacebookPost(response, source);
				        	}
				        }     
				    	sort();
					}catch(Exception x){
						DBG.msg(x);
					}
				}
			};
		   	workfb.open();
		   	workfb.submit(runnable);	
    	}
	}
    
    private void startTW(){
    	if(!twstarted){
    		twstarted = true;
			Runnable runnable = new Runnable(){
				public void run(){
					try{
				        List<SocialAggregatorSource> sources = SocialAggregatorManager.instance.getSources();
				        for (SocialAggregatorSource source:sources){
					        if(SocialAggregatorSource.TYPE_TWITTER.equalsIgnoreCase(source.type)){
					        	// The account's max is passed as the number of posts to request;
					        	// it is 0 when the source XML gave none.
					        	final ResponseList<Status> posts = SocialManager.instance.getTwitterPostsSync(source.username, source.max);
				        		processTwitterPosts(posts,source);
				        	}
				        }
				    	sort();
					}catch(Exception x){
						DBG.msg(x);
					}
				}
			};
		   	worktw.open();
		   	worktw.submit(runnable);
    	}
	}
    
    /**
     * Unlike Facebook and Twitter, each account has its own try, so a failing account is logged
     * and the rest still load, with a sort after each account.
     */
    private void startIN(){
    	if(!instastarted){
    		instastarted = true;
    		final Runnable fetcher = new Runnable() {
    			
    			@Override
    			public void run() {
    				for (SocialAggregatorSource source:SocialAggregatorManager.instance.getSources()){
    			   		if(source.type.equals(SocialAggregatorSource.TYPE_INSTAGRAM)){   
    			   			try{
    			   				// Always asks for page 0.
    			   				List<Instagramer.Post> iposts = SocialManager.instance.getInstagramPosts(source.username, 0);	    				
    	    					parseInstagramPosts(iposts, source);
        			        	sort();
    			   			}catch(Exception e){
    			   				DBG.msg("Ignored Invalid Instagram Source");
    			   			}
    			   		}
    			   	}
    			}
    		};    		
    		workinsta.open();
    		workinsta.submit(fetcher);  
    	}
    }
    
    /**
     * Same per-account pattern as startIN; the account type must match exactly, including case.
     */
    private void startYT(){
    	if(!tubestarted){
    		tubestarted = true;
    		final Runnable fetcher = new Runnable() {
    			
    			@Override
    			public void run() {
    				for (SocialAggregatorSource source:SocialAggregatorManager.instance.getSources()){
    			   		if(source.type.equals(SocialAggregatorSource.TYPE_YOUTUBE)){   
    			   			try{
    			   				List<Video> yposts = SocialManager.instance.getYoutubePosts(source.username);	    				
    	    					parseYoutubePosts(yposts, source);
        			        	sort();
    			   			}catch(Exception e){
    			   				DBG.msg("Ignored Invalid Youtube Source");
    			   			}
    			   		}
    			   	}
    			}
    		};    		
    		worktube.open();
    		worktube.submit(fetcher);  
    	}
    }   
    
    /**
     * Same per-account pattern as startIN; the account type must match exactly, including case.
     */
    private void startTL(){
    	if(!tumblrstarted){
    		tumblrstarted = true;
    		final Runnable fetcher = new Runnable() {
    			
    			@Override
    			public void run() {
    				for (SocialAggregatorSource source:SocialAggregatorManager.instance.getSources()){
    			   		if(source.type.equals(SocialAggregatorSource.TYPE_TUMBLR)){   
    			   			try{
    			   				List<Post> tposts = SocialManager.instance.getTumblrPosts(source.username);	    				
    	    					parseTumblrPosts(tposts, source);
        			        	sort();
    			   			}catch(Exception e){
    			   				DBG.msg("Ignored Invalid Tumblr Source");
    			   			}
    			   		}
    			   	}
    			}
    		};    		
    		worktumblr.open();
    		worktumblr.submit(fetcher);  
    	}
    }    
    
	/**
	 * Expects a JSON object with a "data" array; each entry needs "from" with "id" and "name",
	 * plus "message" and "created_time".
	 */
	private void parseFacebookPost(String response, SocialAggregatorSource source){
        if(response!=null){
            try{
            	final Resources r = socialmessagelist.getResources();
                final JSONObject object = new JSONObject(response);
                final JSONArray jarray = object.getJSONArray("data");    	        							
	            // The Z pattern reads an offset such as +0000.
	            final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
	            final int length = jarray.length();
	            for(int n = 0; n < length; n++){
	            	final JSONObject post = jarray.getJSONObject(n);
	            	// A post that lacks a field or has an unparseable date is logged and skipped;
	            	// the others still go through.
	            	try{
	            		CFSPost cfspost = new CFSPost();	           
	            		final JSONObject after = post.getJSONObject("from");
	            		final String id = after.getString("id");
	            		cfspost.title = ""+post.getString("message");
	            		// One synchronous avatar request per post. Concatenating with "" turns a
	            		// null result into the text "null".
	            		cfspost.avatar = ""+SocialManager.instance.getFacebookAvatarSync(id);
		        		cfspost.author = ""+after.getString("name");
		        		final String dstring = post.getString("created_time");
		            	cfspost.date = df.parse(dstring);
		            	cfspost.streamsource = "3";
				        cfspost.source = source.type;
				        cfspost.department = source.department;
				        cfspost.fetch(r);
	        			post(cfspost, true);
	            	}catch(Exception x){
	            		DBG.msg(x);
	        			DBG.msg("Couldn't parse post:");
	        			DBG.msg(post.toString());
	            	}
	            }	        
            }catch(Exception x){
            	DBG.msg(x);
            }
        }
	}
	
	/**
	 * A null status list adds nothing. The outer try means one exception stops the rest of the
	 * list.
	 */
	private void processTwitterPosts(ResponseList<Status> posts, SocialAggregatorSource source){
		if(posts!=null){
        	try{
        		final Resources r = socialmessagelist.getResources();
            	for (Status status:posts){
            		CFSPost cfspost = new CFSPost();
            		cfspost.title = ""+status.getText();
            		User user = status.getUser();
            		String avatar = "";
            		String author = "";
            		// With no user attached, the avatar and author stay empty strings rather than
            		// null.
            		if(user!=null){
            			avatar = ""+user.getProfileImageURL();
            			author = ""+user.getName();
            		}
            		cfspost.avatar = avatar;
            		cfspost.author = author;
            		cfspost.date = status.getCreatedAt();
            		cfspost.streamsource = "11";
            		cfspost.source = source.type;
            		cfspost.department = source.department;
            		// Tags are the texts of the tweet's hashtag entities.
            		cfspost.tags = new LinkedList<String>();
            		final HashtagEntity[] hashtags = status.getHashtagEntities();
            		for(HashtagEntity hashtag:hashtags){
            			cfspost.tags.add(hashtag.getText());
            		}
            		cfspost.fetch(r);
            		post(cfspost, true);
            	}
        	}catch(Exception x){
				DBG.msg(x);
			}
        }
	}
    
    /**
     * A null list throws here, and startYT's try catches it; a bad video is skipped without
     * stopping the others.
     */
    private void parseYoutubePosts(List<Video> yposts, SocialAggregatorSource source){
    	for (Video item:yposts){
    		try{
    			final Resources r = socialmessagelist.getResources();
    			final VideoSnippet snip = item.getSnippet();
        		final CFSPost cfspost = new CFSPost();
        		cfspost.title = snip.getTitle();
        		cfspost.avatar = null;
        		cfspost.author = snip.getChannelTitle();
        		// getValue gives milliseconds since the epoch, which Date takes directly.
        		cfspost.date = new Date(snip.getPublishedAt().getValue());
        		cfspost.streamsource = "1";
        		cfspost.source = source.type;
        		cfspost.department = source.department;
        		cfspost.fetch(r);
        		post(cfspost, true);
    		}catch(Exception e){
    			DBG.msg("Ignored Invalid Youtube Post");
    		}
        }
    }   
    
    private void parseInstagramPosts(List<Instagramer.Post> iposts, SocialAggregatorSource source){
    	for (Instagramer.Post ipost:iposts){
    		try{
    			final Resources r = socialmessagelist.getResources();    			
        		final CFSPost cfspost = new CFSPost();
        		cfspost.title = ipost.caption;
        		cfspost.avatar = null;
        		cfspost.author = ipost.user.username;
        		cfspost.date = ipost.created;
        		cfspost.streamsource = "12";
        		cfspost.source = source.type;
        		cfspost.department = source.department;
        		// Arrays.asList gives a fixed-size list backed by the post's tag array.
        		cfspost.tags = Arrays.asList(ipost.tags);
        		cfspost.fetch(r);
        		post(cfspost, true);
    		}catch(Exception e){
    			DBG.msg("Ignored Invalid Instagram Post");
    		}
        }    	
    }  
    
    /**
     * Failing posts are logged and skipped one by one.
     */
    private void parseTumblrPosts(List<com.tumblr.jumblr.types.Post> tposts, SocialAggregatorSource source){
    	for (Post tpost_:tposts){
    		try{
    			final Resources r = socialmessagelist.getResources();    			
        		final CFSPost cfspost = new CFSPost();
        		cfspost.avatar = null;
        		cfspost.author = tpost_.getBlogName();
        		// The timestamp is in seconds, and Date wants milliseconds: 1,000,000 s becomes
        		// 1,000,000,000 ms.
        		cfspost.date = new Date(tpost_.getTimestamp()*1000l);
        		cfspost.streamsource = "13";
        		cfspost.source = source.type;
        		cfspost.department = source.department;
        		cfspost.tags = tpost_.getTags();
        		cfspost.fetch(r);
        		// Only photo and video posts get a title, taken from their HTML caption with the
        		// markup stripped; other kinds keep the default title.
        		if(tpost_ instanceof com.tumblr.jumblr.types.PhotoPost){
        			final PhotoPost photopost = (PhotoPost)tpost_;
        			cfspost.title = Html.fromHtml(photopost.getCaption()).toString();
        		}else if(tpost_ instanceof com.tumblr.jumblr.types.VideoPost){
        			final VideoPost photopost = (VideoPost)tpost_;
        			cfspost.title = Html.fromHtml(photopost.getCaption()).toString();
        		}
        		post(cfspost, true);
    		}catch(Exception e){
    			DBG.msg("Ignored Invalid Tumblr Post");
    		}
        }    	
    }      	
    
    /**
     * Sorts on the UI thread, after the adds posted before it.
     */
    private void sort(){
		// Posting through the same view queue puts this after every add already posted, so the
		// sort sees those posts.
		Runnable action = new Runnable() {
			@Override
			public void run() {
				if(socialadapter!=null){
					socialadapter.sort();
					socialadapter.notifyDataSetChanged();
				}
			}
		};
		socialmessagelist.post(action);
    }
    
    /**
     * When CFCerebroTickerFilters.filter returns true, the post is dropped. With end true the post
     * is appended, otherwise it goes to the top; every caller here passes true.
     */
    private void post(final CFSPost post, final boolean end){
    	if(!CFCerebroTickerFilters.filter(post)){
			//post in UI thread
			Runnable action = new Runnable() {
				@Override
				public void run() {
					// Checked on the UI thread, because the add runs later than the fetch that
					// queued it.
					if(socialadapter!=null){
						if(end){
							socialadapter.add(post);
						}else{
							socialadapter.insert(post, 0);
						}
						socialadapter.notifyDataSetChanged();
					}
				}
			};
			try{
				socialmessagelist.post(action);
			}catch(Exception x){
				DBG.msg(x);
			}
    	}
	}


}
