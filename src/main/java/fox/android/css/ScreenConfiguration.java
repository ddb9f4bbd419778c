/*
 * An immutable screen size and density whose equality, hash and text all come from one signature
 * string built in the constructor. For 1280, 720 and 320 that string is <1280x720@320>, so two
 * instances with the same three values are equal.
 */
package fox.android.css;

public class ScreenConfiguration {

	public final int wp;
	public final int hp;
	public final int dpi;
	
	private final String signature;
	private final int hash;
	
	public ScreenConfiguration(int wp, int hp, int dpi){
		this.wp = wp;
		this.hp = hp;
		this.dpi = dpi;
		
		signature = new StringBuilder("<").append(wp).append("x").append(hp).append("@").append(dpi).append(">").toString();
		hash = signature.hashCode();
	}
	
	@Override
	public final boolean equals(Object o){
		if (o instanceof ScreenConfiguration){
			return signature.equals(((ScreenConfiguration)o).signature);
		}
		return false;
	}
	
	@Override
	public final int hashCode(){
		return hash;
	}
	
	@Override
	public String toString(){
		return signature;
	}
}
