/*
 * A gallery adapter over a list of image files. For each position it builds a new ZoomPanImageView
 * that fills the gallery and decodes that position's file into it. add() skips null files and
 * clear() empties the list.
 */
package fox.android.css.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import jargon.android.view.ZoomPanImageView;
import jargon.android.x.DBG;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class ZoomGalleryAdapter extends BaseAdapter
{
	private List<File> files;
	
	ZoomGalleryAdapter()
	{
		// 100 is only the starting capacity; the list grows as needed.
		this.files = new ArrayList<File>(100);
	}
	
	@Override
	public int getCount()
	{
		return files.size();
	}

	@Override
	public Object getItem(int position)
	{
		return files.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position.
		return position;
	}

	@Override
	public View getView(final int position, final View convertview, final ViewGroup parent)
	{
		// convertview is not reused: each call builds a new view and decodes the file again.
		final Context context = parent.getContext();
		ZoomPanImageView imageview = null;
		try
		{
			imageview = new ZoomPanImageView(context);
			imageview.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			setBitmap(imageview, position);
		}
		catch (Exception x)
		{
			DBG.msg(x);
		}
		// Null if building the view failed.
		return imageview;
	}
	
	void add(File file)
	{
		if (file != null)
			files.add(file);
	}
	
	void clear()
	{
		files.clear();
	}

	private void setBitmap(ZoomPanImageView imageview, int position)
	{
		try
		{
			Drawable d = imageview.getDrawable();
			// A new view has no drawable yet, so the decode path is the one normally taken.
			if (d == null)
			{	
				DBG.msg("BITMAP LOADING " + position);
				File file = files.get(position);
				if (file != null)
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					// These options let older Android versions free the pixel memory and decode
					// again from the file when needed.
					options.inInputShareable = true;
					options.inPurgeable = true;
					Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
					// decodeFile returns null for unreadable data, leaving the view empty.
					if (bitmap != null)
						imageview.setImageBitmap(bitmap);
				}
			}
			else
				DBG.msg("BITMAP ALREADY IN PLACE " + position);
		}
		catch (Exception x)
		{
			DBG.msg(x);
		}
	}
}
