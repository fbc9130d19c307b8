/*
 * Reads an Android full-backup-content XML document into two rule lists. parseTag, called with a
 * helper and a tag name, turns include and exclude tags into Include or Exclude rules that hold
 * their domain and path attributes, and skips any other tag. Callers then query the lists through
 * getIncludes or getExcludes and BackupRules.contains.
 */
package com.lanravo.model;

import com.lanravo.util.XmlParseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FullBackupContent implements XmlParseHelper.XmlParsable
{
	@Override
	public String getRootTagName()
	{
		return "full-backup-content";
	}
	
	/**
	 * A null namespace makes require() skip the namespace check.
	 */
	private static final String NS = null;
	private static final String FULL_BACKUP_CONTENT = "full-backup-content";
	private static final String INCLUDE = "include";
	private static final String EXCLUDE = "exclude";
	private static final String DOMAIN = "domain";
	private static final String PATH = "path";
	
	private final BackupRules mExcludes = new BackupRules();
	private final BackupRules mIncludes = new BackupRules();
	
	@Override
	public void parseTag(XmlParseHelper aHelper, String aName) throws IOException, XmlPullParserException
	{
		switch (aName) {
			case INCLUDE:
				mIncludes.add(readTag(aHelper.getParser(), false));
				break;
			case EXCLUDE:
				mExcludes.add(readTag(aHelper.getParser(), true));
				break;
			default:
				aHelper.skip();
		}
	}
	
	/**
	 * Expects the parser to sit on the opening tag, and the tag must be empty. After nextTag() the
	 * parser must be on the matching end tag, or require() throws XmlPullParserException. A
	 * missing domain or path attribute is stored as null.
	 */
	private BackupRule readTag(XmlPullParser aParser, boolean aExclude) throws IOException, XmlPullParserException
	{
		String tagToken;
		if (aExclude) tagToken = EXCLUDE;
		else tagToken = INCLUDE;
		
		aParser.require(XmlPullParser.START_TAG, NS, tagToken);
		String domain = aParser.getAttributeValue(null, DOMAIN);
		String path = aParser.getAttributeValue(null, PATH);
		aParser.nextTag();
		aParser.require(XmlPullParser.END_TAG, NS, tagToken);
		
		if (aExclude) return new Exclude(domain, path);
		else return new Include(domain, path);
	}
	
	public BackupRules getExcludes()
	{
		return mExcludes;
	}
	
	public BackupRules getIncludes()
	{
		return mIncludes;
	}
	
	public static class BackupRules extends ArrayList<BackupRule>
	{
		/**
		 * The private constructor means only FullBackupContent creates rule lists. Callers reach
		 * them through the getters and, since they are ArrayLists, can still add to them.
		 */
		private BackupRules()
		{
			super();
		}
		
		/**
		 * Needs an exact match on both fields; null arguments never match. The arguments are called
		 * for equals, so a stored rule missing an attribute simply does not match.
		 */
		public boolean contains(String aDomain, String aPath)
		{
			if (aDomain == null || aPath == null) return false;
			for (BackupRule rule : this)
			{
				if (aDomain.equals(rule.getDomain()) && aPath.equals(rule.getPath())) return true;
			}
			return false;
		}
	}
	
	/**
	 * The exclude flag is fixed by the subclass: Exclude passes true and Include passes false.
	 * toString prints the flag as Exclude or Include along with both attributes.
	 */
	public static abstract class BackupRule
	{
		private final boolean exclude;
		private final String domain;
		private final String path;
		
		private BackupRule(String aDomain, String aPath, boolean aExclude)
		{
			exclude = aExclude;
			domain = aDomain;
			path = aPath;
		}
		
		public boolean isExclude()
		{
			return exclude;
		}
		
		public String getDomain()
		{
			return domain;
		}
		
		public String getPath()
		{
			return path;
		}
		
		@Override
		public String toString()
		{
			return String.format(Locale.getDefault(), "%s (Domain: %s, Path: %s)", exclude ? "Exclude" : "Include", domain, path);
		}
	}
	
	private static class Exclude extends BackupRule
	{
		private Exclude(String aDomain, String aPath)
		{
			super(aDomain, aPath, true);
		}
	}
	
	private static class Include extends BackupRule
	{
		private Include(String aDomain, String aPath)
		{
			super(aDomain, aPath, false);
		}
	}
}
