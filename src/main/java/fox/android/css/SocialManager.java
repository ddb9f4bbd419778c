package fox.android.css;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.api.services.youtube.model.Video;
import com.tumblr.jumblr.types.Post;

import jargon.android.social.Facebooker;
import jargon.android.social.Instagramer;
import jargon.android.social.Tumblrer;
import jargon.android.social.Twitterer;
import jargon.android.social.YouTuber;

import java.util.List;

import twitter4j.ResponseList;
import twitter4j.Status;

/**
 * Singleton class to manage social media functions.
 */
public class SocialManager {
	///////////////////////////////////////////////////////////////////////////
	// data
	public static final SocialManager instance = new SocialManager();	
	/**
	 * All managers stay null until open() gets a non-null context. Every method below checks for
	 * null and then does nothing, or returns null or false.
	 */
	private Facebooker facebooker;
	private Twitterer twitterer;
	private YouTuber youtube;
	private Instagramer instagram;
	private Tumblrer tumblr;
	/**
	 * One photo is shared by both dialogs. It is set by the show dialog methods, then sent and
	 * cleared by the one-argument post methods.
	 */
	private byte[] pendingphoto;
	
	// api keys 
	
	private final String FB_APPID="YOUR_FACEBOOK_APP_ID";
	private final String TW_KEY="YOUR_TWITTER_CONSUMER_KEY";
	private final String TW_SECRET="YOUR_TWITTER_CONSUMER_SECRET";
	private final String TW_CALLBACK="callback:///";
	private final String INSTA_KEY="YOUR_INSTAGRAM_CLIENT_ID";
	private final String YOUTUBE_KEY="YOUR_YOUTUBE_API_KEY";
	private final String TUMBLR_KEY="YOUR_TUMBLR_CONSUMER_KEY";
	private final String TUMBLR_SECRET="YOUR_TUMBLR_CONSUMER_SECRET";
	
	private PopupFacebook facebookpop=new PopupFacebook();
	private PopupTwitter twitterpop=new PopupTwitter();

	///////////////////////////////////////////////////////////////////////////
	// construct
	private SocialManager() {
	}
	
	/**
	 * Opens all social media managers
	 */
	public void open(Context context) {
		// A null context leaves the managers as they were.
		if(context!=null){
		facebooker = new Facebooker(FB_APPID,context);
		twitterer = new Twitterer(TW_KEY,TW_SECRET,TW_CALLBACK,context);
		instagram = new Instagramer(INSTA_KEY);
		youtube = new YouTuber(YOUTUBE_KEY);
		tumblr = new Tumblrer(TUMBLR_KEY,TUMBLR_SECRET);}
	}
	
	/**
	 * Closes all social media managers
	 */
	public void close() {
		// After close, the facebook, twitter, youtube and tumblr calls fall back to their null
		// results until open runs again.
		facebooker = null;
		twitterer = null;
		youtube=null;
		tumblr = null;
	}

	/**
	 * Passes an activity result to the twitter or facebook manager.
	 */
	public void onActivityResult(int requestcode, int resultcode, Intent data) {
		// Twitter's request code goes to twitter; every other code goes to facebook.
		if(requestcode==Twitterer.TWITTER_REQUESTCODE){
			if(twitterer!=null) twitterer.onTwitterResult(requestcode,resultcode,data);
		}else{
			if(facebooker!=null) facebooker.onFacebookResult(requestcode, resultcode, data);
		}
	}

	/**
	 * Starts the facebook login with publish permission
	 */
	public void facebookLogin(){
		// When offline, the internet alert is shown instead of starting the login.
		if(!CSSController.isInternetAvailable())
		{
			CSSController.instance.requestAlert(AlertManager.ALERT_INTERNET);
		}
		else
		{
			// Login asks for the publish_actions permission.
			if(facebooker!=null) facebooker.login(new String[]{"publish_actions"});
		}
	}

