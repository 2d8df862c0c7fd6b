/*
 * Builds byte command frames from strings, a UserInfo or firmware chunks and hands each one to
 * DataUtil.SendCommand, returning nothing and reading no reply. Most frames are a header, the sub
 * header byte 90, a length byte, a payload and a checksum from Util.CheckSum taken over the
 * payload alone; a few send only a header. Each method picks either this class's own header array
 * or WaveUtil.header. The firmware senders depend on FWUtil: SendFWData fits the chunk size FWUtil
 * produces, and sendFWStop reads the checksum FWUtil stores.
 */
package com.example.swimjar;

import java.text.SimpleDateFormat;

/**
 * 对外接口
 *
 */
public class ControlUtil {
	/**
	 * Fifteen bytes, each 0xFF, used as the prefix by setHeader, getUDID, setUseInfo, delUserInfo,
	 * SendFWData, getEmail and sendGoal; every other sender uses WaveUtil.header instead. The
	 * array is public and mutable, so writing into it changes every later frame built from it.
	 */
	public static final byte[] header = {(byte)0xFF,(byte)0xFF, (byte)0xFF, (byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF};
	public boolean isRecord=false;
	/**
	 * Sends this class's header with an empty payload and no sub header, length byte or checksum.
	 */
	public static void setHeader(){
		byte[] data=new byte[]{};
		DataUtil.SendCommand(Util.bitArrayCat(header, data));
	}
	/**
	 * The email is encoded with the platform default charset and given to
	 * Util.GetByteArrayByLength with 30. The checksum covers only that payload, not the header,
	 * sub header or length byte.
	 */
	public static void setEmail(String email){
		byte[] subHeader = new byte[]{90};
		byte[] logLen = new byte[]{0x20};
		byte[] data= new byte[]{};
		data = Util.bitArrayCat(data	, Util.GetByteArrayByLength(email.getBytes(), 30));
		byte[] checksum = Util.CheckSum(data);
		// The nesting fixes the order: header, sub header, length byte, payload, checksum.
		DataUtil.SendCommand(Util.bitArrayCat(WaveUtil.header,
				Util.bitArrayCat(subHeader, 
				Util.bitArrayCat(logLen, 
				Util.bitArrayCat(data, checksum)))));
	}
	/**
	 * Same frame layout as setEmail, with the name string as the payload.
	 */
	public static void setName(String name){
		byte[] subHeader = new byte[]{90};
		byte[] logLen = new byte[]{0x20};
		byte[] data= new byte[]{};
		data = Util.bitArrayCat(data	, Util.GetByteArrayByLength(name.getBytes(), 30));
		byte[] checksum = Util.CheckSum(data);
		DataUtil.SendCommand(Util.bitArrayCat(WaveUtil.header,
				Util.bitArrayCat(subHeader, 
				Util.bitArrayCat(logLen, 
				Util.bitArrayCat(data, checksum)))));
	}
	/**
	 * Every argument in the nested concatenation except new byte[1] is the still-empty data array,
	 * so the payload comes down to that single zero byte before the checksum is taken.
	 */
	public static void sendRegistInfo(){
		byte[] RC = new byte[]{90};
		byte[] regist = new byte[]{21};
		byte[] data= new byte[]{};
		data = Util.bitArrayCat(data, Util.bitArrayCat(data, Util.bitArrayCat(data,
				Util.bitArrayCat(data, Util.bitArrayCat(new byte[1], 
				Util.bitArrayCat(data, data))))));
		byte[] checksum = Util.CheckSum(data);
		DataUtil.SendCommand(Util.bitArrayCat(WaveUtil.header,
				Util.bitArrayCat(RC, 
				Util.bitArrayCat(regist, 
				Util.bitArrayCat(data, checksum)))));
	}
	/**
	 * Same frame layout as setEmail, with the device string as the payload.
	 */
	public static void setDevice(String device){
		byte[] subHeader = new byte[]{90};
		byte[] logLen = new byte[]{0x20};
		byte[] data= new byte[]{};
		data = Util.bitArrayCat(data	, Util.GetByteArrayByLength(device.getBytes(), 30));
		byte[] checksum = Util.CheckSum(data);
		DataUtil.SendCommand(Util.bitArrayCat(WaveUtil.header,
				Util.bitArrayCat(subHeader, 
				Util.bitArrayCat(logLen, 
				Util.bitArrayCat(data, checksum)))));
	}
	/**
	 * All arguments are decimal strings. A parse failure or a birthday shorter than eight
	 * characters throws before DataUtil.SendCommand is reached, so nothing is sent. The payload
	 * order is data ID, weight unit and weight, height, four birthday bytes, gender, pool unit and
	 * volume, then six BCD clock bytes.
	 */
	public static void setUseInfo(String weight,String height,String weightUnit,String birthday,String gender,String poolVolume,String poolVolumeUint){
		byte[] subHeader = new byte[]{90};
		byte[] logLen = new byte[]{21};
		byte[] dataID = new byte[]{2};
		
		// Weight and height are scaled by ten and truncated, so "65.57" becomes 655 before
		// Util.Get2Bytes splits it.
		byte[] fWeight = Util.Get2Bytes((int)(Double.parseDouble(weight)*10));
		byte[] fWeightData = new byte[]{(byte)Integer.parseInt(weightUnit),fWeight[0],fWeight[1]};
		byte[] fHeight = Util.Get2Bytes((int)(Double.parseDouble(height)*10));
		byte[] fHeightData = new byte[]{fHeight[0],fHeight[1]};
		// The birthday string is cut into four two-digit decimal fields, so "05" yields 5. Each
		// value is cast to byte, which keeps only its low eight bits.
		String v1=birthday.substring(0, 2);
		String v2=birthday.substring(2, 4);
		String v3=birthday.substring(4, 6);
		String v4=birthday.substring(6, 8);
		byte[] birthDayData = new byte[]{(byte)Integer.parseInt(v1),(byte) Integer.parseInt(v2),(byte) Integer.parseInt(v3),(byte) Integer.parseInt(v4)};
		byte[] genderData = new byte[]{(byte)Integer.parseInt(gender)};
		// Unlike weight and height, the pool volume is truncated without scaling, so "25.9"
		// becomes 25.
		byte[] fpoolVolume = Util.Get2Bytes((int)Double.parseDouble(poolVolume));
		byte[] fpoolVolumeData = new byte[]{(byte)Integer.parseInt(poolVolumeUint),fpoolVolume[0],fpoolVolume[1]};
		// Util.SysDataTo6Byte must return at least twelve digits. Each two-digit pair becomes one
		// byte through Util.IntToBCD.
		String sysData = Util.SysDataTo6Byte();
		v1=sysData.substring(0, 2);
		v2=sysData.substring(2, 4);
		v3=sysData.substring(4, 6);
		v4=sysData.substring(6, 8);
		String v5=sysData.substring(8, 10);
		String v6=sysData.substring(10, 12);
		byte[] sysDataData = new byte[]{(byte)Util.IntToBCD(Integer.parseInt(v1)),(byte) Util.IntToBCD(Integer.parseInt(v2)),(byte) Util.IntToBCD(Integer.parseInt(v3)),(byte) Util.IntToBCD(Integer.parseInt(v4)),(byte) Util.IntToBCD(Integer.parseInt(v5)),(byte) Util.IntToBCD(Integer.parseInt(v6))};
		
		byte[] data = Util.bitArrayCat(dataID, Util.bitArrayCat(fWeightData, Util.bitArrayCat(fHeightData, Util.bitArrayCat(birthDayData, Util.bitArrayCat(genderData, Util.bitArrayCat(fpoolVolumeData, sysDataData))))));
		byte[] checksum = Util.CheckSum(data);
		DataUtil.SendCommand(Util.bitArrayCat(header,
				Util.bitArrayCat(subHeader, 
				Util.bitArrayCat(logLen, 
				Util.bitArrayCat(data, checksum)))));
		
	}
	/**
	 * The payload is a zero data-ID byte followed by eight clock bytes: the first three digit
	 * pairs of Util.SysDataTo6Byte, the value of Util.SysDateToWeek, a literal zero, then the last
	 * three pairs. Every pair and the week value pass through Util.IntToBCD, so the payload is
	 * nine bytes long.
	 */
	public static void setRTC(){
		byte[] subHeader = new byte[]{90};
		byte[] logLen = new byte[]{10};
		byte[] dataID = new byte[1];
		
		
		String sysData = Util.SysDataTo6Byte();
		String v1=sysData.substring(0, 2);
		String v2=sysData.substring(2, 4);
		String v3=sysData.substring(4, 6);
		String v4=sysData.substring(6, 8);
		String v5=sysData.substring(8, 10);
		String v6=sysData.substring(10, 12);
		byte[] sysDataData = new byte[]{(byte)Util.IntToBCD(Integer.parseInt(v1)),
				(byte) Util.IntToBCD(Integer.parseInt(v2)),
				(byte) Util.IntToBCD(Integer.parseInt(v3)),
				(byte) Util.IntToBCD(Integer.parseInt(Util.SysDateToWeek())),
				0,
				(byte) Util.IntToBCD(Integer.parseInt(v4)),
				(byte) Util.IntToBCD(Integer.parseInt(v5)),
				(byte) Util.IntToBCD(Integer.parseInt(v6))};
		
		byte[] data = Util.bitArrayCat(dataID, sysDataData);
		byte[] checksum = Util.CheckSum(data);
		DataUtil.SendCommand(Util.bitArrayCat(WaveUtil.header,
				Util.bitArrayCat(subHeader, 
				Util.bitArrayCat(logLen, 
				Util.bitArrayCat(data, checksum)))));
		
	}
	/**
	 * Sends a one-zero-byte payload behind this class's header; getEmail builds the identical
	 * bytes.
	 */
	public static void delUserInfo(){
		byte[] subHeader = new byte[]{90};
		byte[] logLen = new byte[]{3};
	
		byte[] data= new byte[]{};
		data=Util.bitArrayCat(data, new byte[1]);
		byte[] checksum = Util.CheckSum(data);
		DataUtil.SendCommand(Util.bitArrayCat(header,
		Util.bitArrayCat(subHeader,
		Util.bitArrayCat(logLen,
		Util.bitArrayCat(data, checksum)))));
	}
	/**
	 * Same zero-byte payload frame as delUserInfo, but behind WaveUtil.header. delRecords,
	 * sendFWCommand, getName, getDevice, getUserInfo and getExerciseRecords send exactly these
	 * bytes too.
	 */
	public static void getTimerRecords(){
		byte[] subHeader = new byte[]{90};
		byte[] logLen = new byte[]{3};
	
		byte[] data= new byte[]{};
		data=Util.bitArrayCat(data, new byte[1]);
		byte[] checksum = Util.CheckSum(data);
		DataUtil.SendCommand(Util.bitArrayCat(WaveUtil.header,
		Util.bitArrayCat(subHeader,
		Util.bitArrayCat(logLen,
		Util.bitArrayCat(data, checksum)))));
	}
	public static void delRecords(){
		byte[] subHeader = new byte[]{90};
		byte[] logLen = new byte[]{3};
	
		byte[] data= new byte[]{};
		data=Util.bitArrayCat(data, new byte[1]);
		byte[] checksum = Util.CheckSum(data);
		DataUtil.SendCommand(Util.bitArrayCat(WaveUtil.header,
		Util.bitArrayCat(subHeader,
		Util.bitArrayCat(logLen,
		Util.bitArrayCat(data, checksum)))));
	}
	/**
	 * Sends WaveUtil.header with nothing after it.
	 */
	public static void getVersion(){
		byte[] data=new byte[]{};
		DataUtil.SendCommand(Util.bitArrayCat(WaveUtil.header, data));
	}
	
	/**
	 * The payload is 0x41, the last flag, the chunk length, the two-byte big-endian Index from
	 * putShort, then the chunk padded to 128 bytes through Util.GetByteArrayByLength, so a full
	 * chunk gives 133 payload bytes. FWUtil.getByteMap and getByteList split images into chunks of
	 * at most 128 bytes, which matches this layout.
	 */
	public static void SendFWData(byte[] data,short Index ){
		byte[] subHeader = new byte[]{90};
		byte[] logLen = new byte[]{(byte)0x86};
		byte[] dataID = new byte[]{0x41};
		int length = data.length;
		// 0 when the chunk fills a whole 128-byte packet, otherwise 1
		byte[] lastFlag = new byte[]{(byte)(length==128?0:1)};
		// The cast keeps the low eight bits, so a full 128-byte chunk is sent as 0x80 and a
		// 44-byte tail as 0x2C.
		byte[] lengthData = new byte[]{(byte)length};
		// Chunks longer than 128 bytes are passed through unpadded.
		byte[] packet = length<128 ? Util.GetByteArrayByLength(data, 128) : data;
	
		data=Util.bitArrayCat(dataID, Util.bitArrayCat(lastFlag, Util.bitArrayCat(lengthData, Util.bitArrayCat(putShort(Index), packet))));
		byte[] checksum = Util.CheckSum(data);
		DataUtil.SendCommand(Util.bitArrayCat(header,
		Util.bitArrayCat(subHeader,
		Util.bitArrayCat(logLen,
		Util.bitArrayCat(data, checksum)))));
	}
	
	/**
	 * Splits the value big-endian, high byte first: 300 (0x012C) gives {0x01, 0x2C}, and -1 gives
	 * {0xFF, 0xFF}.
	 */
	public static byte[] putShort(short value) {
		byte[] ret=new byte[2];
		ret[0] =(byte)(value>>8);
		ret[1] =(byte)(value);
	    return ret;
	}
	public static void sendFWCommand(){
		byte[] subHeader = new byte[]{90};
		byte[] logLen = new byte[]{3};
	
		byte[] data= new byte[]{};
		data=Util.bitArrayCat(data, new byte[1]);
		byte[] checksum = Util.CheckSum(data);
		DataUtil.SendCommand(Util.bitArrayCat(WaveUtil.header,
				Util.bitArrayCat(subHeader,
						Util.bitArrayCat(logLen,
								Util.bitArrayCat(data, checksum)))));
	}
	/**
	 * Sends WaveUtil.header, one zero byte and FWUtil.checksum, with no sub header or length byte.
	 * That field is assigned only by FWUtil.getByteMap or getByteList, so one of them must run
	 * first for it to hold the image's checksum.
	 */
	public static void sendFWStop(){
		byte[] data= new byte[]{};
		data=Util.bitArrayCat(data, new byte[1]);
		DataUtil.SendCommand(Util.bitArrayCat(WaveUtil.header,
				Util.bitArrayCat(new byte[]{},
						Util.bitArrayCat(new byte[]{},
								Util.bitArrayCat(data, FWUtil.checksum)))));
	}
	public static void getName(){
		byte[] subHeader = new byte[]{90};
		byte[] logLen = new byte[]{3};
	
		byte[] data= new byte[]{};
		data=Util.bitArrayCat(data, new byte[1]);
		byte[] checksum = Util.CheckSum(data);
		DataUtil.SendCommand(Util.bitArrayCat(WaveUtil.header,
		Util.bitArrayCat(subHeader,
		Util.bitArrayCat(logLen,
		Util.bitArrayCat(data, checksum)))));
	}
	public static void getEmail(){
		byte[] subHeader = new byte[]{90};
		byte[] logLen = new byte[]{3};
	
		byte[] data= new byte[]{};
		data=Util.bitArrayCat(data, new byte[1]);
		byte[] checksum = Util.CheckSum(data);
		DataUtil.SendCommand(Util.bitArrayCat(header,
		Util.bitArrayCat(subHeader,
		Util.bitArrayCat(logLen,
		Util.bitArrayCat(data, checksum)))));
	}
	public static void getDevice(){
		byte[] subHeader = new byte[]{90};
		byte[] logLen = new byte[]{3};
	
		byte[] data= new byte[]{};
		data=Util.bitArrayCat(data, new byte[1]);
		byte[] checksum = Util.CheckSum(data);
		DataUtil.SendCommand(Util.bitArrayCat(WaveUtil.header,
		Util.bitArrayCat(subHeader,
		Util.bitArrayCat(logLen,
		Util.bitArrayCat(data, checksum)))));
	}
	/**
	 * Builds the same bytes as setHeader.
	 */
	public static void getUDID(){
		byte[] data=new byte[]{};
		DataUtil.SendCommand(Util.bitArrayCat(header, data));
	}
	public static void getUserInfo(){
		byte[] subHeader = new byte[]{90};
		byte[] logLen = new byte[]{3};
	
		byte[] data= new byte[]{};
		data=Util.bitArrayCat(data, new byte[1]);
		byte[] checksum = Util.CheckSum(data);
		DataUtil.SendCommand(Util.bitArrayCat(WaveUtil.header,
		Util.bitArrayCat(subHeader,
		Util.bitArrayCat(logLen,
		Util.bitArrayCat(data, checksum)))));	
	}
	/**
	 * dataType is parsed and truncated to one byte, and goal is handed to Util.Get3Bytes. This
	 * gives a five-byte payload of ID 3, the type byte and three goal bytes. Non-numeric strings
	 * throw NumberFormatException before anything is sent.
	 */
	public static void sendGoal(String dataType,String goal)
	{
		byte[] subHeader = new byte[]{90};
		byte[] logLen = new byte[]{6};
	
		byte[] dataID = new byte[]{3};
		byte[] dataTypeByte = new byte[]{(byte)Integer.parseInt(dataType)};
		byte[] goalByte = Util.Get3Bytes(Integer.parseInt(goal));
		byte[] goalData = new byte[]{goalByte[0],goalByte[1],goalByte[2]};
		
		byte[] data=Util.bitArrayCat(dataID, Util.bitArrayCat(dataTypeByte, goalData));
		byte[] checksum = Util.CheckSum(data);
		DataUtil.SendCommand(Util.bitArrayCat(header,
		Util.bitArrayCat(subHeader,
		Util.bitArrayCat(logLen,
		Util.bitArrayCat(data, checksum)))));
	}
	public static void getExerciseRecords(){
		byte[] subHeader = new byte[]{90};
		byte[] logLen = new byte[]{3};
	
		byte[] data= new byte[]{};
		data=Util.bitArrayCat(data, new byte[1]);
		byte[] checksum = Util.CheckSum(data);
		DataUtil.SendCommand(Util.bitArrayCat(WaveUtil.header,
		Util.bitArrayCat(subHeader,
		Util.bitArrayCat(logLen,
		Util.bitArrayCat(data, checksum)))));	
	}
	/**
	 * Builds the same payload layout as setUseInfo from a UserInfo, but behind WaveUtil.header
	 * instead of this class's header. Weight and height are multiplied by ten, while the pool size
	 * is sent unscaled.
	 */
	public static void sendRegistInfo(UserInfo user){
		byte[] subHeader = new byte[]{90};
		byte[] logLen = new byte[]{21};
		byte[] dataID = new byte[]{2};
		
		byte[] fWeight = Util.Get2Bytes(user.getWeight()*10);
		byte[] fWeightData = new byte[]{(byte)user.getWeightUnit(),fWeight[0],fWeight[1]};
		byte[] fHeight = Util.Get2Bytes(user.getHeigh()*10);
		byte[] fHeightData = new byte[]{fHeight[0],fHeight[1]};
		// The yyyyMMdd pattern produces the eight-digit string that the following substrings
		// expect, so century, two-digit year, month and day become separate bytes.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		String birthday = sf.format(user.getBrithday());
		String v1=birthday.substring(0, 2);
		String v2=birthday.substring(2, 4);
		String v3=birthday.substring(4, 6);
		String v4=birthday.substring(6, 8);
		byte[] birthDayData = new byte[]{(byte)Integer.parseInt(v1),(byte) Integer.parseInt(v2),(byte) Integer.parseInt(v3),(byte) Integer.parseInt(v4)};
		byte[] genderData = new byte[]{(byte)user.getGender()};
		byte[] fpoolVolume = Util.Get2Bytes(user.getPoolSize());
		byte[] fpoolVolumeData = new byte[]{(byte)user.getPoolSizeUnit(),fpoolVolume[0],fpoolVolume[1]};
		
		String sysData = Util.SysDataTo6Byte();
		v1=sysData.substring(0, 2);
		v2=sysData.substring(2, 4);
		v3=sysData.substring(4, 6);
		v4=sysData.substring(6, 8);
		String v5=sysData.substring(8, 10);
		String v6=sysData.substring(10, 12);
		byte[] sysDataData = new byte[]{(byte)Util.IntToBCD(Integer.parseInt(v1)),
				(byte) Util.IntToBCD(Integer.parseInt(v2)),
				(byte) Util.IntToBCD(Integer.parseInt(v3)),
				(byte) Util.IntToBCD(Integer.parseInt(v4)),
				(byte) Util.IntToBCD(Integer.parseInt(v5)),
				(byte) Util.IntToBCD(Integer.parseInt(v6))};
		
		byte[] data = Util.bitArrayCat(dataID, Util.bitArrayCat(fWeightData, Util.bitArrayCat(fHeightData, Util.bitArrayCat(birthDayData, Util.bitArrayCat(genderData, Util.bitArrayCat(fpoolVolumeData, sysDataData))))));
		byte[] checksum = Util.CheckSum(data);
		DataUtil.SendCommand(Util.bitArrayCat(WaveUtil.header,
				Util.bitArrayCat(subHeader, 
				Util.bitArrayCat(logLen, 
				Util.bitArrayCat(data, checksum)))));
		
	}

}
