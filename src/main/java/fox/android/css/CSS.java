/*
 * Holds shared constants: key codes, action codes received through Actions and matched in switches
 * such as CFSocial.action, playlist ids, screen and console modes, and the container names passed
 * to CSSController.requestContent. Action codes are ACTION_BASE plus an offset; every offset from
 * 1 to 88 is used once except 14, 15 and 38, so each code is distinct.
 */
package fox.android.css;

public class CSS {

  /**
   * The private constructor keeps the class from being instantiated; it only carries static
   * fields.
   */
  private CSS() {
  }

  /**
   * None of the VK values falls in the action range 3001 to 3088.
   */
  public final static int VK_ENTER = 10;

  public final static int VK_LEFT = 37;

  public final static int VK_UP = 38;

  public final static int VK_RIGHT = 39;

  public final static int VK_DOWN = 40;

  /**
   * The four colour keys take 55551 to 55554 in the order red, blue, green, yellow: VK_BLUE is
   * 55552, not 55554.
   */
  public final static int VK_RED = 55551;

  public final static int VK_GREEN = 55553;

  public final static int VK_YELLOW = 55554;

  public final static int VK_BLUE = 55552;

  public final static int VK_TOPMENU = 55555;

  public final static int VK_POPUPMENU = 461;

  public final static int VK_IDIOM_PRESSED = 401;

  public final static int VK_SKIPBACK = 424;

  public final static int VK_SKIPNEXT = 425;

  /**
   * Both sizes equal 64 * 1024 = 65536; CFWofHelper uses its own smaller sizes instead.
   */
  public final static int BUFFER_SIZE = 64 * 1024;

  public final static int CHUNK_SIZE = 64*1024;

  /**
   * Every action code is this base plus an offset, so codes run from 3001 to 3088; a new code must
   * take an unused offset, since two equal values in one switch would not compile.
   */
  public static final int ACTION_BASE = 3000;

  public static final int ACTION_REVEAL_CONTENTS = ACTION_BASE+1;

  public static final int ACTION_CONCEAL_CONTENTS = ACTION_BASE+2;

  public static final int ACTION_FOCUS_CONTENTS = ACTION_BASE+3;

  public static final int ACTION_REVEAL_OPTIONS = ACTION_BASE+4;

  public static final int ACTION_CONCEAL_OPTIONS = ACTION_BASE+5;

  public static final int ACTION_FOCUS_OPTIONS = ACTION_BASE+6;

  public static final int ACTION_CONTENT = ACTION_BASE+7;

  public static final int ACTION_FEATURE_TIME = ACTION_BASE+8;

  public static final int ACTION_PLAYBACK_RATE = ACTION_BASE+9;

  public static final int ACTION_SEND_PLAYPAUSE = ACTION_BASE+10;

  public static final int ACTION_SEND_RATE = ACTION_BASE+11;

  public static final int ACTION_SEND_KEY = ACTION_BASE+12;

  public static final int ACTION_SEND_TIME = ACTION_BASE+13;

  /**
   * Offsets 14 and 15 are unassigned, so the codes jump from 3013 to 3016.
   */
  public static final int ACTION_PLAYBACK_STATUS = ACTION_BASE+16;

  public static final int ACTION_FULLSCREEN_FEATURE = ACTION_BASE+17;

  public static final int ACTION_ARCHIVE_GROUP = ACTION_BASE+18;

  public static final int ACTION_ARCHIVE_EVENT = ACTION_BASE+19;

  /**
   * Code 3020; CFSocial.action answers it by calling back, which changes the panel only on screens
   * that are not LARGE.
   */
  public static final int ACTION_BACK = ACTION_BASE+20;

  public static final int ACTION_CONSOLE_MODE = ACTION_BASE+21;

  public static final int ACTION_SYNC = ACTION_BASE+22;

  public static final int ACTION_FLING = ACTION_BASE+23;

  public static final int ACTION_SEND_STEPBACK = ACTION_BASE+24;

  public static final int ACTION_SEND_STEPFORWARD = ACTION_BASE+25;

  public static final int ACTION_PULSE = ACTION_BASE+26;

  /**
   * Code 3027; CFSocial.action asks CSSController for the network name and posts only for facebook
   * or twitter.
   */
  public static final int ACTION_POST_SOCIAL = ACTION_BASE+27;

  /**
   * Code 3037, listed out of numeric order like most constants below, so check the values, not
   * their position, before picking an offset.
   */
  public static final int ACTION_LIKE = ACTION_BASE+37;

  public static final int ACTION_FEATURE = ACTION_BASE+28;

  public static final int ACTION_VIDEO_PLAY = ACTION_BASE+29;

  public static final int ACTION_POST_WOF = ACTION_BASE+34;

  public static final int ACTION_SEND_PLAYLIST = ACTION_BASE+35;

  public static final int ACTION_SS_EVENT = ACTION_BASE+36;

  public static final int ACTION_AUTOPLAY = ACTION_BASE+30;

  public static final int ACTION_DOWNLOADALL = ACTION_BASE+31;

  public static final int ACTION_MANUAL_SYNC = ACTION_BASE+32;

  public static final int ACTION_APPLY_FILTERS = ACTION_BASE+33;

  /**
   * Offset 38 is skipped, so 3038 is unassigned.
   */
  public static final int ACTION_SYNC_TO_APP = ACTION_BASE+39;

  public static final int ACTION_OPEN_TALK = ACTION_BASE+53;

