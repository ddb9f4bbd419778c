/*
 * Identifies a remote participant by network address and port, with a device type carried
 * alongside.
 */
package fox.android.css;

public class DeviceParticipant {
	
	/**
	 * Indicates an android device type.
	 */
	public static final int DEVICE_TYPE_ANDROID = 100;
	
	/**
	 * Indicates a to-be-determined device type.
	 */
	public static final int DEVICE_TYPE_UNKNOWN = 0;
		
	private final String address;
	private final int hash;
	private final int port;	
    private final int devicetype;
	    
	/**
	 * Constructor.
	 */
	public DeviceParticipant(int devicetype_, String address_, int port_) {
		devicetype 	= devicetype_;
		address 	= address_;
		port 		= port_;		
		
		hash = new String(address + ":" + port).hashCode();
	}
	
	@Override
	public boolean equals(Object object) { 
		boolean b = false;
    	if (object instanceof DeviceParticipant) {
    		DeviceParticipant that = (DeviceParticipant) object;
    		// Device type takes no part, so participants at the same address and port are equal
    		// whatever their types.
    		b = address.equals(that.address) && (port == that.port); 
    	}
    	return b;
	}
	
	@Override
	public int hashCode() {
		return hash;
	}
	
	/**
	 * Get the device type.
	 */
	public int getDeviceType() {
		return devicetype;
	}
}
