/*
 * Downloads an XML list from the URL held in the thirdpartys_url string resource and records, for
 * each named third party, whether it is enabled. open fills the map, isEnabled answers from it,
 * and close empties it again. While parsing, an error message is also chosen, preferring the
 * device language and falling back to English, and handed to CSSController.
 */
package fox.android.css.models;

import android.content.Context;

import fox.android.css.CSSController;
import fox.android.css.R;

import jargon.android.x.DBG;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * To allow for a quick disable of third party services
 *
 */
public class ThirdPartyManager
{
    public enum ThirdParty { FACEBOOK, TWITTER, INSTAGRAM, YOUTUBE, TUMBLR, ANALYTICS, RALNEVAN, IMDB };
    
    /**
     * Holds only the parties named in the fetched list; a missing key means the party is enabled.
     */
    private Map<ThirdParty, Boolean> partys;

    
    /**
     * The map starts empty, so every party counts as enabled until open succeeds.
     */
    public static ThirdPartyManager instance = new ThirdPartyManager(); 
    
    
    private ThirdPartyManager()
    {
        this.partys = new EnumMap<ThirdParty, Boolean>(ThirdParty.class);
    }


    public void open(final Context context)
    {
        try
        {        
            // The download runs on the calling thread; any failure is caught below and keeps the
            // entries parsed before it.
            final URL url = new URL(context.getString(R.string.thirdpartys_url));
            final InputStream stream = url.openStream();
            try
            {
                final XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(stream, "UTF-8");
            
                this.parse(parser);
            }
            finally
            {
                // The stream is closed in finally, whether or not parsing throws.
                stream.close();
            }
        }
        catch (Exception x) { DBG.msg(x); }
    }


    public void close()
    {
        // After clearing, isEnabled returns true for every party.
        this.partys.clear();
    }


    /**
     * The rule of engagement:
     * The third party is *also* enabled when absent from the list
     * @param thirdparty
     * @return
     */
    public boolean isEnabled(final ThirdParty thirdparty)
    {
        // Example: FACEBOOK listed with enabled="false" gives false, while IMDB missing from the
        // list gives true.
        return (this.partys.containsKey(thirdparty) ? this.partys.get(thirdparty): true);
    }

    
    //=== PRIVATE =========================================================
    
    
    private void parse(final XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // en collects the English message and error the message in the default locale's language.
        String en = null, error = null;
        
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
        {
            switch (event)
            {
                case XmlPullParser.START_TAG:
                {
                    if (parser.getName().equalsIgnoreCase("error"))
                    {
                        final String lang = parser.getAttributeValue(null, "lang");
                        
                        // When the device language is English both branches match and both
                        // variables get the same message; a later error tag in the same language
                        // overwrites an earlier one.
                        if (lang.equalsIgnoreCase("en"))
                            en = parser.getAttributeValue(null, "message");
                        
                        if (lang.equalsIgnoreCase(Locale.getDefault().getLanguage()))
                            error = parser.getAttributeValue(null,"message");
                    }
                    else
                    if (parser.getName().equalsIgnoreCase("thirdparty"))
                    {
                        final String name = parser.getAttributeValue(null, "name");
                        final String enabled = parser.getAttributeValue(null,"enabled");
                        // Boolean.valueOf is true only for "true" in any letter case; a missing or
                        // different value gives false, which disables that party.
                        final Boolean b = Boolean.valueOf(enabled);
                               
                        // Names are compared ignoring case; an unknown name is skipped, and a
                        // repeated name keeps the last value read.
                        if (name.equalsIgnoreCase("facebook"))
                            this.partys.put(ThirdParty.FACEBOOK, b);
                        else
                        if (name.equalsIgnoreCase("twitter"))
                            this.partys.put(ThirdParty.TWITTER, b);
                        else
                        if (name.equalsIgnoreCase("instagram"))
                            this.partys.put(ThirdParty.INSTAGRAM, b);
                        else
                        if (name.equalsIgnoreCase("tumblr"))
                            this.partys.put(ThirdParty.TUMBLR, b);
                        else
                        if (name.equalsIgnoreCase("youtube"))
                            this.partys.put(ThirdParty.YOUTUBE, b);
                        else
                        if (name.equalsIgnoreCase("ralnevan"))
                            this.partys.put(ThirdParty.RALNEVAN, b);
                        else
                        if (name.equalsIgnoreCase("analytics"))
                            this.partys.put(ThirdParty.ANALYTICS, b);
                        else
                        if (name.equalsIgnoreCase("imdb"))
                            this.partys.put(ThirdParty.IMDB, b);
                    }
                }
                break;
                
                default: ;
            }
        }
        
        // Without a message in the device language the English one is used; with neither, null is
        // passed on.
        if (error == null)
            error = en;
        
        // Reached only when the whole document parsed; a parse exception leaves the controller's
        // error unchanged.
        CSSController.instance.setThirdPartyError(error);
    }
}
