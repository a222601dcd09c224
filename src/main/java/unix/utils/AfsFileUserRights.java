/*
 * Holds the access list of one AFS file as parsed from fs listacl output: the file name plus a
 * normal and a negative rights table, each mapping a user or group to its rights letters such as
 * rlidwka.
 */
package unix.utils;

import java.util.Hashtable;

public class AfsFileUserRights
{
	private String filename	= null;
	/**
	 * Adding a user twice keeps only the later rights string; Hashtable throws
	 * NullPointerException on a null user or rights.
	 */
	private Hashtable normalrights	= new Hashtable();
	private Hashtable negativerights	= new Hashtable();
	
	public AfsFileUserRights()
	{		
	}
	
	public AfsFileUserRights(String filename)
	{		
		this.filename = filename;
	}
	
	public String getFilename()
	{
		return filename;
	}
	
	public Hashtable getNegativerights()
	{
		return negativerights;
	}
	
	public Hashtable getNormalrights()
	{
		return normalrights;
	}
	
	public String getNegativeUserRights(String user)
	{
		return (negativerights.containsKey(user)) ? 
				(String)negativerights.get(user) : null;
	}
	
	public String getNormalUserRights(String user)
	{
		return (normalrights.containsKey(user)) ? 
				(String)normalrights.get(user) : null;
	}
	
	public void addNegativerights(String user, String rightString)
	{
		negativerights.put(user, rightString);
	}
	
	public void addNormalrights(String user, String rightString)
	{
		normalrights.put(user, rightString);
	}
	
	public void setFilename(String filename)
	{
		this.filename = filename;
	}
	
}
