package unix.any;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unix.utils.AfsFileAcl;
import unix.utils.AfsFileUserRights;
import unix.utils.UnixFile;

public class AnonFtpFilePermsV1 extends CollectorV2 
{
	// Collector version number.
	private static final int RELEASE = 06;

	private static final String TABLENAME[] = { "UNIX_ANON_FTP_FILE_PERMS_V1", "UNIX_ANON_FTP_FILE_RIGHTS_V1" };
	private static final String DESCRIPTION = "Description: Collects the UNIX file permission of the " +
				"specified system directories, user directories or both for the anonymous FTP user.";
	private static final String PARAMETERS[] =
	{
		"IS_SYSTEM",
		"IS_USER",
		"SYSTEM_DIRS",
		"EXCLUDE_DIRS",
		"PERM",
		"OWNER",
		"GROUP",
		"SCAN_LOCAL",
		"SCAN_REMOTE",
	};
    
	/* Tables definition */
	private static final CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION = 
	{ 
		// File permissions table definition.
		{
			new CollectorV2.CollectorTable.Column( "FILE", Types.VARCHAR, 256 ),
			new CollectorV2.CollectorTable.Column( "TEXT_PERMISSIONS", Types.VARCHAR, 10 ),
			new CollectorV2.CollectorTable.Column( "OCTAL_PERMISSIONS", Types.VARCHAR, 4 ),
			new CollectorV2.CollectorTable.Column( "OWNER", Types.VARCHAR, 32 ),
			new CollectorV2.CollectorTable.Column( "GROUP", Types.VARCHAR, 32 ),	
			new CollectorV2.CollectorTable.Column( "IS_SYSTEM_FILE", Types.SMALLINT, 0 ),	
		},
		// AFS file rights table definition.
		{
			new CollectorV2.CollectorTable.Column( "FILE", Types.VARCHAR, 256 ),
			new CollectorV2.CollectorTable.Column( "USER", Types.VARCHAR, 128 ),
			new CollectorV2.CollectorTable.Column( "NORMAL_RIGHTS", Types.VARCHAR, 7 ),			
			new CollectorV2.CollectorTable.Column( "NEGATIVE_RIGHTS", Types.VARCHAR, 7 ),
		} 
	};

	// Identify OS that are affected by this collector
	private static final String COMPATIBLE_OS[] = { "AIX", "HP-UX", "LINUX", "SUNOS" };
	
	// Default Password File Location
	private static final String DEFAULT_PASSWD_LOCATION = "/etc/passwd";
	
	// Default system directories list.
	private static final String DEFAULT_SYSTEM_DIRS[] = {"bin", "etc", "lib"};
	
	// Boolean values for filter.
	private static final short TRUE = 1;
	private static final short FALSE  = 0;

	// Constants used in parsing
	private static final String FTP = "ftp:";
	private static final String COLON_DELIMITER = ":";

	// Setup the names for the collector, Java class, and message catalog.
	private final String COLLECTOR_NAME = getClass().getName(); 
	private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	// Useful constants
	private static final String EXECUTE_METHOD_NAME = "executeV2()";

	public String[] getCompatibleOS() 
	{
		return COMPATIBLE_OS;
	}

	/**
	 * @return Returns the release number as a decimal number.
	 */
	public int getReleaseNumber() { return RELEASE; }

	/**
	 * @return Returns the short description of the collector.
	 */
	public String getDescription() { return DESCRIPTION; }

	/**
	 * This method is used to retrieve the parameters that this Collector is configured to accept.
	 *
	 * @return A Vector of the parameter names.
	 */
	public Vector getParameters() 
	{
		Vector params = new Vector();

		params.addAll( Arrays.asList( PARAMETERS ) );

		return params;
	}