	/**
	 * Requests Facebooker to log out of facebook 
	 */
	public void facebookLogout(){
		if(facebooker!=null) facebooker.logout();
		// The controller is told of the logout even when facebooker is null.
		CSSController.instance.requestFacebookLogout();
	}

	/**
	 * Returns the Facebooker's access token
	 * @return String for accesstoken
	 */
	public String getFacebookAccessToken(){	
		return facebooker != null?facebooker.getAccessToken():null;
	}

	/**
	 * Returns the id of the application at facebook.
	 * @return String
	 */
	public String getFacebookAppId(){
		// Returns the constant, so this works before open.
		return FB_APPID;
	}

	/**
	 * Adds a listener to the facebook manager
	 * @param listener
	 */
	public void addFacebookListener(Facebooker.Listener listener){
		if(facebooker!=null) facebooker.addListener(listener);
	}

	/**
	 * Removes the listener if one has been added
	 * @param listener
	 */
	public void removeFacebookListener(Facebooker.Listener listener){
		if(facebooker!=null) facebooker.removeListener(listener);
	}

	/**
	 * Returns true if logged into facebook
	 * @return bool
	 */
	public boolean isFacebookLoggedIn(){
		return facebooker != null?facebooker.isLoggedIn():false;
	}

	/**
	 * Returns true if facebook session has permission to post
	 * @return bool
	 */
	public boolean canFacebookPost(){
		return facebooker != null?facebooker.canPost():false;
	}
	
	/**
	 * Requests the avatar from facebooker.
	 * @param userid 
	 */
	public void requestFacebookAvatar(String userid){
		if(facebooker!=null) facebooker.getProfilePicture(userid);
	}
	
	/**
	 * Returns an avatar as a Bitmap object
	 * @param userid
	 * @return Bitmap or null
	 */
	public Bitmap requestFacebookAvatarSync(String userid){
		return facebooker != null?facebooker.getProfilePictureSync(userid):null;	
	}
	
	public void getFacebookUserInfo(){
		if(facebooker!=null) facebooker.getUserInfo();
	}
	
	/**
	 * Returns a user's posts
	 * @param fbuserid
	 * @return
	 */
	public String getFacebookPostsSync(String fbuserid) {
		return facebooker != null?facebooker.getPostsSync(fbuserid):null;
	}
	
	/**
	 * Returns an avatar url as a string
	 * @param userid
	 * @return String or null
	 */
	public String getFacebookAvatarSync(String userid){
		return facebooker != null?facebooker.getProfilePictureURLSync(userid):null;
	}
	
	/**
	 * Adds a listener to the twitter manager
	 * @param listener
	 */
	public void addTwitterListener(Twitterer.Listener listener){
		if(twitterer!=null) twitterer.addListener(listener);
	}
	
	public void removeTwitterListener(Twitterer.Listener listener){
		if(twitterer!=null) twitterer.removeListener(listener);
	}
	
	/**
	 * Starts the twitter login.
	 */
	public void twitterLogin(){
		if(!CSSController.isInternetAvailable())
		{
			CSSController.instance.requestAlert(AlertManager.ALERT_INTERNET);
		}
		else
		{
			if(twitterer!=null) twitterer.login();
		}
	}
	
	/**
	 * Logs the twitter session out.
	 */
	public void twitterLogout(){
		if(twitterer!=null) twitterer.logout();
	}
	
	/**
	 * Returns whether the user is logged into twitter.
	 * @return bool
	 */
	public boolean isTwitterLoggedIn(){
		return twitterer != null?twitterer.isLoggedIn():false;
	}
	
	/**
	 * Returns a Bundle of the user's saved info from twitter
	 * @return Bundle or null
	 */
	public Bundle getTwitterUserInfo() {
		return twitterer != null?twitterer.getUserInfo():null;
	}
	
