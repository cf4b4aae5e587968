/*
 * Decodes one pen record, starting at startPos in a byte array, into a point object and keeps
 * running state across calls in static fields. A record whose code lies in the pressure range
 * becomes a coordinate sample. Any other code is a function record that updates the paper type,
 * the low or high 32 bits of the page number, or a timestamp. parsePoint, parseExtended and
 * parseModel share one set of state fields, while parseCompact uses the Alt set, so two streams
 * can be tracked without mixing. Records must be fed in stream order, because new-stroke detection
 * compares each sample with the one before it.
 */
package com.dalrilor.bpen.parser;

import com.dalrilor.bpen.common.ByteUtils;
import com.dalrilor.bpen.common.Constants;
import com.dalrilor.bpen.model.BasePointData;
import com.dalrilor.bpen.model.PointInfo;

/**
 * @file PointDataParser.java
 * @brief raw data parser class to get pen point oID || config command
 *        
 *
 */
public class PointDataParser {

	/**
	 * Paper type last set by a paper-type record; it is copied onto every returned point, function
	 * records included.
	 */
	static int paperType = 0;
	/**
	 * Page number assembled from two records: the paper-type record gives the low 32 bits and the
	 * high-32-bits record gives the upper half.
	 */
	static long pageNum = 0;
	/**
	 * Low two bits of byte 1 of the previous sample, or -1 after a page record; a sample's flag is
	 * 0..3, so -1 never matches and the next sample counts as new.
	 */
	static int lastFlag = -1;
	/**
	 * True once the page number has changed, until the next sample consumes it; while true, the
	 * next sample is always marked new.
	 */
	static boolean flagChanged = false;
	/**
	 * Running time in seconds for parseExtended samples. It is set by a timestamp record and
	 * advances 0.008 per sample.
	 */
	static double timeStamp = 0;
	
	/**
	 * Counterparts of the fields above, read and written only by parseCompact.
	 */
	static int paperTypeAlt = 0;
	static long pageNumAlt = 0;
	static int lastFlagAlt = -1;
	static boolean flagChangedAlt = false;
	static double timeStampAlt = 0;
	
