/*
 * Bridges the app's controller and a remote player over a Chatter link. For outgoing messages,
 * action ids delivered through Actions reach action(), which reads values from CSSController,
 * packs a message and ingests it into the chatter. For incoming messages, bytes handed to digest
 * are decoded and pushed into CSSController as playback status, feature time, rate, sync-mode
 * changes and unlock. open must run first: it loads the topic, opens the chatter with this object
 * as handler and registers for actions. close reverses these steps and ends the conversation.
 */
package fox.android.css;

import android.content.Context;

import com.jargon.talk.Chatter;
import com.jargon.talk.ChatterHandler;
import com.jargon.talk.Conversation;
import com.jargon.talk.Message;
import com.jargon.talk.Talk;
import com.jargon.talk.messages.PlayMediaMessage;
import com.jargon.talk.messages.PlaybackStatusMessage;
import com.jargon.talk.messages.RemoteKeyMessage;
import com.jargon.talk.messages.SetMediaRateMessage;
import com.jargon.talk.messages.SetMediaTimeMessage;

import fox.android.css.models.PlaybackStatus;

import jargon.android.x.Actions;
import jargon.android.x.DBG;
import jargon.android.x.Latch;

/**
 * Exchanges playback messages with the remote player.
 */
class Talker implements ChatterHandler,Actions.Receiver {
	///////////////////////////////////////////////////////////////////////////
	// data
	
	private final Latch retakeattendance = new Latch();
	/**
	 * Created once in the constructor and reused across open and close cycles.
	 */
	private final Chatter chatter;
	/**
	 * Read and written only inside synchronized(this) blocks; null means no conversation is open.
	 */
	private Conversation conversation;
	/**
	 * Set in open from the TOPIC string resource and used by openconversation, so open must come
	 * before any connection callback.
	 */
	private String topic;
	
	///////////////////////////////////////////////////////////////////////////
	// config
	
	Talker() {
		chatter = Chatter.newInstance("Talker"); 
	}

	///////////////////////////////////////////////////////////////////////////
	// operations
	
	void open(Context context) {
		DBG.msg("Talker.open");
		try {
			retakeattendance.reset();
			topic = context.getResources().getString(R.string.TOPIC);
			chatter.open(this);					// open chatter
			DBG.msg("Talker: "+chatter.getAddress()+":"+chatter.getPort()+" "+topic);
		} catch (Exception x) { DBG.msg(x);}
		// Registered outside the try, so actions are still received when opening the chatter
		// threw.
		Actions.register(context,this);
		
	}
	
	void close(Context context) {
		Actions.unregister(context,this);
		// The conversation is ended before the chatter it was started on is closed.
		closeconversation();					// leave the conversation
		chatter.close();						// close chatter
		DBG.msg("Talker.close");
	}

	///////////////////////////////////////////////////////////////////////////
	// impl ChatterHandler

	@Override public void digest(byte[] input,int inputsize) {
		// The size argument is ignored; the whole array is passed to the static decoder.
		digest(input);
	}

