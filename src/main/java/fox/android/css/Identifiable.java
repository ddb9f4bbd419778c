/*
 * Serializable base whose equality and hash come only from its id string, made final so subclasses
 * cannot change them.
 */
package fox.android.css;

import java.io.Serializable;

public abstract class Identifiable implements Serializable { 
           
	private static final long serialVersionUID = 6932481713325613232L;
	 public final String id;
	 
	 public Identifiable(String id_) {
		 // Concatenation turns a null argument into "null", so id is never null.
		 id = "" + id_;
	 }
     
	 @Override
	 public final boolean equals (Object object) {
		 boolean equals = false;  
		 if (object instanceof Identifiable) {
			 Identifiable that = (Identifiable) object;  
			 equals = this.id.equals(that.id);  
        }  
        return equals;  
     }
	 
	 @Override
	 public final int hashCode() {
		 return id.hashCode();  
    }       
}
