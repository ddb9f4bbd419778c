/*
 * Keeps at most one MediaPlayer alive for menu sounds through a single shared instance. play
 * replaces whatever is sounding unless the requested resource is already current, and end stops
 * and releases the player and clears the current id.
 */
package fox.android.css;

import android.content.Context;
import android.media.MediaPlayer;

import jargon.android.x.DBG;

/**
 * Singleton Media Player used to play the system menu sounds.
 */
class Songs {
	///////////////////////////////////////////////////////////////////////////
	// data
    
	private int currentsongid;			
    private MediaPlayer player;								

    private static boolean on = true;

	private static final Songs instance = new Songs();
	
    ///////////////////////////////////////////////////////////////////////////
	// config

    public static final Songs getInstance()					{ return instance; }

    ///////////////////////////////////////////////////////////////////////////
	// operations
 
    void play(Context context,int songid,boolean looping)	{ 
    	// Plays at full volume, passing 1 for both channels.
    	play(context,songid,looping,1);
    }

    void play(Context context,int songid,boolean looping,float volume) {
    	if(on){
    		// Asking again for the current song does nothing, so a looping track is not restarted
    		// from the beginning.
    		if(!isPlaying(songid)){
	        	// The previous player is stopped and released before a new one is created, so only
	        	// one player is held at a time.
	        	end();
	        	try{
	                player = MediaPlayer.create(context,songid);
	                player.setVolume(volume,volume); 
	                player.setLooping(looping);
	                player.start();
	                // Recorded only after start succeeds. If creation or start throws, end has
	                // already set the id to 0, so a later call with the same id tries again.
	                currentsongid = songid;
	        	}catch(Exception x){DBG.msg(x);} 
    		}
    	}
    }
    
    boolean isPlaying(int songid)							{ 
    	return currentsongid == songid;
    }
    
    void end() { 
    	try{
    		if(player!=null){
    			player.stop();
    			player.release();
    		}
    	}catch(Exception x){DBG.msg(x);}
        // Reset even when stop or release throws, so the next play always creates a fresh player.
        currentsongid = 0;
        player = null;
    }
    
	///////////////////////////////////////////////////////////////////////////
	// construct
	
	private Songs(){
	}
}
