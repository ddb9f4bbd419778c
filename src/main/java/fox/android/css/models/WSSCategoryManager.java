/*
 * Loads the category list from the bundled categories XML resource when the shared instance is
 * created, then serves display names and localization keys from that list. CSSApplication.instance
 * must already be set when this class is first used, since loading reads its resources.
 */
package fox.android.css.models;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import fox.android.css.CSSApplication;
import fox.android.css.R;

import jargon.android.x.DBG;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class WSSCategoryManager
{
    final private List<WSSCategory> categories = new LinkedList<WSSCategory>();
    
    public final static WSSCategoryManager instance = new WSSCategoryManager();

    
    private WSSCategoryManager()
    {
        // Loads once; the list is never reloaded or cleared.
        this.open();
    }
    
    
    public String[] getAllCategories()
    {
        final String[] strings = new String[this.categories.size()];

        int i = 0;
        
        for (WSSCategory category : this.categories)
        {
            String s = category.name;
            
            try
            {
                // The category name is looked up by reflection as a field of R.string; if that
                // resource exists its translated text is used, otherwise the raw name is kept.
                final Field field = R.string.class.getField(s);
                s = CSSApplication.instance.getResources().getString(field.getInt(null));
            }
            catch (Exception x) { ; }
            
            strings[i++] = s;
        }
        
        return strings;
    }


    public String getCategory(final String name)
    {
        String category = null;
        
        // There is no break, so with duplicate names the key of the last match wins; null is
        // returned when nothing matches.
        for (WSSCategory ws : this.categories)
            if (ws.name.equals(name))
                category = ws.key;
        
        return category;
    }


    //=== PRIVATE =====================================================
    
    
    private void open()
    {
        final Resources resources = CSSApplication.instance.getResources();
        final XmlResourceParser parser = resources.getXml(R.xml.categories);
        
        try
        {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
            {
                switch (event)
                {
                    case XmlPullParser.START_TAG:
                    {
                        if (parser.getName().equals("category"))
                        {
                            // A missing or non-numeric index throws here and stops loading,
                            // keeping the categories added before that tag.
                            final int index = Integer.parseInt(parser.getAttributeValue(null, "index"));
                            final String name = parser.getAttributeValue(null,"name");
                            final String key  = parser.getAttributeValue(null, "localizationkey");
                            
                            this.categories.add(new WSSCategory(index, name, key));
                        }
                    }
                    break;
                    
                    default: ;
                }
            }
        }
        catch (Exception x) { DBG.msg(x); }
        finally { parser.close(); }
    }
}
