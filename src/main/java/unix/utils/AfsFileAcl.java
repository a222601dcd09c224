package unix.utils;

import com.ibm.jac.LocalizedException;
import com.ibm.jac.utils.JL;
import com.ibm.log.Level;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is used to get the Access Control list from a file, an array of files or files under the specified directory.
 */

public class AfsFileAcl
{    
    // command constants
    private static final String       UNIX_SHELL = "/bin/sh";
    /**
     * Forces the C locale so the fs output keeps the English "Access list", "Normal rights" and
     * "Negative rights" headers that getACL matches on.
     */
    private static final String       UNIX_LOCALE = "LANG=C";
    /**
     * Ends with a space; getACL adds another space and then each quoted name, so the command reads
     * "fs listacl -path  'a' 'b'".
     */
    private static final String       FS_COMMAND = "/usr/afsws/bin/fs listacl -path ";    
    /**
     * The most characters of quoted names in one fs command; the rest go to further commands, so
     * that the command line stays within the system's argument limit even at 3 bytes a character.
     */
    private static final int          FS_NAMES_LIMIT = 40000;

    //----------------------------------------------------
    // Static Constants
    //----------------------------------------------------
    private static final String   COMMON_MESSAGE_CATALOG   
        = "com.ibm.jac.msg.CollectorMessages";
    
    /**
     * Entry point for getting AFS file properties for specific file system files
     * @param fileNames
     * @return Vector - A Vector of AfsFileUserRights objects containing the permissions for the files, or null
     * @throws  LocalizedException, 
     *          InterruptedException
     */
    public static Vector getFileRights(Vector fileNames)throws LocalizedException, 
    														InterruptedException
    {
        // Collects absolute path strings first; the same variable is then replaced by the parsed
        // AfsFileUserRights list or by null.
        Vector fileAcls = new Vector(); 
        		
        int size	= fileNames.size();
        for (int i=0; i < size; i++)
        {
        	try
        	{
            
        		File afsFile = new File((String)fileNames.get(i));
        		if (afsFile.exists())
        		{
        			String filename = afsFile.getAbsolutePath();
        			// Only paths containing "/afs" anywhere are kept, so "/home/afsdata" also
        			// passes and an existing non-AFS path is dropped without a log entry.
        			if (filename.indexOf("/afs") != -1)
        				fileAcls.add(filename);
        		}
        		else
        		{
        			// The backup text is passed but logMessage does not use it; only the ID and
        			// catalog reach the logger.
        			logMessage("HCVHC0011W",
        					COMMON_MESSAGE_CATALOG, 
        					"File {0} does does not exist.", 
        					new Object[] {fileNames.get(i)});	
        		}
        	}
        	catch (Exception e)
        	{
        	}
        	
        }
        
        // Returns null rather than an empty Vector when no name qualified, so callers must check
        // for null before iterating.
        if(fileAcls.size() > 0)
        {  
        	fileAcls = getACL(fileAcls);
        }
        else
        { 
        	fileAcls = null;
        }
        	
        return fileAcls;
    }
    
    /**
     * Entry point for getting AFS folder properties for a specific file system directory and specified number of sublevels
     * @param dir
     * @param sublevel
     * @return Vector - A Vector of AfsFileUserRights objects containing the permissions for the files, or null
     * @throws LocalizedException, 
     *         InterruptedException
     */
    public static Vector getFolderRights(Vector dir, int sublevel)throws LocalizedException, 
    																	InterruptedException
    {
        Vector fileset = new Vector(); 
        		
        int size	= dir.size();
        for (int i=0; i < size; i++)
        {
        	try
        	{
            
        		File afsFile = new File((String)dir.get(i));
        		// Entries that do not exist or are files are skipped silently here, unlike
        		// getFileRights which logs missing names.
        		if (afsFile.exists() && afsFile.isDirectory())
        		{
        			String directory = afsFile.getAbsolutePath();
        			if (directory.indexOf("/afs") != -1)
        			{
        				fileset.add(directory);
        				// The directory itself is added before its contents, so with sublevel 0
        				// only the directory is queried.
        				addFiles(afsFile, fileset, sublevel);
        			}
        		}
        	}
        	catch (Exception e)
        	{
        	}
        }
        
        if(fileset.size() > 0)
        {  
        	fileset = getACL(fileset);
        }
        else
        { 
        	fileset = null;
        }
        	
        return fileset;
    }
    
