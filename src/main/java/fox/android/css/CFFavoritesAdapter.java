/*
 * Builds the favorite rows and reuses a recycled row when one is given, with the layout chosen by
 * screen size. The thumbnail comes from the drawable resource named by the favorite's thumb, or
 * else from the asset file of that name, and tapping it opens the favorite full-screen. The title
 * is replaced by a string resource of the same name when one exists, and the size is shown in
 * megabytes. Every row button sets the fragment's currentfavorite on touch, so the action that
 * follows its click works on this row. Save and delete visibility follows whether the favorite has
 * a store id.
 */
package fox.android.css;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fox.android.css.models.Favorite;

import jargon.android.x.DBG;

import java.io.InputStream;
import java.util.ArrayList;

class CFFavoritesAdapter extends ArrayAdapter<Favorite> {
	/**
	 * The owning fragment, whose currentfavorite the touch listeners write.
	 */
	private final CFFavorites cffavorites;
	private final ArrayList<Favorite> items;
	private final LayoutInflater inflater;

	CFFavoritesAdapter(CFFavorites cffavorites, Context context, ArrayList<Favorite> items) {
		super(context, R.layout.favoriteitem, items);
		this.cffavorites = cffavorites;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			if (view == null) {
				// A new row is inflated only when there is no recycled view.
				view = inflater.inflate((Configuration.isLargeScreen() ? R.layout.favoriteitem : R.layout.favoriteitem_ms), parent, false);
			}
	
			final Favorite favorite = items.get(position);
			// display bitmap for every favorite
			ImageView fave_icon = (ImageView) view.findViewById(R.id.fave_icon);
	
			InputStream input = null;
			try {
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inPurgeable = true;
				option.inInputShareable = true;
				// A sample size of 4 decodes at a quarter of the width and height, so 400x300
				// becomes 100x75.
				option.inSampleSize = 4;
				
				String t = favorite.getThumb();
				// A reused row starts bare, as a new one does, so no other favorite's icon or
				// click stays on it.
				fave_icon.setImageDrawable(null);
				fave_icon.setOnClickListener(null);
				fave_icon.setClickable(false);
				if(t != null && t.length() > 0) {
					Bitmap thumbbitmap = null;
					try {
						// When no drawable has that name the identifier is 0, and the decode gives
						// null or throws. Either way thumbbitmap stays null and the assets are
						// tried next.
						thumbbitmap = BitmapFactory.decodeResource(getContext().getResources(), getContext().getResources().getIdentifier(t, "drawable", getContext().getPackageName() ), option);
					} catch (Exception e) {
					}

					// fall back to the assets when there is no drawable of that name
					if(thumbbitmap == null) {
						// A missing asset throws here, and the outer catch leaves the icon empty
						// and unclickable.
						input = getContext().getAssets().open(t);
						thumbbitmap = BitmapFactory.decodeStream(input, null, option);
					}

					fave_icon.setImageBitmap(thumbbitmap);
					fave_icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FullScreenFeature feature = new FullScreenFeature(favorite.getEventID(), favorite.getType(), favorite.getCategory(), favorite.contentreference.url);
							CSSController.instance.requestFullScreenFeature(feature);
						}
					});
				}
	
			} catch (Exception e) {
				DBG.msg(e);
			} finally {
				// An IOException from close passes to the outer catch, which logs it.
				if(input != null) input.close();
			}
			
			
			TextView fave_title = (TextView) view.findViewById(R.id.fave_title);
			fave_title.setText(getLocalizedName(favorite.getTitle()));
	
			TextView fave_size = (TextView) view.findViewById(R.id.fave_size);
			long size = favorite.getSize();
			// Bytes to megabytes: 5242880 gives "5.0 MB".
			float fsize = size / 1024.0f / 1024.0f;
			String s1 = String.format("%.1f MB", fsize);
			fave_size.setText(s1);
	
			// Touch comes before click. Returning false lets the button's own click handling run
			// after currentfavorite is set.
			View.OnTouchListener ontouchlistener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					cffavorites.currentfavorite = favorite;
					return false;
				}
			};
			
			// A non-null store id means the file is saved, so delete shows and save is hidden.
			boolean saved = (favorite.getStoreID() != null);
			Button fave_remove_favorite = (Button) view.findViewById(R.id.fave_remove_favorite);
			fave_remove_favorite.setOnTouchListener(ontouchlistener);
	
			Button fave_save_file = (Button) view.findViewById(R.id.fave_save_file);
			fave_save_file.setVisibility(saved ? View.GONE : View.VISIBLE);
			fave_save_file.setOnTouchListener(ontouchlistener);
	
			Button fave_delete_file = (Button) view.findViewById(R.id.fave_delete_file);
			fave_delete_file.setVisibility(saved ? View.VISIBLE : View.GONE);
			fave_delete_file.setOnTouchListener(ontouchlistener);
		}

		catch (Exception e) {
			DBG.msg(e);
		}
		
		return view;
	}
	
	private String getLocalizedName(String name) {
		// Falls back to the raw name. When no string resource has that name, the identifier is 0,
		// getString throws, and the title shows unchanged.
		String localized_name = name;
		Resources resources = getContext().getResources();
		try {
			localized_name = resources.getString(resources.getIdentifier(name, "string", getContext().getPackageName()));
		} 
		catch (Exception e) {
		}
		return localized_name;
	}
}
