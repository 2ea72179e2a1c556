/*
 * Reads the QNX_usage and QNX_info sections of an ELF file once, in the constructor, as raw text.
 * getUseMessage cuts out the usage block for the file's own name. The info getters split the info
 * text into name=value pairs on first use and cache them.
 */
package com.alrarix.tools.ide.systembuilder.cdt.internal.services;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.systembuilder.core.util.IQNXUse;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.Elf.Section;

public class QNXUse implements IQNXUse {
	String filename=null;
	String rawUseage=null;
	String rawInfo=null;
	InfoPair [] infoPairs=null;
	
	/**
	 * Matches by the section's toString form; no match gives null, which the constructor turns
	 * into empty text.
	 */
	private Section getSection(Section [] sections,String name)throws IOException {
		for(int i=0;i<sections.length;i++) {
			if (sections[i].toString().compareTo(name)==0)
				return sections[i];
		}
		return null;
	}
	
	
	public QNXUse(String filename)  throws IOException {
		this.filename=filename;
		Elf elf = new Elf(filename);
		try {
		Section [] sections=elf.getSections();
		Section section;
		
		section=getSection(sections,"QNX_usage");
		if (section!=null)
			rawUseage=new String(section.loadSectionData());
		else
			rawUseage="";
		
		section=getSection(sections,"QNX_info");
		if (section!=null)
			rawInfo=new String(section.loadSectionData());
		else
			rawInfo="";
		
		} finally {
		elf.dispose();
		}
		
	}
	
	
	/**
	 * Finds the block whose header line is "%-name" and ends it just before the next "%-" marker.
	 * The result starts at the newline after the header. With no matching header the whole text
	 * comes back. E.g. "%-a\nA\n%-b\nB" with name b gives "\nB", and with name a gives "\nA".
	 */
	protected String getSubUsage(String full,String name) {
		int start=0,end=0;
		for(int i=0;i<full.length();i++) {
			if (full.charAt(i)=='%' && i+1<full.length() && full.charAt(i+1)=='-') {
				if (start==0) {
					int eol=full.indexOf('\n',i+2);
					String temp=full.substring(i+2,eol);
					if (temp.compareTo(name)==0) 
						start=eol;
				} else if (end==0) {
					end=i-1;
				}
			}
		}
		
		if (end==0)
			end=full.length();
		
		if (start==0)
			return full;
		
		return full.substring(start,end);
	}
	
	public String getUseMessage() {
		if (rawUseage!=null) {
			File file=new File(filename);
			String usage=getSubUsage(rawUseage,file.getName());
			StringBuilder buffer=new StringBuilder(usage);
			
			// Replaces each %C with the file's base name: "usage: %C -h" for /x/foo becomes
			// "usage: foo -h".
			for(int j=0;j<buffer.length();j++) {
				if (buffer.charAt(j)=='%' && j+1<buffer.length() && buffer.charAt(j+1)=='C')
					buffer.replace(j,j+2,file.getName());
			}
			
			return buffer.toString();
		} 
		return "";
	}
	
	
	/**
	 * Splits each line at its first '=', so values may contain '='. Lines without '=' are dropped
	 * and duplicate names are kept in order. The result is cached in infoPairs.
	 */
	protected boolean parseInfo() {
		if (infoPairs!=null)
			return true;
		
		List<InfoPair>v=Lists.newArrayListWithExpectedSize(16);
		StringTokenizer topTok=new StringTokenizer(rawInfo,"\n");
		while (topTok.hasMoreTokens()) {
			StringBuilder buffer=new StringBuilder(topTok.nextToken());
			int equals=-1;
			for(int i=0;i<buffer.length();i++) {
				if (buffer.charAt(i)=='=') {
					equals=i;
					break;
				}
			}
			
			if (equals!=-1) {
				String name=buffer.substring(0,equals);
				String value=buffer.substring(equals+1);
				
				v.add(new InfoPair(name,value));
			}
		}
		
		infoPairs=v.toArray(new InfoPair[0]);
		return true;
	}
	
	public final static String INFO_NAME="NAME";
	public final static String INFO_DESCRIPTION="DESCRIPTION";
	public final static String INFO_DATE="DATE";
	public final static String INFO_STATE="STATE";
	public final static String INFO_HOST="HOST";
	public final static String INFO_USER="USER";
	public final static String INFO_ID="ID";
	public final static String INFO_VENDOR="VENDOR";
	
	
	/**
	 * Returns the first pair whose name equals key exactly, else an empty string.
	 */
	public String getUseInfo(String key) {
		if (parseInfo()) {
			for(int i=0;i<infoPairs.length;i++) {
				if (infoPairs[i].name.compareTo(key)==0)
					return infoPairs[i].value;
			}
			return "";
		}
		
		return "";
	}
	
	public InfoPair [] getAllUseInfo() {
		if (parseInfo())
			return infoPairs;
		else
			return new InfoPair[0];
	}
	  
	public static void main(String [] args) {
		try { 
			QNXUse use=new QNXUse("/usr/photon/bin/pterm");
			System.err.println(use.getUseMessage());
			InfoPair [] pairs=use.getAllUseInfo();
			
			for(int i=0;i<pairs.length;i++) {
				System.err.println(pairs[i].toString());
			}
		} catch (IOException err) {
			
		}
	}
}