	/**
	 * Returns a list of a user's tweets
	 * @param twuserid
	 * @param limit 
	 * @return
	 */
	public ResponseList<Status> getTwitterPostsSync(String twuserid, int limit) {
		return twitterer != null?twitterer.getPostsSync(twuserid,limit):null;
	}
	
	/**
	 * Posts to twitter, with the pending photo if there is one
	 * @param caption
	 */
	public void postToTwitter(String caption) {	
		// When offline, or when twitterer is null, the pending photo is kept for a later post.
		if(!CSSController.isInternetAvailable())
		{
			CSSController.instance.requestAlert(AlertManager.ALERT_INTERNET);
		}else{
			if(twitterer!=null){
				if(pendingphoto==null) twitterer.tweet(caption);
				else {
					twitterer.tweet(caption, pendingphoto);
					// Cleared after one photo tweet, so the next caption-only post goes out
					// without it.
					pendingphoto=null;
				}
			} 
		}
	}
	
	/**
	 * Posts to twitter with a photo.
	 * 
	 * @param caption
	 * @param jpeg
	 */
	public void postToTwitter(String caption, byte[] jpeg) {
		if(!CSSController.isInternetAvailable())
		{
			CSSController.instance.requestAlert(AlertManager.ALERT_INTERNET);
		}
		else
		{
			// This form leaves pendingphoto untouched.
			if(twitterer!=null) twitterer.tweet(caption,jpeg);
		}
	}
	
	/**
	 * Posts to facebook feed, with the pending photo if there is one
	 * @param caption
	 */
	public void postToFacebook(String caption) {
		if(!CSSController.isInternetAvailable())
		{
			CSSController.instance.requestAlert(AlertManager.ALERT_INTERNET);
		}
		else
		{
			if(facebooker!=null){
				if(pendingphoto==null) facebooker.post(caption);
				else{
					facebooker.post(caption,pendingphoto);
					// Cleared after one photo post, as in postToTwitter.
					pendingphoto=null;
				}				
			}
		}
	}
	
	/**
	 * Posts to facebook with a photo attached.
	 * @param caption
	 * @param jpeg
	 */
	public void postToFacebook(String caption, byte[] jpeg) {

		if(!CSSController.isInternetAvailable())
		{
			CSSController.instance.requestAlert(AlertManager.ALERT_INTERNET);
		}
		else
		{
			if(facebooker!=null) 
				facebooker.post(caption,jpeg);
		} 
	}

	public void showFacebookDialog(String caption, Activity ctx) {
		showFacebookDialog(caption,null,ctx);
	}

	public void showFacebookDialog(String caption, byte[] jpeg,
			Activity ctx) {
		// A null jpeg clears any photo left from an earlier dialog. Whichever dialog was shown
		// last, facebook or twitter, decides the photo.
		pendingphoto=jpeg;
		facebookpop.show(ctx, caption);
	}
	
	public void showTwitterDialog(String caption, Activity ctx) {
		showTwitterDialog(caption,null,ctx);
	}
	
	public void showTwitterDialog(String caption, byte[] jpeg,
			Activity ctx) {
		// Overwrites any photo set by the facebook dialog; null clears it.
		pendingphoto=jpeg;
		twitterpop.show(ctx, caption);
	}
	
	public void likeOnFacebook(String caption) {
		if(facebooker!=null) facebooker.like(caption);
	}
	
	/**
	 * Returns a list of Instagram Posts based off id and limit
	 * @param instauserid
	 * @param limit
	 * @return
	 */
	public List<Instagramer.Post> getInstagramPosts(String instauserid,int limit) {
		return instagram!= null?instagram.getPosts(instauserid,limit):null;
	}
	
	public List<Video> getYoutubePosts(String channelid){
		return youtube!=null?youtube.getChannelPosts(channelid):null;
	}
	
	public List<Post> getTumblrPosts(String blogname){
		return tumblr!=null?tumblr.getTumblrPosts(blogname):null;
	}
}
