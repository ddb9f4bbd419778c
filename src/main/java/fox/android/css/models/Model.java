/*
 * Model is the app's shared state: persisted favorites, filters and preferences, plus transient UI
 * and playback state. load reads it from model.ser in the app cache directory using Java
 * serialization. If that file is absent or unreadable, load starts a fresh instance instead.
 * Either way, initialize then rebuilds the transient objects and seeds default filters. save
 * writes the model back to the same file. Transient fields are not serialized, and deserialization
 * does not run this class's constructor or field initializers, so after a load they hold 0, false
 * or null until initialize or other code sets them.
 */
package fox.android.css.models;

import android.annotation.SuppressLint;
import android.content.Context;

import fox.android.css.CFCustomize;
import fox.android.css.CFEmpty;
import fox.android.css.CFHome;
import fox.android.css.CFOptionsMain;
import fox.android.css.CSS;
import fox.android.css.CSSApplication;
import fox.android.css.Content;
import fox.android.css.Feature;
import fox.android.css.FlingGesture;
import fox.android.css.FullScreenFeature;
import fox.android.css.PopupDownloadAll;
import fox.android.css.R;

import jargon.android.x.DBG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

import twitter4j.auth.AccessToken;

@SuppressLint("UseSparseArrays")
public class Model implements Serializable {

	/**
	 * Must stay unchanged for existing model.ser files to load; a mismatch makes readObject throw,
	 * load deletes the file and the fresh Model is used.
	 */
	private static final long serialVersionUID = 1108251079390327344L;

	/**
	 * Private, so outside code gets a Model through load, which always runs initialize on it.
	 */
	private Model() {
	}

