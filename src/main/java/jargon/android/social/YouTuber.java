/*
 * Lists a channel's videos through the YouTube Data API. One search request by channel id returns
 * up to 50 video ids, then each id gets its own videos.list request for the snippet. The API key
 * is set on every request, and the request initializer adds nothing. Any exception ends the work
 * and returns the videos gathered so far.
 */
package jargon.android.social;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import jargon.android.x.DBG;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class YouTuber
{

	private final String key;
	private final YouTube youtube = new YouTube
																	.Builder( new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() { @Override public void initialize( HttpRequest _request ) throws IOException {} } )
																	  .setApplicationName( "CSS.YouTuber" )
																	  .build();

	public YouTuber( String _key ) { key = _key; }

	public List<Video> getChannelPosts( String _channelid )
	{
		List<Video> output = new ArrayList<Video>();

		try
		{
			// Asking only for the id part keeps the search small; a full result of 50 ids leads to
			// 51 requests in all.
			YouTube.Search.List search = youtube.search().list( "id" );
			search.setChannelId( _channelid );
			search.setKey( key );
			search.setType ( "video" );
			search.setMaxResults( (long) 50 );

			SearchListResponse response = search.execute();
			List<SearchResult> results = response.getItems();

			for ( SearchResult result : results )
			{
				// Videos.list
				YouTube.Videos.List videos = youtube.videos().list( "snippet" );
				videos.setKey( key );
				videos.setId( result.getId().getVideoId() );

				VideoListResponse videoresponse = videos.execute();

				output.addAll( videoresponse.getItems() );
			}
		
			return output;
		}

		catch ( Exception exception ) { DBG.msg( exception ); }

		// Reached after an exception, and holds whatever was added before it.
		return output;
	}

}
