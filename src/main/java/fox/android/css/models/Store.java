/*
 * Describes one stored item: the id handled by Identifiable, its content reference and pathname,
 * and a local file and extra text that can be set after construction. The file and extra fields
 * sit behind synchronized accessors, so threads that set and read them synchronize on the Store.
 */
package fox.android.css.models;

import fox.android.css.Identifiable;

import jargon.android.x.DBG;

import java.io.File;

public class Store extends Identifiable
{
    final private static long serialVersionUID = -6486243317805385932L;
    
    public  final ContentReference contentreference;
    public  final String pathname;
          
            private File   file;
            private String extra;

    
    public Store(final String id, final ContentReference contentreference, /*@NotNull*/ final String pathname)
    {
        super(id);
        this.contentreference = contentreference;
        // The concatenation turns a null pathname into the text "null", so this field is never
        // null.
        this.pathname = "" + pathname;
    }
    
    
    public synchronized /*@unbound*/ File getFile()
    {
        return this.file;
    }
    
    
    public synchronized void setFile(/*@unbound*/ final File file)
    {
        this.file = file;
    }
    
    
    public synchronized String getExtra()
    {
        return this.extra;
    }
    
    
    public synchronized void setExtra(final String extra)
    {
        this.extra = extra;
    }
    
    
    /**
     * Removes the file from disk if it exists but leaves the file field set.
     */
    public synchronized void delete()
    {
        try
        {
            if (this.file != null)
                if (this.file.exists())
                    this.file.delete();
        }
        catch (Exception x) { DBG.msg(x); }
    }
    
    
    @Override
    public String toString()
    {
        return "S<" + this.id + "," + this.contentreference + "," + this.pathname + ">";
    }
}
