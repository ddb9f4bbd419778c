/*
 * Lists the user's favorites, optionally limited to one category, and lets the user open a
 * favorite, save or delete its offline file, or remove it. Row buttons in CFFavoritesAdapter set
 * currentfavorite on touch. The matching ACTION_FAVORITE_* action then arrives through Actions and
 * works on that favorite. ACTION_FAVORITES rebuilds items from the controller and updates the
 * storage summary. StorageManager reports a save back through stored or failed, which close the
 * busy indicator that savefile opened. The static previous remembers which screen back() returns
 * the panel to.
 */
package fox.android.css;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fox.android.css.models.ContentReference;
import fox.android.css.models.FSSEContent;
import fox.android.css.models.FSSEContentManager;
import fox.android.css.models.Favorite;
import fox.android.css.models.StorageManager;
import fox.android.css.models.Store;

import jargon.android.x.Actions;
import jargon.android.x.DBG;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CFFavorites extends Content implements Actions.Receiver, StorageManager.Listener, AdapterView.OnItemClickListener {
	private CFFavoritesAdapter favoriteadapter;
	/**
	 * Written by the adapter's button touch listener just before a button click. It is null after
	 * onViewCreated until some row button is touched.
	 */
	Favorite currentfavorite;
	/**
	 * The list that backs the adapter. favorites() fills it, sort() reorders it in place and
	 * onPause empties it.
	 */
	final ArrayList<Favorite> items = new ArrayList<Favorite>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate( (Configuration.isLargeScreen() ? R.layout.favorites : R.layout.favorites_ms), container, false);
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			// Looked up through the activity rather than this fragment's own view.
			ListView favelist = (ListView) getActivity().findViewById(R.id.favelist);
			favoriteadapter = new CFFavoritesAdapter(this, getActivity(), items);
			favelist.setAdapter(favoriteadapter);
			favelist.setOnItemClickListener(this);
			currentfavorite = null;
			// A null filter is the value favorites() treats as no category restriction.
			CSSController.instance.requestFavoritesFilter(null);
		} catch (Exception x) {
			DBG.msg(x);
		}
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		Actions.register(getActivity(), this);
		CSSController.instance.refreshFavorites();
		
		// remember the screen to return to, unless it is this one
		Class<Content> fullscreen = CSSController.instance.queryFullScreenSource();
		if(fullscreen != null) {
			// isAssignableFrom is true when the full-screen source is this class or a supertype of
			// it. In that case the source is put back to the earlier screen. Otherwise that screen
			// is saved, for example the panel class CFCustomize recorded before switching here.
			if(fullscreen.isAssignableFrom(this.getClass())) {
				CSSController.instance.setFullScreenSource(previous);
			} else {
				previous = fullscreen;
			}
		}
	}
	
	

	/**
	 * Static, so it outlives a single fragment instance and the static back() can read it.
	 */
	private static Class<Content> previous;
	
	@Override
	public void action(int action) {
		switch (action) {
		case CSS.ACTION_FAVORITES:
			favorites();
			break;
		case CSS.ACTION_FAVORITE_SAVEFILE:
			savefile();
			break;
		case CSS.ACTION_FAVORITE_DELETEFILE:
			deletefile();
			break;
		case CSS.ACTION_FAVORITE_REMOVE:
			remove();
			break;
		case CSS.ACTION_SORT_FAVORITES:
			sort();
			break;
		case CSS.ACTION_BACK:
			back();
			break;
		default:
			break;
		}
	}

	@Override
	public void stored(final Store store) {
		if (store != null) {
			// View.post runs this on the view's UI thread message queue. There it closes the busy
			// indicator, links the new store id to the favorite and refreshes the list.
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Busy.close();
					CSSController.instance.setFavoriteStoreID(currentfavorite.id, store.id);
					CSSController.instance.refreshFavorites();
				}
			};
			getView().post(runnable);
		}
	}

	@Override
	public void progress(Store store, int bytes) {
	}


	@Override
	public void failed(Store store) {
		Busy.close();
		// Closes the busy indicator right away and shows the server alert.
		CSSController.instance.requestAlert(AlertManager.ALERT_SERVER);
	}
	
	@Override
	public void onItemClick(AdapterView<?> aview, View view, int pos, long arg3) {
		Favorite favorite = items.get(pos);
		// A favorite with a store id has a saved copy, so it opens even without internet. An
		// unsaved one needs a connection.
		boolean saved = (favorite.getStoreID() != null);
		if (!saved && !CSSController.isInternetAvailable()) {
			CSSController.instance.requestAlert(AlertManager.ALERT_INTERNET);
		} else {
			FullScreenFeature feature = new FullScreenFeature(favorite.getEventID(), favorite.getType(), "", favorite.contentreference.url);
			CSSController.instance.setSync(false);
			CSSController.instance.requestFullScreenFeature(feature);
		}
	}

	@Override
	public void onPause() {
		// items is emptied here and refilled by favorites() when ACTION_FAVORITES next arrives.
		Actions.unregister(getActivity(), this);
		items.clear();
		super.onPause();
	}

	private void favorites() {
		// The storage summary is updated before the list is rebuilt.
		updatetotalsize();
		try {
			items.clear();
			Favorite[] favorites = CSSController.instance.queryFavorites();
			if (favorites != null) {
				for (Favorite favorite : favorites) {
					if (favorite != null) {
						// A null filter keeps every favorite. Otherwise only favorites whose
						// category equals the filter are kept.
						String category = CSSController.instance.getFavoritesFilter();
						if (category == null || favorite.getCategory().equals(category))
							items.add(favorite);
					}
				}
				// The empty-state view shows only when the filter leaves no favorites. It is
				// updated only when the controller returned an array.
				View empty = getView().findViewById(R.id.favorites_empty);
				if (items.isEmpty()) {
					empty.setVisibility(View.VISIBLE);
				} else {
					empty.setVisibility(View.INVISIBLE);
				}
				if (favoriteadapter != null)
					favoriteadapter.notifyDataSetChanged();
			}
		} catch (Exception x) {
			DBG.msg(x);
		}
	}

	private void savefile() {
		if (currentfavorite != null) {
			if (!CSSController.isInternetAvailable()) {
				CSSController.instance.requestAlert(AlertManager.ALERT_INTERNET);
			} else {
				// When the file is larger than the free space, the storage alert is shown and nothing
				// is stored.
				if (currentfavorite.getSize() > StorageManager.instance.getAvailableSpace())
					CSSController.instance.requestAlert(AlertManager.ALERT_STORAGE);
				else {
					// The busy indicator stays open until stored() or failed() closes it.
					Busy.open(getActivity());
					StorageManager.instance.store(currentfavorite.id, currentfavorite.contentreference, Favorite.name(currentfavorite), this);
					
					// log save file item to Google Analytics
					GoogleAnalyticsManager.logCerebro("FD", currentfavorite.getThumb().replace("manifest_thumb_", ""));
				}
			}
		}
	}

	private void deletefile() {
		if (currentfavorite != null) {
			StorageManager.instance.trash(currentfavorite.id);
			// Clearing the store id makes the adapter show the save button again on this row.
			CSSController.instance.setFavoriteStoreID(currentfavorite.id, null);
			CSSController.instance.refreshFavorites();
			
			GoogleAnalyticsManager.logCerebro("FX", currentfavorite.getThumb().replace("manifest_thumb_", ""));
		}
	}

	private void remove() {
		if (currentfavorite != null) {
			// The favorite is removed through the controller, and the refresh then rebuilds the
			// list without it.
			CSSController.instance.removeFavorite(currentfavorite);
			CSSController.instance.refreshFavorites();
			GoogleAnalyticsManager.logCerebro("BU", currentfavorite.getThumb().replace("manifest_thumb_", ""));
		}
	}

	@SuppressLint("DefaultLocale")
	private void updatetotalsize() {
		try {
			TextView favetotalsize = (TextView) getView().findViewById(R.id.favetotalsize);
			TextView faveavailsize = (TextView) getView().findViewById(R.id.faveavailable);
			ProgressBar progress = (ProgressBar) getView().findViewById(R.id.favorites_progress);
			float usedspace = 0L;
			float totalspace = 0L;
			int undownloaded = 0;
			for (FSSEContent content : FSSEContentManager.instance.getContents()) {
				File file = StorageManager.instance.find(new ContentReference(content.fullpath()));
				totalspace += content.filesize;
				if (file != null) {
					usedspace += content.filesize;
				} else {
					undownloaded++;
				}
			}
			
			if(undownloaded == 0) {
				usedspace = totalspace;
			}

			// Bytes to megabytes: 52428800 bytes / (1024 * 1024) = 50.0.
			float fAvail = StorageManager.instance.getAvailableSpace() / (1024f * 1024f);
			float fUsed = usedspace / (1024f * 1024f);

			// The share of available space already used. For example, 50 MB used of 200 MB
			// available gives 0.25, and the bar shows 25.
			float percent = fUsed / fAvail;
			
			// %10.1f pads the number on the left to a width of ten, with one decimal place.
			String _usage = String.format("%10.1f ", fUsed);
			String _avail = String.format("%10.1f ", fAvail);
			String _favetotalsize = getActivity().getResources().getString(R.string.favorites_used);
			String _faveavailsize = getActivity().getResources().getString(R.string.favorites_available);
			
			favetotalsize.setText(_usage + _favetotalsize);
			faveavailsize.setText(_avail + _faveavailsize);
			
			progress.setProgress((int) (percent * 100.0f));
		}
		catch (Exception x) {
			DBG.msg(x);
		}

	}

	/**
	 * Values compared with the controller's querySortFavorites result.
	 */
	public static final int SORT_NAME = 0;
	public static final int SORT_SIZE = 1;

	private void sort() {
		int sort = CSSController.instance.querySortFavorites();
		switch (sort) {
		case SORT_SIZE:
			// Ascending by size, so the smallest favorites come first.
			Collections.sort(items, new Comparator<Favorite>() {
				@Override
				public int compare(Favorite fav1, Favorite fav2) {
					return (int) (fav1.getSize() - fav2.getSize());
				}
			});
			break;
		case SORT_NAME:
			Collections.sort(items, new Comparator<Favorite>() {
				@Override
				public int compare(Favorite fav1, Favorite fav2) {
					// Alphabetical by title, with case ignored.
					return fav1.getTitle().compareToIgnoreCase(fav2.getTitle());
				}
			});
			break;
		default:
			// Any other sort value keeps the current order but still notifies the adapter.
			break;
		}
		favoriteadapter.notifyDataSetChanged();
	}

	private static void back() {
		try {
			// Both tiers are emptied before the panel returns to the screen saved in previous.
			CSSController.instance.setContent("contentstier1", (Class<Content>) Class.forName("fox.android.css.CFEmpty"));
			CSSController.instance.setContent("contentstier2", (Class<Content>) Class.forName("fox.android.css.CFEmpty"));
			CSSController.instance.requestContent("panel", previous);
		} catch (Exception x) {
			DBG.msg(x);
		}
	}
}
