/*
 * Reads version numbers from a trailer at the end of a file, and offers static helpers to copy a
 * file and to write or read a whole text file. The constructor calls readInfo, which resets every
 * field and then fills model, major and minor only when the trailer checks out. All I/O errors are
 * swallowed, so callers learn of failure only from the fields or the return values.
 */
package com.pelnevan.M7;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;

public class FileUtility {
	public String fileName;
	public boolean is_valid = false;
	public boolean has_info = false;
	public int model = -999999;
	public int major = -999999;
	public int minor = -999999;
	
	public FileUtility(String file) {
		fileName = file;
		readInfo();
	}
	
	public void readInfo() {
		// The reset means a reread of a missing or malformed file leaves the -999999 sentinels.
		is_valid=false; 
		has_info=false;
		model=-999999; 
		major=-999999; 
		minor=-999999;
	
		File fp = new File(fileName);
		if(fp.exists()) {
		    is_valid=true;
			has_info=true;
			int len = (int) fp.length();
			try {
				DataInputStream fin = new DataInputStream(new FileInputStream(fp));
				// The last 4 bytes hold a little-endian int stored bitwise-inverted: bytes FB FF
				// FF FF read as 0xFBFFFFFF, reverse to 0xFFFFFFFB and invert to offset 4.
				fin.skipBytes(len-4);
				int offset = ~Integer.reverseBytes(fin.readInt());
                fin.close();
				// The offset must be positive and leave room beyond the 4-byte trailer, e.g. a
				// 100-byte file needs an offset below 96; returning here leaves has_info true with
				// the sentinel values.
				if (offset<=0 || len<=(offset+4)) return;

				if (has_info) {
					DataInputStream fin1 = new DataInputStream(new FileInputStream(fp));
					// The block starts offset bytes before the end and opens with the same offset
					// as a marker; a mismatch clears has_info.
					fin1.skipBytes(len-offset);
					int tmp = Integer.reverseBytes(fin1.readInt());
					if (tmp != offset) has_info=false;
	
						if (has_info) {
						// Three little-endian ints follow the marker.
						model = Integer.reverseBytes(fin1.readInt());
						major = Integer.reverseBytes(fin1.readInt());
						minor = Integer.reverseBytes(fin1.readInt());
						}
					fin1.close();
				}
			} catch (Exception e) {}
		}
	}

	public void print() {
	}
	
	/**
	 * Copies src to dst in 1024-byte chunks, overwriting dst; it returns nothing, so the caller
	 * cannot see a failure.
	 */
	public static void copy(String dst, String src) {
        File f_src = new File(src);
        File f_dst = new File(dst);

        try {
            FileInputStream fin = new FileInputStream(f_src);
            FileOutputStream fout = new FileOutputStream(f_dst);
            byte[] bytes = new byte[1024];
            int c = fin.read(bytes);

            // read returns -1 at end of file, and only the c bytes actually read are written.
            while (c != -1) {
                fout.write(bytes, 0, c);
                c = fin.read(bytes);
            }
            fout.close();
            fin.close();
        }
        catch (Exception e) {}
    }
	
	public static boolean WriteDataToFile( String strData, String strFileFullName )    
    {
        boolean bResult = false;
    	File cFile = new File( strFileFullName );    	
    	// The old file is deleted first so the new content fully replaces it.
    	if( cFile.exists() ) cFile.delete();

        try
        {
            cFile.createNewFile();            
            // true is returned only after the write, flush and close all succeed.
            OutputStreamWriter cFileWriter = new OutputStreamWriter( new FileOutputStream( strFileFullName ), "UTF-8" );
            cFileWriter.write( strData );
            cFileWriter.flush();
            cFileWriter.close();            
            bResult = true;
        }        
        catch( Exception e )
        {
            bResult = false;
        }
        return bResult;                
    }
        
    public static String ReadDataFromFile( String strFileFullName )    
    {
        String strResult = "";
    	File cFile = new File( strFileFullName );    	    	

    	// A missing file gives an empty string, the same result as an empty or unreadable one.
    	if( !cFile.exists() ) { return strResult; }

        try
        {
            if( strFileFullName.length() > 0 )
            {
                FileReader cFileReader = new FileReader( strFileFullName );
                BufferedReader cBufferedReader = new BufferedReader( cFileReader );                
                StringBuffer cStringBuffer = new StringBuffer("");                
                String strBufferline = "";
                int nLineCount = 1;
                while( true )
                {
                    strBufferline = cBufferedReader.readLine();
                    if( strBufferline == null ) { break; }
                    // Lines are rejoined with CRLF between them and none at the end, e.g. "a\nb\n"
                    // reads back as "a\r\nb".
                    if( nLineCount > 1 )
                        cStringBuffer.append( "\r\n" + strBufferline );
                    else
                        cStringBuffer.append( strBufferline );
                    nLineCount++;
                }
                cBufferedReader.close();
                strResult = cStringBuffer.toString();                                                    
            }     
        }
        catch( Exception e ){}
        return strResult;                         
    }
        
}
