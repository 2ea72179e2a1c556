/*
 * Maps image numbers to images looked up either from the workbench shared images or, by string
 * key, from the plugin's image registry. Lookups are cached in a static map shared by all callers.
 * No image is created or disposed here, so each image's lifetime stays with the source it came
 * from.
 */
package com.alrarix.tools.ide.bbt.internal.ui.workflow.ui.resources;

import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;

import java.util.HashMap;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public final class Images {
	/**
	 * Numbers are grouped by thousands: help in the 1000s, host, simulator and device icons in the
	 * 2000s, arrows in the 3000s and connections in the 4000s.
	 */
	public static final int  	HELP_ICON 			= 1000;
	public static final int		HOST_ICON			= 2000;
	public static final int 	SIMULATOR_ICON		= 2002;
	public static final int 	SIMULATOR_ICON_LIGHT= 2003;	// simulator icon for white background
	public static final int 	SIMULATOR_ICON_DEV	= 2004;	// simulator icon with  on-device debugger
	public static final int 	SIMULATOR_ICON_DEV_LIGHT	= 2005;	// simulator icon for white background
	public static final int 	DEVICE_ICON			= 2006;	// real target device
	public static final int 	DEVICE_ICON_LIGHT	= 2007;	// real target device icon for white background
	public static final int 	DEVICE_ICON_DEV		= 2008;	// real target device with on-device debugger
	public static final int 	DEVICE_ICON_DEV_LIGHT	= 2009;	// real target device with on-device debugger for white background

	public static final int		ARROW				= 3000;
	public static final int		ARROW_GREEN			= 3001;
	public static final int		ARROW_X				= 3002;
	public static final int		ARROW_WARNING		= 3003;
	public static final int		ARROW_BREAK			= 3004;

	public static final int		USB_CONNECTION		= 4000;
	public static final int		WIFI_CONNECTION		= 4001;
	
	/**
	 * Static, so the cache outlives any widget and is shared by every caller; it holds only
	 * references and never owns the images.
	 */
	private static final HashMap<Integer, Image> customImages = new HashMap<Integer, Image>();
	
	public static Image get(int imageNumber){
		// A hit here skips the registry; a miss, including a previously stored null, repeats the
		// lookup below.
		Image image = customImages.get(imageNumber);
		if(image==null){
			switch(imageNumber){
			case HELP_ICON:
				image =  PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_LCL_LINKTO_HELP);
				break;
			case HOST_ICON:
			// Host and simulator share the same registry key, so both numbers return the same
			// image.
			case SIMULATOR_ICON:
				image = BBTUIPlugin.getDefault().getImageRegistry().get("simdevice");
				break;
			case SIMULATOR_ICON_LIGHT:
				image = BBTUIPlugin.getDefault().getImageRegistry().get("simdevice_light");
				break;
			case SIMULATOR_ICON_DEV:
				image = BBTUIPlugin.getDefault().getImageRegistry().get("simdevice_dev");
				break;
			case SIMULATOR_ICON_DEV_LIGHT:
				image = BBTUIPlugin.getDefault().getImageRegistry().get("simdevice_dev_light");
				break;
			case DEVICE_ICON:
				image = BBTUIPlugin.getDefault().getImageRegistry().get("qdevice");
				break;
			case DEVICE_ICON_LIGHT:
				image = BBTUIPlugin.getDefault().getImageRegistry().get("qdevice_light");
				break;
			case DEVICE_ICON_DEV:
				image = BBTUIPlugin.getDefault().getImageRegistry().get("qdevice_dev");
				break;
			case DEVICE_ICON_DEV_LIGHT:
				image = BBTUIPlugin.getDefault().getImageRegistry().get("qdevice_dev_light");
				break;
			case ARROW:
				image = BBTUIPlugin.getDefault().getImageRegistry().get("arrow");				
				break;
			case ARROW_GREEN:
				image = BBTUIPlugin.getDefault().getImageRegistry().get("arrow_green");				
				break;
			case ARROW_X:
				image = BBTUIPlugin.getDefault().getImageRegistry().get("arrow_x");				
				break;
			case ARROW_WARNING:
				image = BBTUIPlugin.getDefault().getImageRegistry().get("arrow_warning");				
				break;
			case ARROW_BREAK:
				image = BBTUIPlugin.getDefault().getImageRegistry().get("arrow_break");				
				break;
			case USB_CONNECTION:
				image = BBTUIPlugin.getDefault().getImageRegistry().get("usbconnection");
				break;
			case WIFI_CONNECTION:
				image = BBTUIPlugin.getDefault().getImageRegistry().get("wificonnection");
				break;
			default:
				// Unknown numbers return null without touching the cache.
				return null;
			}
			// If the registry has no image for the key, null is stored, and the next call looks it
			// up again because get treats null as a miss.
			customImages.put(imageNumber, image);
		}
		return image;
	}
}