	/**
	 * raw data parser<br/>
	 * get code（0 -</>(510)），X，Y，F and id
	 * @param packet raw data from pen hardware  
	 * @param startPos param to indicate the position　of bytes to be parsed 
	 * @return BasePointData
	 */
	public static BasePointData parsePoint(byte[] packet, int startPos){
		BasePointData analyPoint = new BasePointData();
		// Byte 0 read unsigned gives a code of 0..255; codes below MIN_PRESSURE_VALUE are function
		// codes.
		int code = ByteUtils.toUnsigned(packet[startPos+0]);

		// function codes lie below the pressure range
		if (code < Constants.MIN_PRESSURE_VALUE) {
			// paper type
			if (code >= Constants.FUNC_PAPER_TYPE_MIN
					&& code <= Constants.FUNC_PAPER_TYPE_MAX) {
				paperType = code;
				
				// Bytes 1..4 form the low 32 bits, least significant first; for bytes 01 00 00 00
				// this gives 1. Masking with 0xFF stops sign extension of negative bytes.
				long newPageNum = ((long) (packet[startPos + 4] & 0xFF) << 24
						| (long) (packet[startPos + 3] & 0xFF) << 16
						| (long) (packet[startPos + 2] & 0xFF) << 8
						| (long) (packet[startPos + 1] & 0xFF) << 0);
				
				flagChanged = true;
				
				// Only the low half is compared. When it differs, the whole of pageNum is
				// replaced, which clears the high 32 bits until a high-32-bits record supplies
				// them again.
				if ((pageNum & 0xffffffffL) == newPageNum)
					flagChanged = false;
				else{
					flagChanged = true;
					pageNum = newPageNum;
				}
				lastFlag = -1;

			}
			// page number, high 32 bits
			else if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == code) {
				
				// Same byte order as the low word, moved into bits 32..63.
				long newPageNum = ((long) (packet[startPos + 4] & 0xFF) << 24
						| (long) (packet[startPos + 3] & 0xFF) << 16
						| (long) (packet[startPos + 2] & 0xFF) << 8
						| (long) (packet[startPos + 1] & 0xFF) << 0) << 32;
				
				// If the low word has just changed, the high word is always installed and
				// flagChanged stays true, so the next sample is still marked new. Otherwise the
				// new high word is compared with the current one first.
				if (flagChanged == true){
					pageNum &= 0xffffffffL;
					pageNum |= newPageNum;
					flagChanged = true;
				}else{
					if (newPageNum == (pageNum&(long)0xffffffff00000000L))
						flagChanged = false;
					else {
						pageNum &= 0xffffffffL;
						pageNum |= newPageNum;
						flagChanged = true;
					}
				}

				lastFlag = -1;
			}
			// time stamp
			else if (Constants.FUNC_TIME_STAMEP == code) {
				// The timestamp is only set on the returned point; unlike parseExtended, this
				// method keeps no running time.
				double newStamepSeconds = ByteUtils.bytesToInt(
						packet[startPos+4], packet[startPos+3],
						packet[startPos+2], packet[startPos+1])
						- 28800; // reduce 8 hours
				
				analyPoint.setTimestamp(newStamepSeconds);
				flagChanged = false;
			}
		} 
		else {
			if(startPos + 3> 512)
				ByteUtils.dumpBytes(packet," errordata ");
			// X is 15 bits: bit 0 of byte 3 becomes bit 14, byte 2 fills bits 6..13, and the top
			// six bits of byte 1 fill bits 0..5. For bytes 04 01 01 this gives 16384+64+1 = 16449,
			// scaled to about 348.18.
			int newX = (( (0x01 & ByteUtils.toUnsigned(packet[startPos + 3])) << 14)
					| ( ByteUtils.toUnsigned(packet[startPos + 2]) << 6)
					| (ByteUtils.toUnsigned(packet[startPos + 1]) >> 2));
			analyPoint.setX((float)newX*0.021167f);
			// Y is 15 bits: the upper seven bits of byte 3 form the low part and byte 4 fills bits
			// 7..14.
			int newY = ( ((0xFE & ByteUtils.toUnsigned(packet[startPos + 3])) >> 1)
					| (ByteUtils.toUnsigned(packet[startPos + 4]) << 7));
			analyPoint.setY((float)newY*0.021167f);
			analyPoint.setPressure(code);
			// A sample starts a new stroke when its two flag bits differ from the previous
			// sample's, or when the page has just changed. For example, previous flag 2, current
			// flag 2 and no page change gives false.
			boolean isNewPoint = (((packet[startPos + 1] & 0x03) == lastFlag && !flagChanged) ? false		: true);
			analyPoint.setNewPoint(isNewPoint);
			lastFlag = (ByteUtils.toUnsigned(packet[startPos+1]) & 0x03);
			// Clearing the flag here means only the first sample after a page change is forced to
			// be new.
			flagChanged = false;
		}