	/**
	 * This method is used by the v2 Collector framework when connecting to the database.
	 * It defines the name, number of columns and type of the objects in the table.
	 *
	 * @return An array of table definitions.
	 */
	public CollectorTable[] getTables() 
	{
		CollectorTable tables[] = new CollectorTable[TABLENAME.length];

		//Create default table objects.
		for( int i=0; i<TABLENAME.length; i++ )
		{
			tables[i] = new CollectorTable( TABLENAME[i] );
		}

		//Add columns as defined in the columnDefinition. Then set the column and its type.
		for( int i=0; i<TABLENAME.length; i++ )
		{
			for( int j=0; j<TABLE_DEFINITION[i].length; j++ )
			{
				tables[i].addColumn( TABLE_DEFINITION[i][j] );
			}
		}

		return tables;
	}

	/* Extend a records with boolean true. */
	Object[] extendrecordsys( Object[] record )
	{
		final String METHOD_NAME = "extendrecordsys(Object[])";

		Object[] res = null;

		entry(this, METHOD_NAME);

		// The copy gets one extra slot for IS_SYSTEM_FILE. This assumes the record already holds
		// the five preceding columns of the first table.
		res = new Object[record.length + 1];
		System.arraycopy(record, 0, res, 0, record.length);
		res[record.length] = new Short( TRUE );

		exit(this, METHOD_NAME);
		return res;
	}

