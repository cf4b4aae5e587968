package com.dalrilor.bpen.store;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dalrilor.bpen.callback.StoreDataCallback;
import com.dalrilor.bpen.common.AppLog;
import com.dalrilor.bpen.common.ByteUtils;
import com.dalrilor.bpen.common.CommonUtils;
import com.dalrilor.bpen.handler.ConfigRecordHandler;
import com.dalrilor.bpen.handler.PageRecordHandler;
import com.dalrilor.bpen.handler.StrokeRecordHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @file StoreFileManager.java
 * @brief 本地文件操作类
 */
public class StoreFileManager {

	/**
	 * Single shared instance, created on the first getInstance call. It holds at most one open
	 * output stream at a time.
	 */
	static StoreFileManager instance;
	
	boolean recording = false;
	
	String currentPath = "";
	
	FileOutputStream outputStream = null;
	
	public static StoreFileManager getInstance(){
		if (instance == null){
			instance = new StoreFileManager();
		}
		return instance;
	}
	
	/**
	 * decode a data file which recorded by pen
	 * @param context
	 * @param filepath file path which need to be decode
	 * @param callback a callback class instance to parse data 
	 * @return 1 on success, a negative value on error
	 */
	@SuppressLint("NewApi")
	public int decodeFile(Context context, String filepath,StoreDataCallback callback){
		if (CommonUtils.isValidContext(context) == false){
			return -1;
		}
				
		// check file is exits or not
		File file = new File(filepath);
		if(file.exists() == false){
			return -2;
		}

		try (FileInputStream inputStream = new FileInputStream(file.getAbsolutePath())) {
			 
			// buffers for length, payload and mac
			byte[] mLengthBytes = new byte[2];
			byte[] mPayloadBytes = new byte[255];
			byte[] mMacBytes = new byte[6];
	        
			StrokeRecordHandler recordHandler = new StrokeRecordHandler(callback);
			ConfigRecordHandler config = new ConfigRecordHandler(callback);
			PageRecordHandler page = new PageRecordHandler(callback);
			
			// Record layout, matching writeRecord: byte 0 is the length of the mac plus the
			// payload, byte 1 is the record type, then 6 mac bytes, then length-6 payload bytes.
			while(inputStream.read(mLengthBytes, 0, 2) != -1){

				// Lengths outside 6..80 end decoding with -5. At most 74 payload bytes are read,
				// so the 255-byte buffer is never filled past that point.
				if (mLengthBytes[0] > 80 || mLengthBytes[0] < 6){
					return -5;
				}

				// read address
				if (inputStream.read(mMacBytes, 0, mMacBytes.length) == -1){
					return -5;
				}
				// read payload
				if (inputStream.read(mPayloadBytes, 0, mLengthBytes[0]-6) == -1){
					return -5;
				}
				AppLog.printBytes(mMacBytes, "storedecode length = " +mLengthBytes[0]+"  mac = ");
				// Only the first length-6 bytes of the payload buffer belong to this record.
				final byte[] packet = ByteUtils.decodePacket(mMacBytes,
						mPayloadBytes, mLengthBytes[0] - 6);
				AppLog.printBytes(packet, "storedecode ");
				// config packet
				if (packet[0] == (byte) 0x00) {
					if (packet[1] == (byte) 0x01) {
						config.handleConfig(mMacBytes, packet);
					} else if (packet[1] == (byte) 0x20) {
						config.handleExtendedConfig(mMacBytes, packet);
					}
				} else if (packet[0] == (byte) 0x01) {
					recordHandler.handleStroke(mMacBytes, packet);
				}
				// page packet
				else if (packet[0] == (byte) 0x02) {
					AppLog.printPacket(packet);
					page.handlePage(mMacBytes, packet);
				} else if (packet[0] == (byte) 0x06) {
					AppLog.printPacket(packet);
					recordHandler.handleTypedStroke(mMacBytes, packet,0);
				}
				else if (packet[0] == (byte) 0x07) {
					AppLog.printPacket(packet);
					recordHandler.handleTypedStroke(mMacBytes, packet,1);
				}
				else if (packet[0] == (byte) 0x08) {
					AppLog.printPacket(packet);
					page.handleTypedPage(mMacBytes, packet, 0);
				}
				else if (packet[0] == (byte) 0x09) {
					AppLog.printPacket(packet);
					page.handleTypedPage(mMacBytes, packet, 1);
				}		
			}
		}catch(FileNotFoundException e) {
			e.printStackTrace();
		}  catch (IOException e) {
			e.printStackTrace();
			return -5;
		}
		return 1;
	}
	
	/**
	 * 打开一个文件
	 * @param dirPath
	 * @param fileName
	 * @return 1 on success, a negative value on error
	 */
	public int openFile(Context context, String dirPath, String fileName){

		if (CommonUtils.isValidContext(context) == false){
			return -1;
		}

		File dir = new File(dirPath);

		// For a new directory, both the directory and the file are created. For an existing
		// directory, the file is created only if it is missing.
		if (dir.exists() == false){
			dir.mkdirs();
			File file = new File(dir.getAbsolutePath()+"/"+fileName);
			boolean createStatus = false;
			try {
				createStatus = file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return -3;
			}
			if (!createStatus){
				return -3;
			}
		}
		else{
			File file = new File(dir.getAbsolutePath()+"/"+fileName);
			try {
				if (!file.exists()){
					if (!file.createNewFile()){
						return -3;
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
				return -3;
			}
		}

		recording = true;

		try {
			File file = new File(dir.getAbsolutePath()+"/"+fileName);

			// Opened in append mode, so reopening an existing file adds records after the ones
			// already stored.
			outputStream = new FileOutputStream(file.getAbsolutePath(),true);
			currentPath = file.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -4;
		}

		return 1;
	}
	
	/**
	 * Returns the path of the file just closed and clears currentPath. With no stream open, or if
	 * closing fails, it returns currentPath as it stands.
	 */
	public String closeFile(){

		if (outputStream != null){
			try {
				String path = currentPath;
				outputStream.close();
				recording = false;
				currentPath = "";
				return path;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return currentPath;
	}
	
	/**
	 * 写入位置data
	 * @param data bytes data which need to be store
	 * @param mac  mac address of pen
	 * @param type record type
	 */
	public void writeRecord(byte[] data, String mac,int type){

		// Writes are ignored until openFile has been called.
		if (!recording)
			return ;

		if (outputStream != null){
			// "AA:BB:CC:DD:EE:FF" loses its colons and becomes the 6 mac bytes written at offset
			// 2.
			byte[] macBytes = ByteUtils.hexToBytes(mac.replaceAll(":", ""));
			byte[] newData = new byte[data.length+8];
			// The length byte counts the mac plus the data. For example, 10 data bytes give a
			// length byte of 16 and an 18-byte record.
			newData[0] = (byte) (data.length+6);
			newData[1] = (byte) type;
			System.arraycopy(macBytes, 0, newData, 2, macBytes.length);
			System.arraycopy(data, 0, newData, 2+6, data.length);
			try {
				outputStream.write(newData);
				outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