		analyPoint.setPaperType(paperType);
		analyPoint.setPageNum(pageNum);
		return analyPoint;
	}
	
	/**
	 * init params 
	 */
	public static void reset(){
		// Both state sets are cleared, but timeStamp and timeStampAlt keep their values.
		paperType = 0;
		pageNum = 0;
		lastFlag = -1;
		flagChanged = false;
		
		paperTypeAlt = 0;
		pageNumAlt = 0;
		lastFlagAlt = -1;
		flagChangedAlt = false;
	}
	
	
	/**
	 * parse a six-byte record whose code has 9 bits
	 * @param packet
	 * @param startPos
	 * @return
	 */
	public static BasePointData parseExtended(byte[] packet, int startPos){
		BasePointData analyPoint = new BasePointData();
		// The code has 9 bits: bit 0 of byte 5 is bit 8 and byte 0 gives the low eight bits. With
		// byte 5 = 0x01 and byte 0 = 0x10, the code is 272.
		int code = (ByteUtils.toUnsigned((byte) (packet[startPos+5] & 0x01)) << 8) | ByteUtils.toUnsigned(packet[startPos+0]);
		// Codes from MIN_PRESSURE_VALUE to MAN_PRESSURE_VALUE inclusive are samples; anything else
		// is treated as a function record.
		if (code >= Constants.MIN_PRESSURE_VALUE && code <= Constants.MAN_PRESSURE_VALUE) {
			// X is 17 bits here: the low three bits of byte 3 become bits 14..16, above byte 2 and
			// the top six bits of byte 1.
			int newX = (( (0x07 & ByteUtils.toUnsigned(packet[startPos+3])) << 14)
					| ( ByteUtils.toUnsigned(packet[startPos+2]) << 6)
					| (ByteUtils.toUnsigned(packet[startPos+1]) >> 2));
			analyPoint.setX((float)newX*0.021167f);
			// Y is 17 bits: the top five bits of byte 3 form bits 0..4, byte 4 fills bits 5..12,
			// and the high nibble of byte 5 fills bits 13..16.
			int newY = (((0xF8 & ByteUtils.toUnsigned(packet[startPos+3])) >> 3)
					| (ByteUtils.toUnsigned(packet[startPos+4])<<5)
					| ((ByteUtils.toUnsigned(packet[startPos+5])>>4) << 13) );
			analyPoint.setY((float)newY * 0.021167f);
			analyPoint.setPressure(code);
			boolean isNewPoint = (((packet[startPos + 1] & 0x03) == lastFlag && !flagChanged) ? false : true);
			analyPoint.setNewPoint(isNewPoint);
			
			// Bit 1 of byte 5 is reported separately; bit 0 of byte 5 already belongs to the code.
			analyPoint.setFlagBit((ByteUtils.toUnsigned(packet[startPos+5]) & 0x02) == 2);
			lastFlag = (ByteUtils.toUnsigned(packet[startPos+1]) & 0x03);
			flagChanged = false;
			// The sample takes the current running time, and the time then moves on one step for
			// the next sample.
			analyPoint.setTimestamp(timeStamp);
			timeStamp += 0.008f;
			
		}else {
			if ( (code >= Constants.FUNC_PAPER_TYPE_MIN 
					&& code <= Constants.FUNC_PAPER_TYPE_MAX) || code == Constants.FUNC_ID_PAPERTYPE){
				// FUNC_ID_PAPERTYPE is stored as paper type 27; other paper-type codes are stored
				// as they are.
				if (code == Constants.FUNC_ID_PAPERTYPE)
					paperType = 27;
				else
					paperType = code;
				
				long newPageNum = ((long) (packet[startPos + 4] & 0xFF) << 24
						| (long) (packet[startPos + 3] & 0xFF) << 16
						| (long) (packet[startPos + 2] & 0xFF) << 8
						| (long) (packet[startPos + 1] & 0xFF) << 0);
				
				flagChanged = true;
				
				if ((pageNum & 0xffffffffL) == newPageNum)
					flagChanged = false;
				else{
					flagChanged = true;
					pageNum = newPageNum;
				}
				lastFlag = -1;
				
				
			}else if ( Constants.FUNC_PAGE_NUM_HIGH_32BITS == code) {
				
				long newPageNum = ((long) (packet[startPos + 4] & 0xFF) << 24
						| (long) (packet[startPos + 3] & 0xFF) << 16
						| (long) (packet[startPos + 2] & 0xFF) << 8
						| (long) (packet[startPos + 1] & 0xFF) << 0) << 32;
				
				if (flagChanged == true){
					pageNum &= 0xffffffffL;
					pageNum |= newPageNum;
					flagChanged = true;
				}else{
					if (newPageNum == (pageNum&(long)0xffffffff00000000L))
						flagChanged = false;
					else {
						pageNum &= 0xffffffffL;
						pageNum |= newPageNum;
						flagChanged = true;
					}
				}
				
				lastFlag = -1;
			}else if (Constants.FUNC_TIME_STAMEP == code){
				// The timestamp record resets the running time that later samples count on from.
				timeStamp = ByteUtils.bytesToInt(packet[startPos + 4],
						packet[startPos + 3], packet[startPos + 2],
						packet[startPos + 1])	- 28800;
				// Byte 5 is shifted right by one because its bit 0 is the code's bit 8. The rest
				// gives hundredths of a second: byte 5 = 0x32 gives 25, adding 0.25.
				int high = (ByteUtils.toUnsigned(packet[startPos + 5]) >> 1);
				timeStamp += (double) (high / 100.0);
				analyPoint.setTimestamp(timeStamp);
				flagChanged = false;
			}
		}
		
		analyPoint.setPaperType(paperType);
		analyPoint.setPageNum(pageNum);
		return analyPoint;
	}
	
	/**
	 * same record layout as parseExtended, kept in a separate state
	 * @param packet
	 * @param startPos
	 * @return
	 */
	public static BasePointData parseCompact(byte[] packet, int startPos){
		BasePointData analyPoint = new BasePointData();
		int code = (ByteUtils.toUnsigned((byte) (packet[startPos+5] & 0x01)) << 8) | ByteUtils.toUnsigned(packet[startPos+0]);
		if (code >= Constants.MIN_PRESSURE_VALUE && code <= Constants.MAN_PRESSURE_VALUE) {
			int newX = (( (0x07 & ByteUtils.toUnsigned(packet[startPos+3])) << 14)
					| ( ByteUtils.toUnsigned(packet[startPos+2]) << 6)
					| (ByteUtils.toUnsigned(packet[startPos+1]) >> 2));
			analyPoint.setX((float)newX*0.021167f);
			int newY = (((0xF8 & ByteUtils.toUnsigned(packet[startPos+3])) >> 3)
					|(ByteUtils.toUnsigned(packet[startPos+4])<<5)
					| ((ByteUtils.toUnsigned(packet[startPos+5])>>4) << 13) );
			analyPoint.setFlagBit((ByteUtils.toUnsigned(packet[startPos+5]) & 0x02) == 2);
			analyPoint.setY((float)newY * 0.021167f);
			analyPoint.setPressure(code);
			// Uses lastFlagAlt and flagChangedAlt, so strokes decoded here are unaffected by calls
			// to the other parse methods.
			boolean isNewPoint = (((packet[startPos + 1] & 0x03) == lastFlagAlt && !flagChangedAlt) ? false : true);
			analyPoint.setNewPoint(isNewPoint);
			
			lastFlagAlt = (ByteUtils.toUnsigned(packet[startPos+1]) & 0x03);
			flagChangedAlt = false;
			analyPoint.setTimestamp(timeStampAlt);
			// timeStampAlt advances per sample in the same way as timeStamp does in parseExtended.
			timeStampAlt += 0.008f;
			
		}else {
			if ( (code >= Constants.FUNC_PAPER_TYPE_MIN 
					&& code <= Constants.FUNC_PAPER_TYPE_MAX) || code == Constants.FUNC_ID_PAPERTYPE){
				if (code == Constants.FUNC_ID_PAPERTYPE)
					paperTypeAlt = 27;
				else
					paperTypeAlt = code;
				
				long newPageNum = ((long) (packet[startPos + 4] & 0xFF) << 24
						| (long) (packet[startPos + 3] & 0xFF) << 16
						| (long) (packet[startPos + 2] & 0xFF) << 8
						| (long) (packet[startPos + 1] & 0xFF) << 0);
				
				flagChangedAlt = true;
				
				if ((pageNumAlt & 0xffffffffL) == newPageNum)
					flagChangedAlt = false;
				else{
					flagChangedAlt = true;
					pageNumAlt = newPageNum;
				}
				lastFlagAlt = -1;
				
				
			}else if ( Constants.FUNC_PAGE_NUM_HIGH_32BITS == code) {
				
				long newPageNum = ((long) (packet[startPos + 4] & 0xFF) << 24
						| (long) (packet[startPos + 3] & 0xFF) << 16
						| (long) (packet[startPos + 2] & 0xFF) << 8
						| (long) (packet[startPos + 1] & 0xFF) << 0) << 32;
				
				if (flagChangedAlt == true){
					pageNumAlt &= 0xffffffffL;
					pageNumAlt |= newPageNum;
					flagChangedAlt = true;
				}else{
					if (newPageNum == (pageNumAlt&(long)0xffffffff00000000L))
						flagChangedAlt = false;
					else {
						pageNumAlt &= 0xffffffffL;
						pageNumAlt |= newPageNum;
						flagChangedAlt = true;
					}
				}
				
				lastFlagAlt = -1;
			}else if (Constants.FUNC_TIME_STAMEP == code){
				timeStampAlt = ByteUtils.bytesToInt(packet[startPos + 4],
						packet[startPos + 3], packet[startPos + 2],
						packet[startPos + 1])	- 28800;
				int high = (ByteUtils.toUnsigned(packet[startPos + 5]) >> 1);
				timeStampAlt += (double) (high / 100.0);
				analyPoint.setTimestamp(timeStampAlt);
				flagChangedAlt = false;
			}
		}
		
		// The returned point carries the Alt paper type and page number, not the shared ones.
		analyPoint.setPaperType(paperTypeAlt);
		analyPoint.setPageNum(pageNumAlt);
		return analyPoint;
	}
	
	/**
	 * parse raw data to PointInfo
	 * @param packet raw data from pen
	 * @param startPos position of the record in packet
	 * @return PointInfo
	 */
	public static PointInfo parseModel(byte[] packet, int startPos){
		// Follows the same steps and shares the same state as parsePoint, but returns a PointInfo.
		PointInfo analyPoint = new PointInfo();
		int code = ByteUtils.toUnsigned(packet[startPos+0]);
		
		// function codes lie below the pressure range
		if (code < Constants.MIN_PRESSURE_VALUE) {
			// paper type
			if (code >= Constants.FUNC_PAPER_TYPE_MIN
					&& code <= Constants.FUNC_PAPER_TYPE_MAX) {
				paperType = code;
				
				long newPageNum = ((long) (packet[startPos + 4] & 0xFF) << 24
						| (long) (packet[startPos + 3] & 0xFF) << 16
						| (long) (packet[startPos + 2] & 0xFF) << 8
						| (long) (packet[startPos + 1] & 0xFF) << 0);
				
				flagChanged = true;
				
				if ((pageNum & 0xffffffffL) == newPageNum)
					flagChanged = false;
				else{
					flagChanged = true;
					pageNum = newPageNum;
				}
				lastFlag = -1;

			}
			// page number, high 32 bits
			else if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == code) {
				
				long newPageNum = ((long) (packet[startPos + 4] & 0xFF) << 24
						| (long) (packet[startPos + 3] & 0xFF) << 16
						| (long) (packet[startPos + 2] & 0xFF) << 8
						| (long) (packet[startPos + 1] & 0xFF) << 0) << 32;
				
				if (flagChanged == true){
					pageNum &= 0xffffffffL;
					pageNum |= newPageNum;
					flagChanged = true;
				}else{
					if (newPageNum == (pageNum&(long)0xffffffff00000000L))
						flagChanged = false;
					else {
						pageNum &= 0xffffffffL;
						pageNum |= newPageNum;
						flagChanged = true;
					}
				}

				lastFlag = -1;
			}
			// time stamp
			else if (Constants.FUNC_TIME_STAMEP == code) {
				analyPoint.setTimestamp(ByteUtils.bytesToInt(
						packet[startPos+4], packet[startPos+3],
						packet[startPos+2], packet[startPos+1])
						- 28800); // reduce 8 hours
				flagChanged = false;
			}
		} 
		else {
			if(startPos + 3> 512)
				ByteUtils.dumpBytes(packet," errordata ");
			int newX = (( (0x01 & ByteUtils.toUnsigned(packet[startPos + 3])) << 14)
					| ( ByteUtils.toUnsigned(packet[startPos + 2]) << 6)
					| (ByteUtils.toUnsigned(packet[startPos + 1]) >> 2));
			// X and Y are stored as raw integer units, without the 0.021167 scaling that
			// parsePoint applies.
			analyPoint.setX(newX);
			int newY = ( ((0xFE & ByteUtils.toUnsigned(packet[startPos + 3])) >> 1)
					| (ByteUtils.toUnsigned(packet[startPos + 4]) << 7));
			analyPoint.setY(newY);
			analyPoint.setPressure(code);
			boolean isNewPoint = (((packet[startPos + 1] & 0x03) == lastFlag && !flagChanged) ? false		: true);
			analyPoint.setNewPoint(isNewPoint);
			lastFlag = (ByteUtils.toUnsigned(packet[startPos+1]) & 0x03);
			flagChanged = false;
		}

		// As in parsePoint, function records also return a point that carries the current paper
		// type and page number.
		analyPoint.setPaperType(paperType);
		analyPoint.setPageNum(pageNum);
		return analyPoint;
	}
}
