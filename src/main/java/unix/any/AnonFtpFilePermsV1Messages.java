/*
 * Supplies English text for the anonymous FTP file permission collector: one description entry and
 * two warnings, each warning with a single {0} placeholder filled from a caller argument.
 */
package unix.any;

import java.util.ListResourceBundle;

/**
 * Property file descriptors for the AnonFtpFilePermsV1 collector.  All
 * messages have the form:<br>
 * 
 * <code>
 * XXXXXX0000S Message
 * </code><br>
 *
 */
public class AnonFtpFilePermsV1Messages extends ListResourceBundle
{
	//----------------------------------------------------
	// Static Constants
	//----------------------------------------------------
	private static final String COPYRIGHT =
		"Example Confidential " +
		"OCO Source Materials " +
		"5724-F82 " +
		"(C) Copyright Example Corp. 2004 " +
		"The source code for this program is not published " +
		"or otherwise divested of its trade secrets, " +
		"irrespective of what has been " +
		"deposited with the U.S. Copyright Office.";
	/**
	 * Equals this bundle's package plus class name, which is the base name
	 * ResourceBundle.getBundle takes.
	 */
	public static final String CLASS_NAME = "unix.any.AnonFtpFilePermsV1Messages";
	
	// Descriptors
	public static final String description            = "description";
	
	
	//----------------------------------------------------
	// Messages
	//----------------------------------------------------
	public static final String HCVUA0031W = "HCVUA0031W";
	public static final String HCVUA0032W = "HCVUA0032W";
	
	/**
	 * Returns the shared static array itself; ListResourceBundle needs each row to pair a non-null
	 * String key with its text.
	 */
	public Object [][] getContents ()
	{
		return contents_;
	}

	/**
	 * Each warning text begins with its own key, so HCVUA0032W with the argument X resolves to
	 * "HCVUA0032W FTP user not present in X."
	 */
	static private final Object [][] contents_ =
	{
		{
		    description,
		    "Description: Collects the UNIX file permission of the specified system directories, " +
		    "user directories, or both for the anonymous FTP user."
		},
		{
			HCVUA0031W,
			HCVUA0031W + " A matching entry for directory {0} in system and exclude directory list."
		},
		{
			HCVUA0032W,
			HCVUA0032W + " FTP user not present in {0}."
		}
	};

}
