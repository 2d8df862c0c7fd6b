/*
 * Loads a firmware image from a file path or raw resource, splits it into chunks of at most 128
 * bytes and records a checksum of the whole image from Util.CheckSum2. The state lives in static
 * fields: byteMap holds chunks keyed by byte offset, and checksum is later read by
 * ControlUtil.sendFWStop. getByteList writes into byteMap without creating it, so getByteMap must
 * run before it.
 */
package com.example.swimjar;

import android.content.Context;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FWUtil {
	public static HashMap<String, byte[]> byteMap;
	public static String versionPath="/sdcard/NeptuneData/spw01_fw.bin";
	public static byte[] checksum;
	public static int CurrentIndex;
	/**
	 * Reads a raw resource into memory 32 bytes at a time. On any exception it shows a toast and
	 * returns the bytes gathered so far, which is an empty array when opening fails.
	 */
	public static byte[] readFile(Context context,int path)
	  {

	   InputStream myInput;
	   ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream();
	   try {
		   myInput = context.getResources().openRawResource(path);
		   byte[] data = new byte[32];
           bytesOutput = new ByteArrayOutputStream();
           int byteData;
           while ((byteData= myInput.read(data)) != -1) {
                bytesOutput.write(data, 0, byteData);
           }
           bytesOutput.close();
           myInput.close();
	   }

	   catch(Exception e)
	   {
		   Toast.makeText(context, "File not found", 2000).show();
		}
	   return bytesOutput.toByteArray();
	  }
	/**
	 * Uses the same read loop for a file path, but errors are only printed, so a missing file
	 * yields an empty array rather than an exception.
	 */
	public static byte[] readFile(String path) {  
        File file = new File(path);  
        ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream();  
        try {  
            InputStream is = new FileInputStream(file);  
            byte[] data = new byte[32];  
            bytesOutput = new ByteArrayOutputStream();  
            int byteData;  
            while ((byteData = is.read(data)) != -1) {  
                bytesOutput.write(data, 0, byteData);  
            }  
            bytesOutput.close();  
            is.close();  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return bytesOutput.toByteArray();  
    }  
	/**
	 * Each call replaces byteMap and checksum, and the keys are decimal byte offsets. The strict <
	 * leaves a final chunk of 1 to 128 bytes for the put after the loop: a 300-byte image gives
	 * keys "0", "128" and "256" with a 44-byte tail, and a 256-byte image gives "0" and "128",
	 * both full.
	 */
	public static HashMap<String, byte[]> getByteMap(String path){
		byte[] data = readFile(path);
		checksum = Util.CheckSum2(data);
		byteMap = new HashMap<String, byte[]>();
		int j=0;
		while(j+128<data.length){
			byteMap.put(Integer.toString(j), Util.subBytes(data, j, 128));
			j+=128;
		}
		byteMap.put(Integer.toString(j), Util.subBytes(data, j, data.length-j));
		return byteMap;
	}
	/**
	 * The resource ID names a string that holds the file path. Chunks are added to a new list in
	 * order, and the tail chunk is also put into byteMap.
	 */
	public static ArrayList<byte[]> getByteList(Context context,int path){
		byte[] data = readFile(context.getString(path));
		checksum = Util.CheckSum2(data);
		ArrayList<byte[]> list = new ArrayList<byte[]>();		
		int j=0;
		while(j+128<data.length){
			list.add(Util.subBytes(data, j, 128));
			j+=128;
		}
		list.add(Util.subBytes(data, j, data.length-j));
		byteMap.put(Integer.toString(j), Util.subBytes(data, j, data.length-j));
		return list;
	}
	/**
	 * Copies raw resource path2 to the file whose path is string resource path1, 1024 bytes at a
	 * time. I/O errors are only printed and can leave a partial file.
	 */
	public static void CopyFwToSDcard(Context context,int path1,int path2){
		String str1 = context.getString(path1);
		File file = new File(str1);
		InputStream ins = context.getResources().openRawResource(path2);
	    try { 

	        FileOutputStream fos = new FileOutputStream(file);  

	        byte[] buffer = new byte[1024];  
	        int byteCount=0;  

	        while((byteCount=ins.read(buffer))>0) 
	        {
	            fos.write(buffer, 0, byteCount);

	        }

	        fos.close();//关闭流 
	        ins.close();
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    }  
	}
}
