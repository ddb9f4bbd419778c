/*
 * Holds one social post's fields and loads its two images: the avatar from the URL in avatar, and
 * an icon picked from drawable resources by the value of streamsource. Posts compare newest first
 * by date.
 */
package fox.android.css;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import jargon.android.x.DBG;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;

class CFSPost implements Comparable<CFSPost>
{
	String               author;
	Date                 date;
	String               streamsource;
	String               source;
	String               department;
	String               title;
	String               description;
	List<String>         tags;
	
	String               avatar;
	BitmapDrawable       avatardrawable;
	
	BitmapDrawable       streamsourcedrawable;
	
	/**
	 * Reads the avatar over the network and blocks, so on Android it has to run off the main
	 * thread; failures are logged and leave the drawable fields unset.
	 */
	void fetch(Resources resources)
	{
		InputStream input = null;
		
		try
		{
			if (avatar != null)
			{
				input = (InputStream) new URL(avatar).getContent();
				
				BitmapFactory.Options options = new BitmapFactory.Options();
                // These options let the platform purge the decoded pixels under memory pressure
                // and decode them again from the kept input.
                options.inInputShareable = true;
                options.inPurgeable = true;
				
				Bitmap bitmap = BitmapFactory.decodeStream(input , null , options);
				avatardrawable = new BitmapDrawable(bitmap);
			}
			
			// The checks are independent; a value matching none leaves the id at 0.
			int streamsourcedrawableid = 0;
			
			if ("3".equals(streamsource)) streamsourcedrawableid = R.drawable.thismomenticon_3;
			if ("11".equals(streamsource)) streamsourcedrawableid = R.drawable.thismomenticon_11;
			if ("1".equals(streamsource)) streamsourcedrawableid = R.drawable.thismomenticon_1;
			if ("12".equals(streamsource)) streamsourcedrawableid = R.drawable.thismomenticon_12;
			if ("13".equals(streamsource)) streamsourcedrawableid = R.drawable.thismomenticon_13;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
            options.inInputShareable = true;
            options.inPurgeable = true;
			
			Bitmap bitmap = BitmapFactory.decodeResource (resources, streamsourcedrawableid , options);
			streamsourcedrawable = new BitmapDrawable(bitmap);
		}
		catch (Exception x)
		{
			DBG.msg(x);
		}

		// Closing after the catch covers both the success and failure paths; a failure to close is
		// ignored.
		if (input != null)
		{
			try
			{
				input.close();
			} catch (IOException e)
			{
			}
		}
	}
	
	@Override
	public int compareTo(CFSPost another) 
	{
		// Arguments are reversed so a later date sorts first; a null date on either post throws.
		return another.date.compareTo(this.date);
	}
}