	public static Model load(final Context context) {
		DBG.msg("Model.load");
		Model model = new Model();
		// The cache directory can be cleared by the system, in which case load finds no file and
		// starts fresh.
		final File file = new File(context.getCacheDir(), "model.ser");
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			if (file.exists()) {
				fis = new FileInputStream(file);
				ois = new ObjectInputStream(fis);
				// Any failure, including a class or version mismatch, goes to the catch: the file
				// is deleted and the fresh Model created above is kept.
				model = (Model) ois.readObject();
			}
		} catch (final Exception e) {
			file.delete();
			DBG.msg(e);
		}
		// Closed outside the try so the streams are released after both success and failure;
		// closing the object stream also closes fis, so the second close does nothing harmful.
		if (null != ois) {
			try {
				ois.close();
			} catch (IOException e) {
			}
		}
		if (null != fis) {
			try {
				fis.close();
			} catch (IOException e) {
			}
		}
		// Runs for both loaded and fresh models, rebuilding the transient objects the stream did
		// not restore.
		model.initialize();
		return model;
	}

	/**
	 * A null model writes nothing and leaves any existing file as it was.
	 */
	public static void save(final Context context, final Model model) {
		DBG.msg("Model.save");
		final File file = new File(context.getCacheDir(), "model.ser");
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		if (null != model) {
			try {
				// Opening truncates the existing model.ser, so a failure after this point leaves
				// no usable file and it is deleted.
				fos = new FileOutputStream(file);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(model);
			} catch (final Exception e) {
				file.delete();
				DBG.msg(e);
			}
		}
		// The object stream is closed before the file stream so its buffered bytes reach the file;
		// if they cannot, the file is deleted as on a write failure.
		if (null != oos) {
			try {
				oos.close();
			} catch (IOException e) {
				file.delete();
			}
		}
		if (null != fos) {
			try {
				fos.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Logs the saved and transient fields through DBG, one per line.
	 */
	private void dump() {
		DBG.msg(" ");
		DBG.msg("Model.dump");
		DBG.msg("favorites: " + favorites);
		DBG.msg("filters: " + filters);
		DBG.msg("mode " + mode);
		DBG.msg("featuretimems " + featuretimems);
		DBG.msg("playbackrate " + playbackrate);
		DBG.msg("messagetimems " + messagetimems);
		DBG.msg("messagerate " + messagerate);
		DBG.msg("messagekeycode " + messagekeycode);
		DBG.msg("messageplaylistid " + messageplaylistid);
		DBG.msg("messageplaylistmark " + messageplaylistmark);
		DBG.msg("contentsrevealed " + contentsrevealed);
		DBG.msg("optionsrevealed " + optionsrevealed);
		DBG.msg("currentevent " + currentevent);
		DBG.msg("archivegroup " + archivegroup);
		DBG.msg("archiveevent " + archiveevent);
		DBG.msg("consolemode " + consolemode);
		DBG.msg("sync " + sync);
		DBG.msg("discname " + discname);
		DBG.msg("discnumber " + discnumber);
		DBG.msg("socialpostmethod " + socialpostmethod);
		DBG.msg("autoplay " + autoplay);
		DBG.msg("downloadall " + downloadall);
		DBG.msg("manualsynccode " + manualsynccode);
		DBG.msg("manualmode " + manualmode);
		DBG.msg("ssevent " + ssevent);
		DBG.msg("likeable " + likeable);
		DBG.msg("checkinid " + checkinid);
		DBG.msg("introplayed " + introplayed);
		DBG.msg("fullscreenmode " + fullscreenmode);
		DBG.msg("fullscreengalleryindex " + fullscreengalleryindex);
		DBG.msg("locked " + locked);
		DBG.msg("pophelp" + pophelp);
		DBG.msg(" ");
	}

	/**
	 * Each call replaces the transient objects and resets manualsynccode, while the three optional
	 * filter maps are created only when null, so saved ones survive a load. A single catch covers
	 * every step, so an exception from Class.forName or a resource lookup stops the remaining
	 * steps and is only logged.
	 */
	@SuppressWarnings("unchecked")
	private void initialize() {
		try {
			// Placeholders so fullscreenfeature and feature are non-null after load; both are
			// built from 0, CSSEvent.TYPE_GALLERY, "none" and null.
			fullscreenfeature = new FullScreenFeature(0, CSSEvent.TYPE_GALLERY, "none", null);
			feature = new Feature(0, CSSEvent.TYPE_GALLERY, "none", null);
			contents = new HashMap<String, Class<Content>>();
			playbackstatus = new PlaybackStatus();
			archival = new Stack<String>();
			// No manual sync code until one is entered; CFWof acts on any code of 0 or more.
			manualsynccode = -1;
			if (null == socialfilters) {
				socialfilters = new HashMap<String, Boolean>();
			}
			if (null == accountfilters) {
				accountfilters = new HashMap<String, Boolean>();
			}
			if (null == moviefilters) {
				moviefilters = new HashMap<String, Boolean>();
			}
			// Maps each panel slot key to the Content class shown in it; Class.forName on a
			// class's own name returns that class, and the cast is unchecked.
			contents.put("contentstier1", (Class<Content>) Class.forName(CFCustomize.class.getName()));
			contents.put("contentstier2", (Class<Content>) Class.forName(CFEmpty.class.getName()));
			contents.put("options", (Class<Content>) Class.forName(CFOptionsMain.class.getName()));
			contents.put("panel", (Class<Content>) Class.forName(CFHome.class.getName()));
			archival.clear();
			// Defaults are seeded only when no filters were saved: every entry of R.array.filters
			// is enabled except entries starting with "*", which are left out, so entries A, *B
			// and C give {A=true, C=true}.
			if (filters.isEmpty()) {
				// CSSApplication.instance must already be set when load runs, or this throws and
				// the catch below only logs it.
				final String[] alist = CSSApplication.instance.getResources().getStringArray(R.array.filters);
				for (final String s : alist) {
					if (!s.startsWith("*")) {
						filters.put(s, true);
					}
				}
			}
		} catch (Exception e) {
			DBG.msg(e);
		}
	}

	// SAVED MODEL ITEMS
	public Map<String, Favorite> favorites = new LinkedHashMap<String, Favorite>();
	public Map<String, Boolean> filters = new HashMap<String, Boolean>();
	/**
	 * Every non-transient field is written by save, so each field's type must be serializable or
	 * save fails and deletes the file.
	 */
	public boolean downloadvisited;
	public boolean helpshown;
	public AccessToken twittertoken;
	public String thirdpartyerrormessage;
	public long tickertimestamp;
	public String mutant_profile;
	public boolean mutantsupdated;
	public int notificationfrequency;
	public int notificationsound;
	public boolean notificationvibrate;
	public Map<String, Boolean> socialfilters;
	public Map<String, Boolean> accountfilters;
	/**
	 * locked and showdatawarning start true only on a fresh Model; after a load they hold the
	 * saved values.
	 */
	public boolean locked = true;
	public Map<String, Boolean> moviefilters;
	public boolean showdatawarning = true;

	// TRANSIENT MODEL ITEMS
	public transient int mode = CSS.MODE_CONTENTS;
	/**
	 * The CSS.MODE_CONTENTS initializer of mode above applies only to a Model built by the
	 * constructor; a Model read from model.ser has mode 0.
	 */
	public transient boolean fullscreenmode; // true if showing a feature or screen saver
	public transient long featuretimems;
	public transient float playbackrate;
	public transient long messagetimems;
	public transient float messagerate;
	public transient int messagekeycode;
	public transient int messageplaylistid;
	public transient int messageplaylistmark;
	public transient boolean contentsrevealed;
	public transient boolean optionsrevealed; // true if the options panel is to be shown on restart
	public transient int currentevent;
	public transient String archivegroup;
	public transient String archiveevent;
	public transient int consolemode;
	public transient boolean sync;
	public transient String discname;
	public transient int discnumber;
	public transient String socialpostmethod;
	public transient boolean autoplay;
	public transient boolean downloadall;
	public transient int manualsynccode;
	public transient boolean manualmode;
	public transient int manualmodefeature;
	public transient int ssevent;
	public transient String pagepath;
	public transient String likeable;
	public transient String browserurl;
	public transient int webviewscale;
	public transient Map<String, Class<Content>> contents; // maps OPTIONS|CONTENT|PANEL to Content implementing fragment
	public transient FullScreenFeature fullscreenfeature; // represents either a FEATURE or a SCREEN SAVER that is fullscreen
	public transient boolean introplayed;
	public transient String checkinid;
	/**
	 * initialize sets an all-zero PlaybackStatus, whose fresh() returns false.
	 */
	public transient PlaybackStatus playbackstatus;
	public transient Stack<String> archival;
	public transient int fullscreengalleryindex; // index into event gallery where fullscreen gallery image to be shown
	public transient boolean trackerhelp; // true if following a tracker tap the infotext is to be displayed on the tracker
	public transient String pophelp;
	public transient int helpid;
	public transient int wofpaneheight;
	public transient int wofpanewidth;
	public transient int alertid;
	public transient int trackerposition;
	public transient PopupDownloadAll.ACTION popdownload;
	public transient String unlockedmutant;
	public transient String cbtickerurl;
	public transient String tickerfilter;
	public transient String favoritesfilter;
	public transient int favoritessort;
	public transient boolean videoprefetch;
	public transient boolean castmemberview;
	public transient Feature feature;
	public transient Class<Content> fullscreensource; // which content panel is shown fullscreen
	public transient FlingGesture flinggesture;
	public transient boolean featurepaused;
}
