/*
 * Wraps a content URL string as a serializable value that is compared and hashed by that string.
 * getLength measures the target's size over a connection, and path picks the part that names the
 * item. A query, when present, names an entry inside a zip archive found at the URL path, so both
 * methods prefer it over the path.
 */
package fox.android.css.models;

import jargon.android.x.DBG;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ContentReference implements Serializable
{
	private static final long serialVersionUID = -856446700945907775L;

	public final String url;

	public ContentReference(String url)
	{
		// Concatenation turns a null argument into the text "null" rather than a null field.
		this.url = "" + url;
	}

	/**
	 * Returns 0 for a null reference, on any failure, or when the named zip entry is absent.
	 */
	public static long getLength(ContentReference url)
	{
		long length = 0;
		URLConnection connection = null;
		ZipInputStream zis = null;
		if (url != null && url.url != null)
		{
			try
			{
				URL rurl  = new URL(url.url);
				String protocol = rurl.getProtocol();
				String host = rurl.getHost();
				String filepath = rurl.getPath();
				String argument = rurl.getQuery();
				// Rebuilds the URL without its query, so the request fetches the whole resource at
				// the path.
				URL submitUrl = new URL(protocol, host, rurl.getPort(), filepath);				
				connection = submitUrl.openConnection();
				connection.setConnectTimeout(10000);
				connection.setUseCaches(false);
				connection.setDoInput(true);				
				connection.connect();

				// With a query, the response is read as a zip stream and scanned for the entry the
				// query names. The method returns that entry's size or, when the size is unknown,
				// its compressed size.
				if (argument != null)
				{
					zis = new ZipInputStream(connection.getInputStream());

					for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry())
					{
						String name = entry.getName();
						if (argument.equals(name))
						{
							length = entry.getSize();
							if (length == -1) length = entry.getCompressedSize();
							if (length == -1)
							{
								// Moving past the entry reads its trailing descriptor, which fills in the sizes.
								zis.getNextEntry();
								length = entry.getSize();
								if (length == -1) length = entry.getCompressedSize();
							}
							break;
						}
					}
				}
				else
				{
					// Without a query the reported content length is used, which may be -1 when
					// the server gives none.
					length = connection.getContentLength();
				}
			}
			catch (Exception x)
			{
				DBG.msg(x);
			}
		}
		if (zis != null)
		{
			try
			{
				zis.close();
			}
			catch (IOException e)
			{
			}
		}

		// Only HTTP connections have a disconnect step.
		if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
		return length;
	}

	/**
	 * Returns the query when present, otherwise the path; it returns null for a null reference or
	 * a URL that cannot be parsed.
	 */
	public static String path(ContentReference url)
	{
		String result = null;
		if (url == null) return result;

		try
		{
			URL rurl = new URL(url.url);
			String path = rurl.getPath();
			String query = rurl.getQuery();
			if (query != null) result = query;
			else result = path;
		}
		catch (Exception x)
		{
			DBG.msg(x);
		}
		return result;
	}

	@Override
	public boolean equals(Object object)
	{
		boolean result = false;
		if (object instanceof ContentReference)
		{
			ContentReference cr = (ContentReference) object;
			result = url.equals(cr.url);
		}
		return result;
	}

	@Override
	public int hashCode()
	{
		return url.hashCode();
	}

	@Override
	public String toString()
	{
		return url;
	}

	public static void main(String[] args)
	{
		ContentReference reference = new ContentReference("http://localhost/prometheus/trailerpark/PRM_ArtofPromethus_Props_20120627_1024.bundle.zip?PRM_ArtofPromethus_Props_20120627_1024.bundle/002_04_01_prom_art_props_0002.jpg");
		System.out.println(""+reference+"  "+ContentReference.getLength(reference));
	}


}
