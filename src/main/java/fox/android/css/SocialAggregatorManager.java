package fox.android.css;

import android.content.Context;

import jargon.android.x.DBG;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Process-wide holder of the sources and movies read from the XML at the social_sources_url
 * resource. Reads hand out copies taken under each list's lock.
 */
public class SocialAggregatorManager {
	public static final SocialAggregatorManager instance = new SocialAggregatorManager();
	private final List<SocialAggregatorSource> sources = new LinkedList<SocialAggregatorSource>();
	private final List<SocialAggregatorMovie> movies = new LinkedList<SocialAggregatorMovie>();
	/** Listeners of the opens that met a load under way; null while none runs. */
	private List<Listener> waiting;

	private SocialAggregatorManager(){
	}

	public interface Listener{
		public void onCompleted();
	}

	/**
	 * Already loaded: the listener runs at once on the caller's thread. Otherwise the lists are
	 * cleared and loaded on a new thread, and the listener runs there only if loading finishes
	 * without an exception. On failure it is never called. An open that meets a load under way
	 * loads nothing more: its listener runs after the loader's, on the loading thread.
	 */
	public void open(final Context context, final Listener listener){
		final boolean load;
		synchronized(this){
			if(waiting!=null){
				if(listener!=null){
					waiting.add(listener);
				}
				return;
			}
			load = sources.size()==0;
			if(load){
				waiting = new LinkedList<Listener>();
			}
		}
		if(!load){
			if(listener!=null){
				listener.onCompleted();
			}
		}else{
			close();
			try{
				final Thread thread = new Thread(new Runnable() {		
					@Override
					public void run() {
						try{
							final URL url = new URL(context.getString(R.string.social_sources_url));
							final InputStream inp = url.openStream();
							try{
								final XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();		
								parser.setInput(inp, "UTF-8");
								parse(parser);
							}finally{
								inp.close();
							}
							if(listener!=null){
								listener.onCompleted();
							}
							for(Listener waiter : waiters()){
								waiter.onCompleted();
							}
						}catch(Exception x){
							DBG.msg(x);
						}finally{
							waiters();
						}
					}
				});
				thread.start();
			}catch(Exception x){
				DBG.msg(x);
			}	
		}
	}

	/**
	 * Ends the load under way: hands over the listeners that waited for it.
	 */
	private synchronized List<Listener> waiters(){
		final List<Listener> list = waiting!=null ? waiting : new LinkedList<Listener>();
		waiting = null;
		return list;
	}

	public List<SocialAggregatorSource> getSources(){
		synchronized(sources){
			return new LinkedList<SocialAggregatorSource>(sources);
		}
	}

	public List<SocialAggregatorMovie> getMovies(){
		synchronized(movies){
			return new LinkedList<SocialAggregatorMovie>(movies);
		}
	}	

	public void close(){
		synchronized(sources){
			sources.clear();
		}
		synchronized(movies){
			movies.clear();
		}
	}

	/**
	 * Reads every "user" and "movie" start tag at any depth, matching names case-insensitively,
	 * and ignores other tags. A missing max becomes 0. A non-numeric max throws
	 * NumberFormatException, which is not caught here. Parse or IO errors stop reading but keep
	 * entries already added.
	 */
	void parse(XmlPullParser parser){
		try{
			while(true){
				final int event = parser.next();
				if(event==XmlPullParser.END_DOCUMENT){
					return;
				}
				switch (event) {
				case XmlPullParser.START_TAG:
					if(parser.getName().equalsIgnoreCase("user")){
						final String name = parser.getAttributeValue(null, "name");
						final String type = parser.getAttributeValue(null, "type");
						final String _max = parser.getAttributeValue(null, "max");
						final int max = _max!=null ? Integer.parseInt(_max) : 0;
						final String department = parser.getAttributeValue(null, "department");
						final SocialAggregatorSource source = new SocialAggregatorSource(type, name, max, department);
						synchronized(sources){
							sources.add(source);
						}
					}else if(parser.getName().equalsIgnoreCase("movie")){
						final String title = parser.getAttributeValue(null, "title");
						final String name = parser.getAttributeValue(null, "name");
						final String tags = parser.getAttributeValue(null, "tags");
						final SocialAggregatorMovie movie = new SocialAggregatorMovie(title, name, tags);
						synchronized(movies){
							movies.add(movie);
						}
					}
					break;
				default:
					break;
				}
			}
		}catch(XmlPullParserException e){
			DBG.msg(e);
		}catch(IOException e){
			DBG.msg(e);
		}
	}

}