    /**
     * Entry point for getting AFS folder properties for a specific file system directory
     * @param dir
     * @return Vector - A Vector containing AfsFileUserRights objects, or null
     * @throws LocalizedException, 
     *         InterruptedException
     */
    public static Vector getFolderRights(Vector dir)throws LocalizedException, 
    														InterruptedException
    {
        Vector fileset = new Vector(); 
        		
        int size	= dir.size();
        for (int i=0; i < size; i++)
        {
        	try
        	{
            
        		File afsFile = new File((String)dir.get(i));
        		if (afsFile.exists() && afsFile.isDirectory())
        		{
        			String directory = afsFile.getAbsolutePath();
        			if (directory.indexOf("/afs") != -1)
        			{
        				fileset.add(directory);
        				// No depth limit: the whole tree under the directory is added; symbolic
        				// links are added but not followed.
        				addFiles(afsFile, fileset);
        			}
        		}
        	}
        	catch (Exception e)
        	{
        	}
        }
        
        if(fileset.size() > 0)
        {  
        	fileset = getACL(fileset);
        }
        else
        { 
        	fileset = null;
        }
        	
        return fileset;
    }
    
    /**
     * Adds files under the specified directory
     * @param afsFile
     * @param fileset
     * @param sublevel
     */
    private static void addFiles(File afsFile, Vector fileset, int sublevel)
    {   
    	// Depth counts levels below the starting directory; sublevel 1 adds direct children only,
    	// sublevel 2 adds children and grandchildren.
    	if (sublevel > 0)
    	{
    		File[] files = afsFile.listFiles();
    		if (files == null)
    			return;	// directory could not be listed
    		// Decremented once before the loop so every sibling is recursed into with the same
    		// remaining depth.
    		sublevel--;
    		for (int i=0; i < files.length; i++)
    		{
    			if (files[i].isDirectory() && !Files.isSymbolicLink(files[i].toPath()))
    			{
    				fileset.add(files[i].getAbsolutePath());	// adds file to fileset
    				addFiles(files[i], fileset, sublevel);		// recursive call
    			}
    			else
    			{
    				fileset.add(files[i].getAbsolutePath());	// adds file to fileset
    			}
    		}
    	}
    	else
    	{
    		return;	// no more files to get
    	}
    	
    }
    
    /**
     * Adds all files under the specified directory
     * @param afsFile
     * @param fileset
     */
    private static void addFiles(File afsFile, Vector fileset)
    {   
    	
        // listFiles returns null on I/O error or when the path is not a listable directory, hence
        // the early return.
        File[] files = afsFile.listFiles();
        if (files == null)
        	return;	// directory could not be listed
        
        for (int i=0; i < files.length; i++)
        {
        	if (files[i].isDirectory() && !Files.isSymbolicLink(files[i].toPath()))
        	{
        		fileset.add(files[i].getAbsolutePath());	// adds file to fileset
        		addFiles(files[i], fileset);			// recursive call
        	}
        	else
        	{
        		fileset.add(files[i].getAbsolutePath());	// adds file to fileset
        	}
        }
    }
    