	@Override public void attendance(String address,int port,int acknowledgment) {
		switch(acknowledgment){
			default: break;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// impl Actions.Receiver

	@Override public void action(int id) {
		// Ids not listed here are ignored.
		switch(id){
			case CSS.ACTION_SEND_PLAYPAUSE: playpause(); break;
			case CSS.ACTION_SEND_RATE: sendrate(); break;
			case CSS.ACTION_SEND_KEY: sendkey(); break;
			case CSS.ACTION_SEND_TIME: sendtime(); break;
			case CSS.ACTION_SEND_STEPBACK: stepback(); break;
			case CSS.ACTION_SEND_STEPFORWARD: stepforward(); break;
            case CSS.ACTION_SEND_PLAYLIST: sendplaylist(); break;
		}
	}
	
	@Override public void connection(int status) {
		switch(status){
			// Only status 1 opens a conversation; every other status does nothing here and leaves
			// any existing conversation in place.
			case 1: openconversation(); break;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// local/conversation

	private void openconversation() {
		try {
			Conversation c;
			// The field is read under the lock, but Talk.discuss runs outside it, so the lock is
			// not held while a conversation is being started.
			synchronized(this) { c = conversation; }
			if (c==null) {				
				c = Talk.discuss(chatter, topic); 
				synchronized(this) { conversation = c; }
			}
		} catch (Exception x) { DBG.msg(x); } 
	}
	
	private void closeconversation() {
		Conversation c;
		synchronized(this) { c = conversation; conversation = null; }
		// end is called outside the lock, after the field has been cleared, so a later connection
		// can open a fresh conversation.
		if (c!=null) c.end();
	}	
	
	///////////////////////////////////////////////////////////////////////////
	// local/

	private static void digest(byte[] input) {
		try {
		    CSSController controller = CSSController.instance;
			// peek reads the id without unpacking the message; any id other than the playback
			// status case is dropped.
			int messageid = Message.peek(input);
			switch (messageid) {
            case 50000: { // playback status
                boolean locked;
                PlaybackStatusMessage message = new PlaybackStatusMessage();
                message.unpack(input);

                // Nanoseconds to milliseconds: 1,500,000,000 ns divided by 10^6 gives 1500 ms, and
                // the cast truncates any fraction.
                long featuretimems =
                    (long)(message.getMediaTimeNanos() / Math.pow(10, 6));
                float rate = message.getRate();

                // publish latest status back to UI
                controller.requestPlaybackStatus(new PlaybackStatus(message));

                // Computed once because both the sync handling and the feature-time update below
                // depend on it.
                boolean featureplaylist = controller.
                                          isFeaturePlaylist(message.getPlaylistId());
                if (controller.isSync()) {
                    // The last decimal digit of the flags selects the disc case; for example,
                    // flags 23 gives 3. A digit matching neither case leaves the sync mode
                    // untouched.
                    int discnum = message.getFlags() % 10;
                    switch (discnum) {
                    // On the original disc, a rogue manual mode is switched back to theatrical.
                    // The feature change is requested only when the mode actually changes.
                    case CSS.DISCNUM_ORIGINAL:
                        if (controller.queryManualSyncFeature() == CSS.MANUAL_MODE_ROGUE) {
                            controller.setManualSyncFeature(CSS.MANUAL_MODE_THEATRICAL);
                            controller.requestFeatureChange();
                        }
                      	break;
                    case CSS.DISCNUM_RERELEASE:
                        // On the rerelease, a rogue feature forces rogue mode and stops there.
                        // Otherwise, a feature playlist forces theatrical mode.
                        if (controller.isRogueFeature()) {
                            if (controller.queryManualSyncFeature() == CSS.MANUAL_MODE_THEATRICAL) {
                                controller.setManualSyncFeature(CSS.MANUAL_MODE_ROGUE);
                                controller.requestFeatureChange();
                            }
                            break;
                        }
                        if (featureplaylist) {
                            if (controller.queryManualSyncFeature() == CSS.MANUAL_MODE_ROGUE) {
                                controller.setManualSyncFeature(CSS.MANUAL_MODE_THEATRICAL);
                                controller.requestFeatureChange();
                            }
                        }
                        break;
                    }
                }
                // Feature time is published only for feature playlists, while the rate below is
                // published for every status.
                if (featureplaylist) {
                    controller.requestFeatureTimeMS(featuretimems);
                }
                controller.requestPlaybackRate(rate);
                locked = controller.queryLocked();
                // The first status received while locked unlocks the controller and logs the
                // unlock; later statuses find it already unlocked.
                if (locked) {
                    controller.setLocked(false);
                    GoogleAnalyticsManager.logUnlock();
                }
                break;
            }
			}
			
		} catch(Exception x) { DBG.msg(x); }
	}

	private void playpause() {
	    float rate;
	    try {
	        rate = CSSController.instance.queryPlaybackRate();
	        SetMediaRateMessage message = new SetMediaRateMessage();
	        // Any nonzero rate counts as playing. For example, 0.5 or 2.0 sends 0, and 0 sends 1.
	        message.setRate((rate == 0) ? 1 : 0); // toggle
	        byte[] encoded = message.pack();
	        chatter.ingest(encoded, encoded.length);
		} catch(Exception x) { DBG.msg(x); }
	}

	private void sendrate() {
        float rate;
        try {
            // The rate comes from queryMessageRate, not from the playback rate that playpause and
            // the step methods read.
            rate = CSSController.instance.queryMessageRate();
            SetMediaRateMessage message = new SetMediaRateMessage();
            message.setRate(rate);
            byte[] encoded = message.pack();
            chatter.ingest(encoded, encoded.length);
        } catch(Exception x) { DBG.msg(x); }
	}

	private void sendtime() {
        long timems;
        try {
            timems = CSSController.instance.queryMessageTime(); // ms
            SetMediaTimeMessage message = new SetMediaTimeMessage();
            // Milliseconds to nanoseconds: 1500 ms becomes 1,500,000,000 ns.
            message.setNanos((long)(timems * Math.pow(10, 6)));
            byte[] encoded = message.pack();
            chatter.ingest(encoded, encoded.length);
        } catch(Exception x) { DBG.msg(x); }
	}

	private void sendplaylist() {
        int playlistid;
        long playlisttime; // ms

        try {
            playlistid = CSSController.instance.queryMessagePlaylistId();
            playlisttime = CSSController.instance.queryMessageTime(); //ms
            // A negative playlist id sends nothing.
            if (playlistid >= 0) {
                PlayMediaMessage message = new PlayMediaMessage();
                message.setPlaylistId(playlistid);
                
                // A time of 0 or less leaves the start offset unset, so playback starts without an
                // offset.
                if (playlisttime > 0) { // set start offset
                	message.setStartNanos((long)(playlisttime * Math.pow(10, 6)));
                    
                }
                byte[] encoded = message.pack();
                chatter.ingest(encoded, encoded.length);
            }
        } catch(Exception x) { DBG.msg(x); }
	}

	private void sendkey() {
        int keycode;
        try {
            keycode = CSSController.instance.queryMessageKey();
            RemoteKeyMessage message = new RemoteKeyMessage();
            message.setKeyCode(keycode);
            // Every key is sent with the pressed idiom.
            message.setKeyIdiom(CSS.VK_IDIOM_PRESSED);
            byte[] encoded = message.pack();
            chatter.ingest(encoded, encoded.length);
        } catch(Exception x) { DBG.msg(x); }
	}
	
	private void stepforward() {
		try{
			if(CSSController.instance.queryPlaybackRate() == 0){ // jump only if paused
				final long framejump = 43478260L; // one frame at 23 fps, in ns
				PlaybackStatus status=CSSController.instance.queryPlaybackStatus();
                
				// Steps from the status held by the controller; for example, 1,000,000,000 ns
				// becomes 1,043,478,260 ns.
				long nextframetime=status.mediaTimeNanos + framejump; // jump 1 frame
				// A step that would reach or pass the duration is dropped rather than clamped.
				if(nextframetime<status.mediaDuration){ // dont jump past duration
					SetMediaTimeMessage message = new SetMediaTimeMessage();
					message.setNanos(nextframetime);
					byte[] encoded = message.pack();
					chatter.ingest(encoded, encoded.length);
				}
			}
		}catch(Exception x){DBG.msg(x);}
	}
	
	private void stepback() {
		try{
			if(CSSController.instance.queryPlaybackRate() == 0){ // jump only if paused
				final long framejump = 43478260L; // one frame at 23 fps, in ns
				PlaybackStatus status=CSSController.instance.queryPlaybackStatus();
                
				long nextframetime=status.mediaTimeNanos - framejump; // jump 1 frame
				// A step below zero is dropped; for example, at 20,000,000 ns the result would be
				// negative, so nothing is sent.
				if(nextframetime>=0){ // dont jump before start
					SetMediaTimeMessage message = new SetMediaTimeMessage();
					message.setNanos(nextframetime);
					byte[] encoded = message.pack();
					chatter.ingest(encoded, encoded.length);
				}
			}
		}catch(Exception x){DBG.msg(x);}
	}
}
