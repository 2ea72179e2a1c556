/*
 * Parses the start of an EFS image into an IEfsModel. It reads the unit record, then the boot
 * record, then directory entries one after another, printing each entry. setModel and
 * setInputStream must both be called before processData. The order of reads matters: the unit
 * record selects the byte order for every later multi-byte read, and the boot record supplies
 * align_pow2, which readEfsDirent needs to skip the padding after each name.
 */
package com.alrarix.tools.ide.builder.core.efs;

import com.alrarix.tools.utils.EDataInputStream;

import java.io.IOException;
import java.io.InputStream;

public class EfsReader implements IEfsReader {
	
	protected EDataInputStream eData;
	protected IEfsModel efsModel;
	
	public EfsReader()
	{
	}
	
	/**
	 * Closes any stream already held before wrapping the new one. It starts with the same byte
	 * order that an 'L' marker selects in readEfsUnit.
	 */
	public void setInputStream(InputStream in) throws IOException
	{
		if (eData!=null) {
			eData.close();
		}

		eData = new EDataInputStream(in);
		eData.setEndian(true);
	}	
	
	public void setModel(IEfsModel model)
	{
		efsModel = model;
	}
	
	private void readEfsUnit() throws IOException
	{
		F3sUnit unit = new F3sUnit();
		unit.status = eData.readShortE();
		unit.struct_size = eData.readShortE();
		unit.endian = eData.readByte();
		
		// The first two shorts are read under the initial byte order. From here on, every read
		// follows the marker: 'L' selects true and any other byte selects false.
		if ( unit.endian == 'L' )
			eData.setEndian( true );
		else 
			eData.setEndian( false );
		
		unit.age = eData.readByte();
		unit.logi = eData.readShortE();
		unit.unit_pow2 = eData.readShortE();
		unit.reserve = eData.readShortE();
		unit.erase_count = eData.readIntE();
		
		unit.boot.logi_unit = eData.readShortE();
		unit.boot.index = eData.readShortE();

		efsModel.setUnit(unit);
	}
	
	private void readEfsBoot() throws IOException
	{
		F3sBoot boot = new F3sBoot();
		
		boot.status = eData.readShortE();
		boot.struct_size = eData.readShortE();
		// Reads into the 8-byte sig array allocated by F3sBoot.
		eData.read( boot.sig );
		boot.rev_major = eData.readByte();
		boot.rev_minor = eData.readByte();
		boot.unit_index = eData.readShortE();
		boot.unit_total = eData.readShortE();
		boot.unit_spare = eData.readShortE();
		boot.align_pow2 = eData.readShortE();
		boot.xip_pow2 = eData.readShortE();
		
		boot.root.logi_unit = eData.readShortE();
		boot.root.index = eData.readShortE();
		
		efsModel.setBoot(boot);		
	}
	
	private F3sStat readEfsStat() throws IOException
	{
		F3sStat stat = new F3sStat();
		
		stat.status = eData.readShortE();
		stat.struct_size = eData.readShortE();		
		stat.uid = eData.readIntE();
		stat.gid = eData.readIntE();
		stat.mtime = eData.readIntE();
		stat.ctime = eData.readIntE();
		stat.mode = eData.readIntE();
		
		return stat;		
	}
	
	private F3sDirent readEfsDirent() throws IOException
	{
		F3sDirent dirent = new F3sDirent();
		
		dirent.status = eData.readShortE();
		dirent.struct_size = eData.readShortE();
		dirent.first.logi_unit = eData.readShortE();
		dirent.first.index = eData.readShortE();
		dirent.moves = eData.readByte();
		dirent.namelen = eData.readByte();
		dirent.reserve = eData.readShortE();
		// namelen is a signed byte, so the mask maps it to 0..255. For example, a stored -56
		// becomes 200.
		int nameLen = dirent.namelen & 0xFF;
		dirent.name = new byte[ nameLen ];
		eData.readFully( dirent.name );
		
		F3sBoot boot = efsModel.getBoot();
		// Names are padded to a multiple of 1 << align_pow2. With align_pow2 = 2, alignSize is 4,
		// so a 5-byte name is followed by 3 skipped bytes and an 8-byte name by none. This throws
		// if the boot record has not been set yet.
		int alignSize = 1<<boot.align_pow2;
		if ( nameLen % alignSize != 0 ) {
			byte[] extra = new byte[alignSize - (nameLen % alignSize )];
			eData.read(extra);
		}
		
		// The stat record starts right after the padding.
		dirent.stat = readEfsStat();	
		
		return dirent;
	}
	
	public void processData() throws IOException
	{		
		// Unit must come first because it fixes the byte order, and boot must precede any dirent
		// because of align_pow2.
		readEfsUnit();
		readEfsBoot();
		
		// Eight directory entries are read in sequence. Only the first is stored, as the root. The
		// other seven are printed and then dropped, and none are added to the model's entries.
		F3sDirent root = readEfsDirent();
		efsModel.setRoot(root);	
		System.out.println(root.toString());

		root = readEfsDirent();
		System.out.println(root.toString());
		
		root = readEfsDirent();
		System.out.println(root.toString());
		
		root = readEfsDirent();
		System.out.println(root.toString());		

		root = readEfsDirent();
		System.out.println(root.toString());
		
		root = readEfsDirent();
		System.out.println(root.toString());	

		root = readEfsDirent();
		System.out.println(root.toString());
		
		root = readEfsDirent();
		System.out.println(root.toString());
	}
	
	/**
	 * Closes the stream and clears the reference, ignoring any IOException from close. Calling it
	 * again does nothing.
	 */
	public void dispose()
	{
		try {
			if (eData != null) {
				eData.close();
			}
			eData = null;
		} catch (IOException ioe) {
		}
	}			
}
