/*
 * Maps seven message IDs to English text for file handling: five IDs ending in E and two ending in
 * W. Each text starts with its own ID, so HCVUU0005W with the argument ls resolves to "HCVUU0005W
 * Unable to run the ls command."
 */
package unix.utils;

import java.util.ListResourceBundle;

/** 
 * Property file descriptors for the unixFileMessages class.  All
 * messages have the form:<br>
 * 
 * <code>
 * XXXXXXnnnns Message
 * </code><br>
 * 
 *
 */
public class unixFileMessages extends ListResourceBundle
{
	
	private static final String COPYRIGHT =
		"Example Confidential " +
		"OCO Source Materials " +
		"5724-F82 " +
		"(C) Copyright Example Corp. 2003, 2004 " +
		"The source code for this program is not published " +
		"or otherwise divested of its trade secrets, " +
		"irrespective of what has been " +
		"deposited with the U.S. Copyright Office.";

	/**
	 * Equals this bundle's package plus class name, which is the base name
	 * ResourceBundle.getBundle takes.
	 */
	public static final String   CLASS_NAME   = "unix.utils.unixFileMessages";
	
	/**
	 * Each key constant's value is its own name, so callers and contents_ look up by the same
	 * string.
	 */
	public static final String   HCVUU0000E   = "HCVUU0000E";
	public static final String   HCVUU0001E   = "HCVUU0001E";
	public static final String   HCVUU0002E   = "HCVUU0002E";
	public static final String   HCVUU0003E   = "HCVUU0003E";
	public static final String   HCVUU0004W   = "HCVUU0004W";
	public static final String   HCVUU0005W   = "HCVUU0005W";
	public static final String   HCVUU0006E   = "HCVUU0006E";

	/**
	 * Get the contents of this resource bundle.
	 * @return an object array of message keys.
	 */
	public Object [][] getContents ()
    {
        // Hands back the shared static array itself; ListResourceBundle reads its rows as key and
        // text pairs.
        return contents_;
    }

    /**
     * The contents of this bundle.
     */
	static private final Object [][] contents_ =
    {
        {   HCVUU0000E,  
        	HCVUU0000E + " A SecurityManager has denied read access to the file {0}."
        },
        {   HCVUU0001E,  
        	HCVUU0001E + " The permission string specified, [{0}], is not the correct length."
        },
        {   HCVUU0002E,  
        	HCVUU0002E + " The value specified in the permission string for the file type, [{0}], is not valid."
        },
        {   HCVUU0003E,  
        	HCVUU0003E + " The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."
        },
        {   HCVUU0004W,  
        	HCVUU0004W + " Unable to process the specified file: {0}. The file is located on a {1} file system and processing for that type of file system is not enabled."
        },
        {   HCVUU0005W,  
        	HCVUU0005W + " Unable to run the {0} command."
        },
        {   HCVUU0006E,  
        	HCVUU0006E + " An error occurred attempting to retrieve mounted filesystems."
        }
    };
}
