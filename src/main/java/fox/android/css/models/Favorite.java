/*
 * Favorite holds one bookmarked content item: its event id, type, title, category, size and
 * thumbnail, a reference to its content path, and the id of a local Store copy when one is known.
 * The static refresh brings storeid into line with StorageManager. It drops a storeid whose store
 * or file has gone. When there is no storeid but a local file exists for the content reference, it
 * asks StorageManager to store that file and records the new store id from the listener callback.
 */
package fox.android.css.models;

import fox.android.css.Identifiable;

import java.io.File;

public class Favorite extends Identifiable {

	private static final long serialVersionUID = -303875292724733409L;

	private int eventid;
	private int type;
	private String title;
	private String category;
	/**
	 * Built from the path given to the constructor; name() returns ContentReference.path of it.
	 */
	public final ContentReference contentreference;
	private boolean saveable;
	private long size;
	/**
	 * Id of a Store in StorageManager; null when none is known, and refresh sets it back to null
	 * when the store or its file no longer exists.
	 */
	private String storeid;
	private String thumb;
	
	public Favorite(final String name, final String path) {
		super(name);
		contentreference = new ContentReference(path);
	}
	
	public int getEventID() {
		return eventid;
	}
	
	public void setEventID(int newvalue) {
		eventid = newvalue;
	}

	public int getType() {
		return type;
	}
	
	public void setType(final int newvalue) {
		type = newvalue;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(final String newvalue) {
		title = newvalue;
	}
	
	public String getCategory() {
		return category;
	}
	
	public void setCategory(final String newvalue) {
		category = newvalue;
	}
	
	public boolean isSaveable() {
		return saveable;
	}
	
	public void setSaveable(final boolean newvalue) {
		saveable = newvalue;
	}

	public long getSize() {
		return size;
	}
	
	public void setSize(final long newvalue) {
		size = newvalue;
	}
	
	public String getStoreID() {
		return storeid;
	}
	
	public void setStoreID(final String newvalue) {
		storeid = newvalue;
	}

	public String getThumb() {
		return thumb;
	}
	
	public void setThumb(final String newvalue) {
		thumb = newvalue;
	}

	public static void refresh(final Favorite favorite) {
		if (null != favorite) {
			if (null != favorite.storeid) {
				final Store store = StorageManager.instance.fetch(favorite.storeid);
				if (null != store) {
					final File file = store.getFile();
					if ((null == file) || (!file.exists())) {
						favorite.storeid = null;
					}
				} else {
					favorite.storeid = null;
				}
			} else {
				final File file = StorageManager.instance.find(favorite.contentreference);
				if ((null != file) && (file.exists())){
					// The store id is recorded only when stored is called with a non-null store,
					// which may happen after refresh returns; failed and progress do nothing, so
					// storeid stays null on failure.
					final StorageManager.Listener storagemanagerListener = new StorageManager.Listener() {
						@Override
						public void stored(Store store) {
							if (null != store) {
								favorite.setStoreID(store.id);
							}
						}
						@Override
						public void failed(Store store) {
						}
						@Override
						public void progress(Store store, int bytes) {
						}
					};
					// favorite.id comes from Identifiable, and name(favorite) is passed as the
					// path for the stored copy.
					StorageManager.instance.store(favorite.id, favorite.contentreference, name(favorite), storagemanagerListener);
				}
			}
		}
	}

	/**
	 * Returns null for a null favorite, else the path of its content reference.
	 */
	public static String name(final Favorite favorite) {
		return ((null == favorite) ? null : ContentReference.path(favorite.contentreference));
	}

	@Override
	public String toString() {
		return "F<" + id + "," + type + "," + title + "," + contentreference + "," + saveable + "," + size + ">";
	}
}
