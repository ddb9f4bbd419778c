/*
 * Wraps an Android MediaPlayer so that client calls never throw: each failure is caught and either
 * logged or reported to a single Listener. The client calls open first, which creates a fresh
 * player and registers this object for all of its callbacks. Then it calls attach, one of the
 * prefetch methods, and play. Player events go through the private handlers, which update the
 * shared ready latch and the playing and paused flags before forwarding to the listener. A ready
 * latch reset by open, prefetch and close gates pause and seek until the player reports prepared.
 * close detaches, releases and clears the player and listener, so open must be called again before
 * reuse.
 */
package jargon.android.x;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.webkit.URLUtil;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A MediaPlayer facade with reduced error headaches.
 */
public class XMediaPlayer
    implements MediaPlayer.OnInfoListener,
               MediaPlayer.OnPreparedListener,
               MediaPlayer.OnVideoSizeChangedListener,
               MediaPlayer.OnBufferingUpdateListener,
               MediaPlayer.OnSeekCompleteListener,
               MediaPlayer.OnCompletionListener,
               MediaPlayer.OnErrorListener {
  /**
    * Generic error.
    */
  public static final int XMP_ERROR = 500;
  
  /**
   * Clients can register as listeners of XMediaPlayer events.
   */
  public interface Listener {
    public abstract void xmpBuffered(int percent);
    public abstract void xmpResized(int width, int height);
    public abstract void xmpPrepared();
    public abstract void xmpSeeked();
    public abstract void xmpCompleted();
    /**
     * Receives the player's own what code when the player reports an error, or XMP_ERROR when a
     * client-side call throws.
     */
    public abstract void xmpErrored(int code);
    }
  
  /**
    * Registers {@code _listener} for the next session, and (re)initializes.
    * 
    * @param _listener the listener
    */
  public void open(Listener _listener) {
    DBG.msg("XMediaPlayer.open");
    listener = _listener;
    // Clearing both latches means pause and seek are ignored until this new player reports
    // prepared.
    ready.reset();
    error.reset();
    try {
      // If construction or registration fails, the exception is only logged and the listener is
      // not told.
      player = new MediaPlayer();
      // Registering this object for all seven callbacks routes every player event through the
      // private handlers below.
      player.setOnInfoListener(this);
      player.setOnPreparedListener(this);
      player.setOnVideoSizeChangedListener(this);
      player.setOnBufferingUpdateListener(this);
      player.setOnSeekCompleteListener(this);
      player.setOnCompletionListener(this);
      player.setOnErrorListener(this);
      }
    catch(Exception x) {
      DBG.msg(x);
      }
    }
  
  public void attach(SurfaceHolder surfaceholder)
      throws IllegalArgumentException {
    // A null holder is rejected with an exception, unlike other failures here, which are only
    // logged.
    if (surfaceholder == null) {
      throw new IllegalArgumentException();
      }
    try {
      if (player != null) {
        player.setDisplay(surfaceholder);
        player.setScreenOnWhilePlaying(true);
        }
      }
    catch(Exception x) {
      DBG.msg(x);
      }
    }

  public MediaPlayer getMediaPlayer() {
    return player;
    }
  
  /**
   * Each public method delegates to an underscored private method that holds the try/catch.
   */
  public void prefetch(String url) {
    _prefetch(url);
    }

  public void prefetch(FileDescriptor filedescriptor) {
    _prefetch(filedescriptor);
    }
  
  public void prefetch(FileDescriptor filedescriptor, long offset, long length) {
    _prefetch(filedescriptor, offset, length);
    }
  
  public void setLooping(boolean looping) {
    _setLooping(looping);
    }
  
  public boolean isPlaying() {
    return _isPlaying();
    }
  
  public boolean isPaused() {
    return _isPaused();
    }

  public void play() {
    _play();
    }
  
  public void pause() {
    _pause();
    }
  
  public void seek(int ms) {
    _seek(ms);
    }
  
  public int getCurrentPosition() {
    return _getCurrentPosition();
    }
  
  /**
    * Removes the client's display interface.
    */
  public void detach() {
    try {
      if (player != null) {
        player.setDisplay(null);
        }
      }
    catch(Exception x) {
      DBG.msg(x);
      }
    }
  
  public void close() {
    try {
      // The player and listener are cleared even if reset or release throws, so a later open
      // starts from a new player and the old listener gets no further callbacks.
      detach();
      if (player != null) {
        player.reset();
        player.release();
        }
      ready.reset();
      }
    catch(Exception x) {
      DBG.msg(x);
      }
    player = null;
    listener = null;
    DBG.msg("XMediaPlayer.close");
    }
  
  // **** MediaPlayer listeners
  
  // MediaPlayer interface
  @Override
  public final boolean onInfo(MediaPlayer mp, int what, int extra) {
    informed(what);
    return false;
    }
  
  // MediaPlayer interface
  @Override
  public final void onBufferingUpdate(MediaPlayer mp, int percent) {
    buffered(percent);
    }

  // MediaPlayer interface
  @Override
  public final void onPrepared(MediaPlayer mp) {
    prepared();
    }
  
  // MediaPlayer interface
  @Override
  public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    resized(width,height);
    }
  
  // MediaPlayer interface
  @Override
  public final void onSeekComplete(MediaPlayer mp) {
    seeked();
    }

  // MediaPlayer interface
  @Override
  public final void onCompletion(MediaPlayer mp) {
    completed();
    }
  
  // MediaPlayer interface
  @Override
  public final boolean onError(MediaPlayer mp, int what, int extra) {
    errored(what);
    // Returning false makes MediaPlayer also call onCompletion, so completed() runs after
    // errored() for the same failure.
    return false;
    }
  
  // **** private implementation
    
  // the next methods are invoked by the client
  private void _prefetch(String url) {
    try {
      // An invalid URL throws IOException before the player is touched, and error then reports
      // XMP_ERROR.
      exists(url);
      // reset returns the player to its idle state so setDataSource is accepted, and ready is
      // cleared until the new source prepares.
      player.reset();
      ready.reset();
      player.setDataSource(url);
      // The call returns at once; onPrepared later trips ready and notifies the listener.
      player.prepareAsync();
      }
    catch(Throwable t) {
      error(t);
      }
    }

  private void _prefetch(FileDescriptor filedescriptor) {
    try {
      player.reset();
      ready.reset();
      player.setDataSource(filedescriptor);
      player.prepareAsync();
      }
    catch(Throwable t) {
      error(t);
      }
    }
  
  private void _prefetch(FileDescriptor filedescriptor, long offset, long length) {
    try {
      player.reset();
      ready.reset();
      player.setDataSource(filedescriptor, offset, length);
      player.prepareAsync();
      }
    catch(Throwable t) {
      error(t);
      }
    }
  
  private void _setLooping(boolean looping) {
    try {
      player.setLooping(looping);
      }
    catch(Throwable t) {
      error(t);
      }
    }
  
  private boolean _isPlaying() {
    return playing;
    }
  
  private boolean _isPaused() {
    return paused;
    }

  /**
   * play is not gated on ready; if start throws, paused keeps its old value and XMP_ERROR is
   * reported.
   */
  private void _play() {
    try {
      player.start();
      paused = false;
      }
    catch(Throwable t) {
      error(t);
      }
    }
  
  private void _pause() {
    try {
      // Before prepared, pause does nothing at all: no player call, no change to paused, no error.
      if(ready.tripped()) {
        player.pause();
        paused = true;
        }
      }
    catch(Throwable t) {
      error(t);
      }
    }
  
  private void _seek(int ms) {
    try {
      // Ignored until prepared; completion arrives later through onSeekComplete as xmpSeeked.
      if(ready.tripped())
        player.seekTo(ms);
      }
    catch(Throwable t) {
      error(t);
      }
    }
  
  private int _getCurrentPosition() {
    // Falls back to 0 when the call throws, for example when open was never called and player is
    // null.
    int currentposition = 0;
    try {
      currentposition = player.getCurrentPosition();
      }
    catch(Throwable t) {
      error(t);
      }
    return currentposition;
    }
  
  // ***** local utility

  // reports a failure to the listener as a generic error
  private void error(Throwable t) {
    try {
      // The listener gets XMP_ERROR instead of the throwable, and an exception thrown by the
      // listener is logged so it cannot escape into the client's call.
      t.printStackTrace();
      if(listener != null)
        listener.xmpErrored(XMP_ERROR);
      }
    catch(Exception x) {
      DBG.msg(x);
      }
    }
 
  private static void exists(String _url) throws IOException {
    // Only the form of the string is checked; nothing is fetched.
    if(!URLUtil.isValidUrl(_url))
      throw new IOException();
    }
  
  // ***** event callbacks
  
  private void informed(int what) {
    // info events are ignored
    }

  private void buffered(int percent) {
    if(listener != null)
      listener.xmpBuffered(percent);
    }
  
  private void resized(int width, int height) {
    if(listener != null)
      listener.xmpResized(width, height);
    }
  
  private void prepared() {
    // Tripping ready enables pause and seek. playing is set here, at prepare time, and cleared
    // only by completion.
    ready.trip();
    playing = true;
    if(listener != null)
      listener.xmpPrepared();
    }
  
  private void seeked() {
    if(listener != null)
      listener.xmpSeeked();
    }

  private void completed() {
    playing = false;
    if(listener != null)
      listener.xmpCompleted();
    }
  
  private void errored(int what) {
    // This path passes the player's what code through unchanged, rather than XMP_ERROR.
    error.trip();
    if(listener != null)
      listener.xmpErrored(what);
    }
  
  // ***** instance variables *****
  
  private MediaPlayer player;
  /**
   * Tripped by prepared() and reset by open, by every prefetch and by close; pause and seek check
   * it.
   */
  private final Latch ready = new Latch();
  private final Latch error = new Latch();
  
  /**
   * playing becomes true on prepared and false on completion; paused is set by a successful pause
   * and cleared by a successful play.
   */
  private boolean playing, paused;
  
  // the single registered listener
  private Listener listener;
  }