    /**
     * Gets the AFS filesystem rights for the specified file or files
     * @param filenames
     * @return Vector - A Vector of AfsFileUserRights objects
     * @throws LocalizedException, 
     *         InterruptedException
     */
    private static Vector getACL(Vector filenames)throws LocalizedException, 
    																	InterruptedException 
    {
        // Declare local variables.
        Process           process           = null;
        BufferedReader    stdOut            = null,
        				  stdErr            = null;
        String            user              = null,
        				  rights            = null;
        StringTokenizer   tokenizer         = null;
        String[]          command           = null;
        AfsFileUserRights perms 			= null;
        
        boolean readingAcl 		= false;
        boolean readingNormal 	= false;
        boolean readingNegative = false;
        
        String inputLine;
        String errorLine;
        Vector afsAcl = new Vector();
        // The names that do not fit in this command line, queried after it
        Vector rest = null;
        // fs writes its errors to this file, read after it ends, so that they cannot fill a pipe
        File errors = null;
        StringBuffer fnames = new StringBuffer("");
        try
        {
        	for (int i=0;i<filenames.size();i++)
        	{
        		// quote each file name so the shell does not interpret it
        		String fname = " '" + String.valueOf(filenames.get(i)).replace("'", "'\\''") + "'";
        		if (i > 0 && fnames.length() + fname.length() > FS_NAMES_LIMIT)
        		{
        			rest = new Vector(filenames.subList(i, filenames.size()));
        			break;
        		}
        		fnames.append(fname);
        	}
        	
            // Execute the command to get the ACL
            command = new String[ 3 ];
            command[0] = UNIX_SHELL;
            command[1] = "-c";
            command[2] = UNIX_LOCALE + " " + 
            					FS_COMMAND + " " + 
            					fnames.toString();
            
            // Invoke the command.
            try
            {
                // Runs through /bin/sh -c so the LANG=C prefix applies as an environment
                // assignment for fs.
                errors = Files.createTempFile("fs", null).toFile();
                process = new ProcessBuilder(command).redirectError(errors).start();
            }
            catch (Exception ex)
            {
                throw new LocalizedException("HCVHC0006E", 
                		COMMON_MESSAGE_CATALOG, 
                        "An error occurred running the {0} command.", 
                        new Object[] {FS_COMMAND });
            }
            
            // Read the command result.
            stdOut = new BufferedReader( new InputStreamReader( process.getInputStream()));
            
            // Parses a line-oriented state machine: an "Access list" header starts a file, section
            // headers switch between normal and negative, and two-token lines are entries.
            while( ( inputLine = stdOut.readLine()) != null)
            {
            	inputLine = inputLine.trim();
            	if (inputLine.length() > 0)
                {
            		tokenizer = new StringTokenizer(inputLine);
                    if (inputLine.startsWith("Access list"))
                    {
                    	
                    	// A new header finishes the previous file, so its collected rights are
                    	// stored before starting the next.
                    	if (readingAcl)
                    	{
                    		afsAcl.add(perms);
                    		perms = null;
                    		readingAcl = false;
                    		readingNormal = false;
                    		readingNegative = false;

                    	}
                    	
                    	// the file name is all between "Access list for " and the closing " is"
                    	if (tokenizer.countTokens() > 3)
                    	{
                    		
                    		String fname = inputLine.substring("Access list for ".length(), inputLine.lastIndexOf(" is"));

                    		// If the header has three or fewer tokens, perms stays null and
                    		// readingAcl stays false, so following entries are ignored until the
                    		// next valid header.
                    		perms = new AfsFileUserRights(fname);
                    		readingAcl = true;
                    	}
                    	continue;
                    }
                    
                    if (inputLine.startsWith("Normal rights"))
                    {
                    	readingNegative = false;
                    	readingNormal = true;
                    	continue;
                    }
                    
                    if (inputLine.startsWith("Negative rights"))
                    {
                    	readingNormal = false;
                    	readingNegative = true;
                    	continue;
                    }
                    
                    // is tokens ('System:administrator' 'rlidwka') or ('foo.*' 'rl')?
                    if (tokenizer.countTokens() > 1)
                    {
                    	user = tokenizer.nextToken();
                        rights = tokenizer.nextToken();
                        
                        if (readingAcl && readingNormal)
                        {
                        	// A repeated user within a section replaces the earlier rights string.
                        	perms.addNormalrights(user, rights);
                            continue;
                        }
                        if (readingAcl && readingNegative)
                        {
                        	perms.addNegativerights(user, rights);
                        	continue;
                        }
                    }
                }
                else
                {
                	continue;
                }
            }
            
            // need to add the current set rights
            if (readingAcl)
            {
                // The last file has no following header to flush it, so it is stored here.
                afsAcl.add(perms);
            }
            
            // Wait for the process to end and get the exit code.
            if (process.waitFor() != 0)
            {
            	// stdout is read fully before waiting so fs cannot block on a full output pipe;
            	// stderr goes to a file, read after a nonzero exit.
            	stdErr = new BufferedReader(new FileReader(errors));
            	while ((errorLine = stdErr.readLine()) != null)
            	{        		
            		logMessage("HCVHC0033W", 
            				COMMON_MESSAGE_CATALOG,
            				"The {0} command returned the following error message: {1}.",
            				new Object[] {FS_COMMAND, errorLine});
            	}
            }
        }
        catch(IOException ex)
        {
            throw new LocalizedException("HCVHC0007E", 
            		COMMON_MESSAGE_CATALOG, 
                    "An error occurred while reading the output from the {0} " +
                    "command.", 
                    new Object[] {FS_COMMAND });
        }
        finally
        {
            try
            {
                // Close the data streams.
                if (stdOut != null) stdOut.close();
                if (stdErr != null) stdErr.close();
                
                // Destroy any process if one exists.
                if (process != null)
                {
                    process.destroy();
                }
                if (errors != null) errors.delete();
            }
            catch (Exception ex)
            {
            }
        }
        // The names past the limit, in further fs commands
        if (rest != null)
        {
        	afsAcl.addAll(getACL(rest));
        }
        // Returns an empty Vector, not null, when fs produced no parsable access lists.
        return afsAcl;
    }
 
     
    //--------------------------------------------------------------------------
    // ---------------------------- Messaging Support -------------------------
    //--------------------------------------------------------------------------
    private static final void logMessage(
        String  messageId,
        String  msgCatalog,
        String  backupMsg,
        Object  [] substitutions)
    {
        // Every message from this class is logged at WARN regardless of its ID suffix.
        JL.message (Level.WARN,
                    "unix.utils.AfsFileAcl",
                    null,
                    messageId,
                    msgCatalog,
                    substitutions);
    }
}
