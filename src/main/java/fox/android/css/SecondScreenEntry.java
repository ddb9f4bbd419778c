/*
 * Holds one entry: a fixed id plus mutable display fields.
 */
package fox.android.css;

class SecondScreenEntry{
	SecondScreenEntry(int id){
		this.id = id;
	}
	final int id;
	int iconresource;
	String header;
	String info;
	long starttime;
}