	/* Extend a records with boolean false. */
	Object[] extendrecorduser( Object[] record )
	{
		final String METHOD_NAME = "extendrecorduser(Object[])";

		Object[] res = null;

		entry(this, METHOD_NAME);

		res = new Object[record.length + 1];
		System.arraycopy(record, 0, res, 0, record.length);
		res[record.length] = new Short( FALSE );

		exit(this, METHOD_NAME);
		return res;
	}  
	/**
	 * Execute the collector and return the gathered data.
	 * 
	 * Is_system, is_user are check on the array object. If it is true, read system or user informtion 
	 * and insert it into a record. The record is then insert into Vector data group.
	 * The data group is then further inserted into each of the corresponding 
	 * message data group to be return. 
	 * 
	 * @return The data gathered by this collector appropriately packaged in
	 * Message objects.
	 */
	public Message[] executeV2()
	{
		final String METHOD_NAME = EXECUTE_METHOD_NAME;

		entry(this, METHOD_NAME);

		// Initialize a new Message[]	
		BufferedReader in = null;
		Message res[] = new Message[TABLENAME.length];
		Vector colvectors[] = new Vector[TABLENAME.length];

		/* Get the table objects */
		CollectorTable[] tables = getTables();

		//Form the array, include the headers.
		for( int i = 0; i<TABLENAME.length; i++ )
		{
			/* Create message for corresponding table. */
			res[i] = new Message( TABLENAME[i] ); 

			/* Get the columns of the tables. */
			colvectors[i] = tables[i].getColumns();
			// The first row of each message holds the column names; data rows follow.
			String headers[] = new String[ colvectors[i].size() ];
			for( int j = 0; j<colvectors[i].size(); j++ )
			{
				headers[j] = ((CollectorTable.Column)colvectors[i].elementAt(j)).getName();
			}
		
			/* Insert the columns headers. */
			res[i].getDataVector().addElement( headers );
		}

		try 
		{
			String passwordFileName = DEFAULT_PASSWD_LOCATION;
			Object resultRecord[] = null;

			// Create a Vector to hold AFS files for ACL processing
			Vector afsFileVector = new Vector();

			//
			// Validate parameters and setup defaults.
			//
			Vector rawCollectorParam = null;
			String tempString = null;
			String tempString1 = null;
			File fileDescriptor = null;
			String textPermissionList = "";
			String ownerList = "";
			String groupList = "";

			// Bit flags set by the IS_SYSTEM and IS_USER parameters.
			final int SYSTEM_FLAG = 1 << 0;
			final int USER_FLAG = 1 << 1;
			int flags = 0;

			// Handle 'IS_SYSTEM' parameter 
			// Set flag to specify whether to scan system info or not.
			rawCollectorParam = getParameterValues("IS_SYSTEM");

			// Remove any null parameters from the list.
			for (int i=0; i<rawCollectorParam.size(); i++) {
				// Null and empty values are dropped before counting, so a blank entry does not
				// count as a second value. The index steps back after each removal so the next
				// element is not skipped.
				if (rawCollectorParam.elementAt(i) == null || rawCollectorParam.elementAt(i).equals("")) {
					rawCollectorParam.remove(i);
					i--;
				}
			}

			// IS_SYSTEM must have exactly one value, "0" or "1" after trimming; anything else
			// stops the collector with an error.
			if (rawCollectorParam.isEmpty()) {
				return new Message[] {
					errorMessage("HCVHC0008E",COMMON_MESSAGE_CATALOG, "Required parameter {0} is missing.", new Object[]{"IS_SYSTEM"})
				};
			} else if (rawCollectorParam.size() > 1 ) {
				return new Message[] {
					errorMessage("HCVHC0010E",COMMON_MESSAGE_CATALOG, "Parameter {0} cannot have more than one value.", new Object[]{"IS_SYSTEM"})
				};
			} else {
				tempString = rawCollectorParam.elementAt(0).toString().trim();
				if (tempString.equals("0")) { // Filter for FALSE.
					flags = flags & ~SYSTEM_FLAG;
				}
				else if (tempString.equals("1")) { // Filter for TRUE.
					flags = flags | SYSTEM_FLAG;
				} else {
					return new Message[] {
						errorMessage("HCVHC0009E",COMMON_MESSAGE_CATALOG, "Incorrect values for parameter {0} were specified.", new Object[]{"IS_SYSTEM"})
					};
				}
			}

			// Handle 'IS_USER' parameter 
			// Set flag to specify whether to scan user or not.
			rawCollectorParam = getParameterValues("IS_USER");

			// Remove any null parameters from the list.
			for (int i=0; i<rawCollectorParam.size(); i++) {
				if (rawCollectorParam.elementAt(i) == null || rawCollectorParam.elementAt(i).equals("")) {
					rawCollectorParam.remove(i);
					i--;
				}
			}

			if (rawCollectorParam.isEmpty()) {
				return new Message[] {
					errorMessage("HCVHC0008E",COMMON_MESSAGE_CATALOG, "Required parameter {0} is missing.", new Object[]{"IS_USER"})
				};
			} else if (rawCollectorParam.size() > 1 ) {
				return new Message[] {
					errorMessage("HCVHC0010E",COMMON_MESSAGE_CATALOG, "Parameter {0} cannot have more than one value.", new Object[]{"IS_USER"})
				};
			} else {
				tempString = rawCollectorParam.elementAt(0).toString().trim();
				if (tempString.equals("0")) { // Filter for FALSE.
					flags = flags & ~USER_FLAG;
				} else if (tempString.equals("1")) { // Filter for TRUE.
					flags = flags | USER_FLAG;
				} else {
					return new Message[] {
						errorMessage("HCVHC0009E",COMMON_MESSAGE_CATALOG, "Incorrect values for parameter {0} were specified.", new Object[]{"IS_USER"})
					};
				}
			}
			
			// Handle 'SYSTEM_DIRS' parameter - if none supplied, use defaults.
			Vector systemDirsVector = getParameterValues("SYSTEM_DIRS");
			// Remove any null parameters from the list.
			for (int i=0; i<systemDirsVector.size(); i++) {
				if (systemDirsVector.elementAt(i) == null || systemDirsVector.elementAt(i).equals("")) {
					systemDirsVector.remove(i);
					i--;
				}
			}
			// An empty or all-blank SYSTEM_DIRS falls back to bin, etc and lib, which are relative
			// to the FTP home.
			if (systemDirsVector.isEmpty()) {
				for (int j = 0 ; j < DEFAULT_SYSTEM_DIRS.length; j++) {
					systemDirsVector.add( DEFAULT_SYSTEM_DIRS[j] );
				}
			}

			Vector permVector = getParameterValues("PERM");
			Vector ownerVector = getParameterValues("OWNER");
			Vector groupVector = getParameterValues("GROUP");
			
			// Strip whitespace from parameters in the specified list.
			String strippedStringTemp;
			// Non-empty PERM, OWNER and GROUP values are trimmed and joined with commas. Example:
			// {" rwx", "", "r-x"} gives "rwx,r-x". An empty result becomes null below, meaning no
			// filter.
			for(int i=0; i<permVector.size(); i++) {
				strippedStringTemp = (String)permVector.elementAt(i);
				if (strippedStringTemp == null || strippedStringTemp.equals(""))
					continue;
				// Add a comma.
				if (!textPermissionList.equals(""))
					textPermissionList = textPermissionList + ",";
				textPermissionList = textPermissionList + strippedStringTemp.trim();				
			}

			for(int i=0; i<ownerVector.size(); i++) {
				strippedStringTemp = (String)ownerVector.elementAt(i);
				if (strippedStringTemp == null || strippedStringTemp.equals(""))
					continue;
				// Add a comma.
				if (!ownerList.equals(""))
					ownerList = ownerList + ",";
				ownerList = ownerList + strippedStringTemp.trim();				
			}

			for(int i=0; i<groupVector.size(); i++) {
				strippedStringTemp = (String)groupVector.elementAt(i);
				if (strippedStringTemp == null || strippedStringTemp.equals(""))
					continue;
				// Add a comma.
				if (!groupList.equals(""))
					groupList = groupList + ",";
				groupList = groupList + strippedStringTemp.trim();				
			}
			
			// Set textPermissionList as null if it is empty
			if (textPermissionList.equals("")) {
				textPermissionList = null;
			}
			
			// Set ownerList as null if it is empty
			if (ownerList.equals("")) {
				ownerList = null;
			}

			// Set groupList as null if it is empty
			if (groupList.equals("")) {
				groupList = null;
			}

			// Handle 'EXCLUDE_DIRS' parameter 
			Vector excludeDirsVector = getParameterValues("EXCLUDE_DIRS");
			// Remove any null parameters from the list.
			for (int i=0; i<excludeDirsVector.size(); i++) {
				if (excludeDirsVector.elementAt(i) == null || excludeDirsVector.elementAt(i).equals("")) {
					excludeDirsVector.remove(i);
					i--;
				}
			}

			// Handle 'SCAN_LOCAL' parameter - default is true 
			// Set flag to specify whether to scan local directories or not.
			Vector scanLocalVector = getParameterValues("SCAN_LOCAL");

			// Handle 'SCAN_REMOTE' parameter - default is true 
			// Set flag to specify whether to scan remote AFS directories or not.
			Vector scanRemoteVector = getParameterValues("SCAN_REMOTE");

			// SCAN_LOCAL and SCAN_REMOTE may be omitted and then default to on. Unlike IS_SYSTEM,
			// blank values are not removed here, so a blank entry counts as a value and fails the
			// "0"/"1" check.
			if (scanLocalVector.size() > 1) 
			{
				return new Message[] {
					errorMessage("HCVHC0010E",COMMON_MESSAGE_CATALOG, "Parameter {0} cannot have more than one value.", new Object[]{"SCAN_LOCAL"})
				};
			} 

			if (scanRemoteVector.size() > 1) 
			{
				return new Message[] {
					errorMessage("HCVHC0010E",COMMON_MESSAGE_CATALOG, "Parameter {0} cannot have more than one value.", new Object[]{"SCAN_REMOTE"})
				};
			} 

			// Default is on.
			boolean scanLocal = true;
			boolean scanRemote = true;
			if (!scanLocalVector.isEmpty())
			{
				if (((String)scanLocalVector.elementAt(0)).trim().equals("0")) 
				{
					scanLocal = false;
				}
				else if (((String)scanLocalVector.elementAt(0)).trim().equals("1")) 
				{
					scanLocal = true;
				}
				else
					return new Message[] {
						errorMessage("HCVHC0009E",COMMON_MESSAGE_CATALOG, "Incorrect values for parameter {0} were specified.", new Object[]{"SCAN_LOCAL"})
					};
			}

			if (!scanRemoteVector.isEmpty()) 
			{
				if (((String)scanRemoteVector.elementAt(0)).trim().equals("0")) 
				{
					scanRemote = false;
				}
				else if (((String)scanRemoteVector.elementAt(0)).trim().equals("1")) 
				{
					scanRemote = true;
				}
				else 
					return new Message[] {
						errorMessage("HCVHC0009E",COMMON_MESSAGE_CATALOG, "Incorrect values for parameter {0} were specified.", new Object[]{"SCAN_REMOTE"})
					};
			}

			// If both of the parameters are false then return error.
			if (scanLocal == false && scanRemote == false) 
			{
				return new Message[] {
					errorMessage("HCVHC0015E", COMMON_MESSAGE_CATALOG, "Both the {0} and {1} parameters have been set to 0 (false). At least one must be set to 1 (true).", new Object[]{ "SCAN_LOCAL", "SCAN_REMOTE" })
				};
			}
			
			File passwdFile = new File(passwordFileName);

			//Check for /etc/passwd
			if(!passwdFile.exists()) 
			{
				return new Message[] { 
					errorMessage("HCVHC0003E", COMMON_MESSAGE_CATALOG, "File {0} does not exist.", new Object[]{DEFAULT_PASSWD_LOCATION} ) 
				};     
			}

			// Get the FTP home directory from /etc/passwd
			String ftpHomeDirectory = null;
			tempString = null;
			try 
			{
					in = new BufferedReader( new FileReader(passwdFile) );
			} 
			catch( Exception e ) 
			{
					stackTrace( e, this, METHOD_NAME );
					return new Message[] { errorMessage("HCVHC0001E", COMMON_MESSAGE_CATALOG, "An error occurred opening the file {0}.", new Object[]{DEFAULT_PASSWD_LOCATION}) };
			}      

			// Read each line from passwd file and look for the FTP user.
			String passwdInfo;
			int lastOccurrenceOfColonDelimiter;
			while ( (passwdInfo = in.readLine()) != null) 
			{
				// Only the first line starting with "ftp:" is used; a later duplicate entry is
				// never read.
				if (passwdInfo.startsWith(FTP)) 
				{
					lastOccurrenceOfColonDelimiter = passwdInfo.lastIndexOf(COLON_DELIMITER);
					// Take the sixth passwd field, the text between the last two colons, as the
					// FTP home. Example: "ftp:x:14:50:FTP User:/var/ftp:/sbin/nologin" gives
					// "/var/ftp". A line with only one colon yields everything before that colon.
					ftpHomeDirectory = passwdInfo.substring( passwdInfo.lastIndexOf( COLON_DELIMITER, (lastOccurrenceOfColonDelimiter-1) )+1, lastOccurrenceOfColonDelimiter );
					break;
				}
			}

			// If the FTP user is not found then return result.
			if(ftpHomeDirectory == null || ftpHomeDirectory.equals("")) 
			{
				logMessage( "HCVUA0032W", COLLECTOR_MESSAGE_CATALOG, "FTP user not present in {0} file.", new Object[]{ DEFAULT_PASSWD_LOCATION } );
				// A missing FTP user or home is only a warning, and the tables are returned
				// holding just their header rows.
				return res;
			}

			// If ftp directory is not exist then return result.
			fileDescriptor = new File(ftpHomeDirectory);
			if(!fileDescriptor.exists()) 
			{
				logMessage("HCVHC0011W", COMMON_MESSAGE_CATALOG, "File {0} does not exist.", new Object[]{ ftpHomeDirectory } );
				return res;
			}
			// The scans name the files in canonical form, as the exclusions below are compared
			ftpHomeDirectory = fileDescriptor.getCanonicalPath();

			/* If scan system. */
			if((flags & SYSTEM_FLAG) != 0) 
			{
			/* Check if the FTP home directory exists. */
			if(ftpHomeDirectory != null) 
			{
				// The home directory record is emitted before its contents and flagged as a system
				// file. A null result means it was filtered out or unreadable.
				resultRecord = UnixFile.getAttributes(new File(ftpHomeDirectory), textPermissionList, ownerList, groupList, scanLocal, scanRemote);

				/* if information is available for the ftpHomeDirectory */
				if( resultRecord != null )
				{
					/* Get the file name of specified directory. */
					tempString1 = (String)resultRecord[0];

					// If the scanRemote flag is on and its /afs then add it to the vector to be scanned later.
					if( scanRemote == true && (tempString1.toLowerCase().startsWith("/afs")))
						afsFileVector.add( tempString1 );

					// Create text permissions.
					res[0].getDataVector().addElement( extendrecordsys( resultRecord ) );
				}

				Vector excludedFiles = new Vector();
				for(int i=0; i<excludeDirsVector.size(); i++) 
				{
					tempString = (String) excludeDirsVector.get( i );

					//append the ftpHomeDirectory and the exclude directory together
					tempString1 = ftpHomeDirectory;

					// Join the home and a relative name with exactly one slash. Example:
					// "/var/ftp/" + "/etc" and "/var/ftp" + "etc" both give "/var/ftp/etc". A
					// mixed pair is concatenated as is.
					if( ftpHomeDirectory.endsWith("/") && tempString.startsWith("/") )
						tempString = tempString1 + tempString.substring(1);
					else if( !ftpHomeDirectory.endsWith("/") && !tempString.startsWith("/") )
						tempString = tempString1 + File.separatorChar + tempString;
					else
						tempString = tempString1 + tempString;

					fileDescriptor = new File(tempString);
					if(!fileDescriptor.exists()) 
					{
						logMessage("HCVHC0011W", COMMON_MESSAGE_CATALOG, "File {0} does not exist.", new Object[]{ tempString } );
					}
					else
					{
						try 
						{
							// Exclusions are compared in canonical form, so symlinked or "..."
							// spellings still match scanned files.
							String excludedFile = fileDescriptor.getCanonicalPath();
							excludedFiles.add(excludedFile);
						} 
						catch(IOException e)
						{                  
							logMessage("HCVHC0023W", COMMON_MESSAGE_CATALOG, "An error occurred reading the file {0}.", new Object[]{ tempString } );
						}
					}
				}
				
				// Loop through each of the System Directories requiring processing.			
					for(int i=0; i<systemDirsVector.size(); i++) 
					{
						//check if system directory in exclude directory vector
						boolean isInExcludeDirectories = false;
						String systemDir = (String) systemDirsVector.get( i );
						for(int j=0; j<excludeDirsVector.size(); j++) 
						{
							String excludeDir = (String)excludeDirsVector.get(j);

							// An exact string match only; "etc" and "/etc" are treated as
							// different entries.
							if(excludeDir.equals(systemDir))
							{
								logMessage("HCVUA0031W", COLLECTOR_MESSAGE_CATALOG, "A matching entry for directory {0} in system and exclude directory list.", new Object[]{ excludeDir } );
								isInExcludeDirectories = true;
								break;
							}
						}

						// system directory does not match any exclude directory
						// find the value of system directory
						if(isInExcludeDirectories == false)
						{
							//append the ftpHomeDirectory and the systemDirs directory together
							tempString1 = ftpHomeDirectory;

							if( ftpHomeDirectory.endsWith("/") && systemDir.startsWith("/") )
								systemDir = tempString1 + systemDir.substring(1);
							else if( !ftpHomeDirectory.endsWith("/") && !systemDir.startsWith("/") )
								systemDir = tempString1 + File.separatorChar + systemDir;
							else
								systemDir = tempString1 + systemDir;
							fileDescriptor = new File(systemDir);
							if(!fileDescriptor.exists()) 
							{
								logMessage("HCVHC0011W", COMMON_MESSAGE_CATALOG, "File {0} does not exist.", new Object[]{ systemDir } );
							}
							else
							{
								// get file attributes for the system directory and sub-directory
								Vector attrRec = UnixFile.getAttributesRecursiveExcept(fileDescriptor, excludedFiles, textPermissionList, ownerList, groupList, scanLocal, scanRemote );
								// If there are matching files then process them.
								if (attrRec != null) 
								{
									while (!attrRec.isEmpty()) 
									{
										resultRecord = (Object[])attrRec.remove(0);

										/* Get the file name of specified directory. */
										tempString = (String)resultRecord[0];

										// If the scanRemote flag is on and its /afs then add it to the vector to be scanned later.
										if( scanRemote == true && (tempString.toLowerCase().startsWith("/afs")))
											afsFileVector.add( tempString );

										// Create text permissions.
										res[0].getDataVector().addElement( extendrecordsys( resultRecord ) );
									}
								}
							}
						}
					}
				}
			}
			/* If IS_USER is TRUE, collect ftp user files. */
			if((flags & USER_FLAG) != 0) 
			{
				tempString = null;
				boolean firstEntry = false;
				// Loop through the system directories and construct the full path.
				for(int i=0; i<systemDirsVector.size(); i++) 
				{
					String systemDir = (String) systemDirsVector.get( i );

					// Construct filename from paths
					tempString = ftpHomeDirectory;

					// Remove slashes as appropriate
					if(ftpHomeDirectory.endsWith("/") && systemDir.startsWith("/"))
						systemDir = tempString + systemDir.substring(1);
					else if( !ftpHomeDirectory.endsWith("/") && !systemDir.startsWith("/") )
						systemDir = tempString + File.separatorChar + systemDir;
					else
						systemDir = tempString + systemDir;
					
					File systemDirOrFile = new File(systemDir);
					if(systemDirOrFile.exists()) {
						try {
							// The entry is replaced by its canonical path only when the directory
							// exists; otherwise the raw name stays, which will not match a scanned
							// file and so excludes nothing.
							systemDirsVector.set( i, systemDirOrFile.getCanonicalPath() );
						} 
						catch(IOException e)
						{                  
							logMessage("HCVHC0023W", COMMON_MESSAGE_CATALOG, "An error occurred reading the file {0}.", new Object[]{ systemDir } );
						}
					}
				}

				// Add the exclude directories to the directories skipped by the user scan.
				for(int i=0; i<excludeDirsVector.size(); i++) 
				{
					tempString = (String) excludeDirsVector.get( i );

					// Construct filename from paths
					tempString1 = ftpHomeDirectory;

					// Remove slashes as appropriate
					if(ftpHomeDirectory.endsWith("/") && tempString.startsWith("/"))
						tempString = tempString1 + tempString.substring(1);
					else if( !ftpHomeDirectory.endsWith("/") && !tempString.startsWith("/") )
						tempString = tempString1 + File.separatorChar + tempString;
					else
						tempString = tempString1 + tempString;

					fileDescriptor = new File(tempString);
					if(!fileDescriptor.exists()) 
					{
						// This warning is logged only when the system scan is off, because the
						// system pass already logged the same missing exclude path.
						if( (flags & SYSTEM_FLAG) == 0 )
							logMessage("HCVHC0011W", COMMON_MESSAGE_CATALOG, "File {0} does not exist.", new Object[]{ tempString } );
					}
					else
					{
						try 
						{
							// Existing exclude paths are appended to the system list so they are
							// also excluded from the user scan.
							systemDirsVector.add( fileDescriptor.getCanonicalPath() );
						} 
						catch(IOException e)
						{                  
							logMessage("HCVHC0023W", COMMON_MESSAGE_CATALOG, "An error occurred reading the file {0}.", new Object[]{ tempString } );
						}
					}
				}

				// get file attributes for the FTP user's directory
				Vector attrRec = UnixFile.getAttributesRecursiveExcept( new File(ftpHomeDirectory), systemDirsVector, textPermissionList, ownerList, groupList, scanLocal, scanRemote );
				// If there are matching files then process them.
				if (attrRec != null) 
				{ 
					firstEntry = false;
					// While entries still exist.
					while (!attrRec.isEmpty()) 
					{
						resultRecord = (Object[])attrRec.remove(0);

						/* Get the file name of specified directory. */
						tempString = (String)resultRecord[0];

						// The first record matching the FTP home itself, with or without a
						// trailing slash, is skipped once, so the user scan does not emit the home
						// directory as a user file. Example: home "/var/ftp/" matches the record
						// "/var/ftp". Later matches are kept.
						if( firstEntry == false && (ftpHomeDirectory.equals(tempString) || 
							ftpHomeDirectory.equals(tempString.substring( 0, tempString.length()-1 )) || tempString.equals(ftpHomeDirectory.substring( 0, ftpHomeDirectory.length()-1 ))))
						{
							firstEntry = true;
						}
						else
						{
							// If the scanRemote flag is on and its /afs then add it to the vector to be scanned later.
							if( scanRemote == true && (tempString.toLowerCase().startsWith("/afs")))
								afsFileVector.add( tempString );

							// Create text permissions.
							res[0].getDataVector().addElement( extendrecorduser( resultRecord ) );
						}
					}
				}
			}
			
			// If the vector contains afs files then
			// process files with the Afs command: fs listacl <filename>
			// for each of the elements in the aclHashTable then add to 2nd part of this table
			// and add file name if it is not in the result.
			if( afsFileVector.size() > 0 )
			{
				Vector afsRightsVector = null;
				AfsFileUserRights afsRights = null;
				String filename = null;
				Hashtable rights = null;
				try
				{
					// Get the ACLs from the files.
					afsRightsVector = AfsFileAcl.getFileRights( afsFileVector );

					// Add each of them to the table.
					if (afsRightsVector != null) 
					{
						// Wrap up messages from afsFileHashTable elements.
						for (int m = 0; m < afsRightsVector.size(); m++) 
						{
							afsRights = (AfsFileUserRights)afsRightsVector.get(m);

							// Get the normal rights
							rights = afsRights.getNormalrights();
							filename = afsRights.getFilename();
							for(Enumeration j = rights.keys(); j.hasMoreElements();)
							{
								// Each right gets its own row. Normal rights fill column 2 and
								// leave column 3 null; the negative loop below does the reverse.
								Object[] rightsRecord = new Object[ colvectors[1].size() ];
								rightsRecord[0] = filename;
								rightsRecord[1] = j.nextElement();
								rightsRecord[2] = rights.get(rightsRecord[1].toString());
								res[1].getDataVector().addElement(rightsRecord);
							}

							// Get the negative rights
							rights = afsRights.getNegativerights();
							for(Enumeration j = rights.keys(); j.hasMoreElements();)
							{
								Object[] rightsRecord = new Object[ colvectors[1].size() ];
								rightsRecord[0] = filename;
								rightsRecord[1] = j.nextElement();
								rightsRecord[3] = rights.get(rightsRecord[1].toString());
								res[1].getDataVector().addElement(rightsRecord);
							}
						}
					}
				}
				catch(Exception e) 
				{
					// Any failure while reading AFS ACLs only logs a warning, so the permission
					// rows already gathered are still returned.
					logMessage("HCVHC0033W", COMMON_MESSAGE_CATALOG, "The {0} command returned the following error message: {1}.", new Object[]{"/usr/afsws/bin/fs", e.getMessage()} );
				}
			}

		} 
		/* Trap the exceptions. */
		catch (IOException e) 
		{
			stackTrace(e, this, METHOD_NAME);
			// Any IOException that escapes is reported against the passwd file, even if it came
			// from a later step.
			return new Message[] { errorMessage("HCVHC0002E", COMMON_MESSAGE_CATALOG, "An error occurred reading the file {0}.", new Object[]{DEFAULT_PASSWD_LOCATION}) };
		} 
		catch ( LocalizedException e ) 
		{
			stackTrace( e, this, METHOD_NAME );
			return new Message[] { errorMessage( e ) };
		} 
		catch ( Exception e ) 
		{
			stackTrace( e, this, METHOD_NAME );
			return new Message[] { errorMessage( "HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector encountered an exception in the {1} method."
				+ "The following exception was not handled: {2}", new Object[]{ COLLECTOR_NAME, METHOD_NAME, e.getClass().getName() } ) };
		} 
		finally 
		{
			exit(this, METHOD_NAME);
			// The passwd reader is closed on every path, including the early returns inside the
			// try block.
			try { if( in != null ) in.close(); } catch( IOException ex ) {}
		}

		return res;
	}
}