  public static final int ACTION_CLOSE_TALK = ACTION_BASE+52;

  public static final int ACTION_LAUNCH_BROWSER = ACTION_BASE+54;

  public static final int ACTION_RESET_TALK = ACTION_BASE+59;

  public static final int ACTION_SHOW_ALERT = ACTION_BASE+55;

  public static final int ACTION_SYNCSTATE_CHANGE = ACTION_BASE+56;

  public static final int ACTION_SHOW_DOWNLOAD = ACTION_BASE+61;

  public static final int ACTION_SKIP = ACTION_BASE+79;

  public static final int ACTION_ONRESUME = ACTION_BASE+58;

  public static final int ACTION_ONPAUSE = ACTION_BASE+57;

  public static final int ACTION_POP_CB_TICKER_FILTERS_CLOSE = ACTION_BASE+85;

  public static final int ACTION_POP_CB_TICKER_FILTERS = ACTION_BASE+84;

  public static final int ACTION_POP_HELP = ACTION_BASE+60;

  public static final int ACTION_POP_DOWNLOAD = ACTION_BASE+62;

  public static final int ACTION_BOOKMARK = ACTION_BASE+42;

  public static final int ACTION_UNFLING = ACTION_BASE+47;

  public static final int ACTION_FAVORITES = ACTION_BASE+43;

  public static final int ACTION_FAVORITE_DELETEFILE = ACTION_BASE+45;

  public static final int ACTION_FAVORITE_REMOVE = ACTION_BASE+46;

  public static final int ACTION_FAVORITE_SAVEFILE = ACTION_BASE+44;

  public static final int ACTION_GESTURE_FLING = ACTION_BASE+41;

  public static final int ACTION_SYNC_POPUP = ACTION_BASE+40;

  public static final int ACTION_CB_AUTH_FB = ACTION_BASE+73;

  public static final int ACTION_CB_ACCESS_CLOSE = ACTION_BASE+76;

  public static final int ACTION_TRANS_ARCHIVE = ACTION_BASE+49;

  public static final int ACTION_TRANS_SYNCMOVIE = ACTION_BASE+50;

  public static final int ACTION_REFLECT_FILTERS = ACTION_BASE+51;

  public static final int ACTION_CB_AUTH_CLOSE = ACTION_BASE+75;

  public static final int ACTION_SHOW_HELP = ACTION_BASE+48;

  public static final int ACTION_HIDE_SWIPE = ACTION_BASE+65;

  public static final int ACTION_SORT_FAVORITES = ACTION_BASE+64;

  public static final int ACTION_CB_AUTH_TW = ACTION_BASE+74;

  public static final int ACTION_CB_TICKER_CLEAR_SEARCH = ACTION_BASE+88;

  public static final int ACTION_CB_TICKER_FILTER = ACTION_BASE+87;

  public static final int ACTION_CB_TICKER_SEARCH = ACTION_BASE+86;

  public static final int ACTION_CAST_BACK = ACTION_BASE+63;

  public static final int ACTION_POP_DOWNLOADFV_CLOSE = ACTION_BASE+83;

  public static final int ACTION_POP_DOWNLOADFV = ACTION_BASE+82;

  public static final int ACTION_CB_TICKER_WEB_CLOSE = ACTION_BASE+68;

  public static final int ACTION_CB_TICKER_WEBVIEW = ACTION_BASE+69;

  public static final int ACTION_CB_TICKER_EXPAND = ACTION_BASE+70;

  public static final int ACTION_CB_TICKER_CONTRACT = ACTION_BASE+71;

  public static final int ACTION_CB_TICKER_BROWSER = ACTION_BASE+72;

  public static final int ACTION_FB_LOGOUT = ACTION_BASE+66;

  public static final int ACTION_EASTER = ACTION_BASE+67;

  public static final int ACTION_CB_RETURN_CLOSE = ACTION_BASE+78;

  public static final int ACTION_TRACKER_HELP = ACTION_BASE+77;

  public static final int ACTION_MUTANT_EVENT = ACTION_BASE+81;

  public static final int ACTION_MUTANT_PROFILE = ACTION_BASE+80;

  /**
   * 801 lies inside the span from PLAYLISTID_FEATURE 800 to PLAYLISTID_FEATUREMAX 850.
   */
  public static final int PLAYLISTID_ROGUE = 801;

  public static final int PLAYLISTID_FEATURE = 800;

  public static final int PLAYLISTID_FEATUREMAX = 850;

  /**
   * The three modes take 0 to 2.
   */
  public static final int MODE_CONTENTS = 0;

  public static final int MODE_EXPANSION = 1;

  public static final int MODE_OPTIONS = 2;

  /**
   * Console modes start at 1, so 0 matches neither of them.
   */
  public static final int CONSOLE_MODE_SS = 1;

  public static final int CONSOLE_MODE_ARCHIVE = 2;

  /**
   * CFSocial passes this name to CSSController.requestContent when going back.
   */
  public static final String CONTAINER_PANEL = "panel";

  public static final String CONTAINER_CONTENTS_TIER1 = "contentstier1";

  public static final String CONTAINER_CONTENTS_TIER2 = "contentstier2";

  public static final String CONTAINER_OPTIONS = "options";

  public static final int MANUAL_MODE_THEATRICAL = 0;

  public static final int MANUAL_MODE_ROGUE = 1;

  public static final int DISCNUM_RERELEASE = 1;

  public static final int DISCNUM_ORIGINAL = 0;

}
