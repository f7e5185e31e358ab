/*
 * Decodes one binary measurement record into a ScdListItem of display strings. parse reads the
 * record type from byte 0 and a packed date and time from bytes 4 to 7. It then passes the bytes
 * from offset 8 onward to the parser chosen by that type. Each parser reads consecutive 4-byte
 * little-endian integers through extractResult, scales each with transformUnit according to its
 * kind (length, area, volume or angle) and the unit given to parse, and writes the values as
 * three-decimal strings into result and data1 to data3. parse keeps the item and the unit in
 * static fields that the helpers read, so it must run before any helper, and each call replaces
 * the previous item.
 */
package com.Bralatro.iMeter.sketch3.util;

import java.text.DecimalFormat;
import java.util.Arrays;

public class PackageParser {
	
	
	/**
	 * The DATA_TYPE_* values only tell transformUnit which conversion applies to a value; they are
	 * never stored in the item.
	 */
	private static final int DATA_TYPE_NORMAL = 0x1004;//长度
	private static final int DATA_TYPE_AREA = 0x1005;//面积
	private static final int DATA_TYPE_VOLUME = 0x1006;//体积
	private static final int DATA_TYPE_DEGREES = 0x1007;//角度
	/**
	 * In metric mode every non-angle value, areas and volumes included, is divided by SCALE. The
	 * imperial branches instead multiply area by SCALE and volume by SCALE_POW_2 before dividing
	 * by the squared or cubed unit.
	 */
	private static final int SCALE = 1000;//换算公厘
	private static final int SCALE_POW_2 = 1000 * 1000;//换算平方公尺	
	private static final float FEET = 304.8f;//1英尺=304.8公厘
	private static final float INCH = 25.4f;//1英吋=25.4公厘
	private static final float FEET_POW_2 = 92903.03f;//1平方英尺对应的平方公厘
	private static final float INCH_POW_2 = 645.16f;//1平方英吋对应的平方公厘
	private static final float FEET_POW_3 = 2.8316842E07f;//1立方英尺对应的立方公厘
	private static final float INCH_POW_3 = 16387.062f;//1立方英吋对应的立方公厘
	
	/**
	 * The UNIT_TYPE_* values are the unitType values transformUnit recognises; any other value
	 * leaves every reading unscaled.
	 */
	public static final int UNIT_TYPE_M = 0x1000;//公尺
	public static final int UNIT_TYPE_FEET = 0x1001;//英尺
	public static final int UNIT_TYPE_INCH = 0x1002;//英吋
	public static final int UNIT_TYPE_FTIN = 0x1003;//英尺+英吋
	/**
	 * The TYPE_* values match byte 0 of a record and select the parser in parse; the same value is
	 * copied into ScdListItem.type.
	 */
	public static final int TYPE_LENGTH = 0;//逐段量测
	public static final int TYPE_CONTINUE = 1;//连续量测
	public static final int TYPE_LOFT = 2;//放样量测
	public static final int TYPE_DELAY = 3;//延迟量测
	public static final int TYPE_AREA = 4;//面积量测
	public static final int TYPE_VOLUME = 5;//体积量测
	public static final int TYPE_GOUGU = 6;//勾股定理
	public static final int TYPE_GOUGU2 = 7;//勾股定理
	public static final int TYPE_ANGLE = 8;//角度量测
	public static final int TYPE_LEVEL = 9;//水平高度差量测
	public static final int TYPE_VERTICAL = 10;//垂直高度差量测
	public static final int TYPE_TRIANGLE = 11;//三角量测
	public static final int TYPE_LENGTH_PLUS = 12;//长度相加
	public static final int TYPE_LENGTH_MINUS = 13;//长度相减
	public static final int TYPE_AREA_PLUS = 14;//面积相加
	public static final int TYPE_AREA_MINUS = 15;//面积相减
	public static final int TYPE_VOLUME_PLUS = 16;//体积相加
	public static final int TYPE_VOLUME_MINUS = 17;//体积相减
	
	/**
	 * There is no zero padding, so the date example traced in extractDateTime, with time 9:05:00,
	 * prints as "25-6-15 9:5:0".
	 */
	private static String DATAFORMAT="%d-%d-%d %d:%d:%d";
	
	/**
	 * This is the item being filled by the current parse call. Every helper writes into it, so it
	 * is only meaningful after parse has created it.
	 */
	private static ScdListItem mItem;
	
	/**
	 * Holds the unit passed to the most recent parse call; transformUnit reads it.
	 */
	private static int mUnitType;
	
	/**
	 * Shared formatter that always gives three decimals, so 3.28084 becomes "3.281". It uses the
	 * default locale's decimal symbols.
	 */
	private static DecimalFormat mFormater = new DecimalFormat("0.000");
	
	/**
	 * 解析结果
	 */
	public static ScdListItem parse(byte[] sourceData,int unitType){
		// A fresh item is created on each call. Fields the chosen parser does not set stay Java
		// null, and for an unknown type only type and date_time are filled.
		mItem = new ScdListItem();
		mUnitType = unitType;
		//java中没有无符号类型，通过&0xff取得字节的无符号值
		mItem.type = sourceData[0] & 0xff;
		// Bytes 4 to 7 are read directly, so a record shorter than 8 bytes throws here. Bytes 1 to
		// 3 are never read.
		extractDateTime(sourceData);
		switch (mItem.type) {
		case TYPE_LENGTH://逐段量测
			// The payload starts at byte 8. Arrays.copyOfRange pads with zeros, so in every parser
			// a value lying past the end of a short record decodes as 0 instead of throwing.
			parseLength(Arrays.copyOfRange(sourceData, 8, sourceData.length));
			break;
		case TYPE_CONTINUE://连续量测
			parseContinue(Arrays.copyOfRange(sourceData, 8, sourceData.length));
			break;
		case TYPE_LOFT://放样量测
			parseLoft(Arrays.copyOfRange(sourceData, 8, sourceData.length));
			break;
		case TYPE_DELAY://延迟量测
			parseDelay(Arrays.copyOfRange(sourceData, 8, sourceData.length));
			break;
		case TYPE_AREA://面积量测
			parseArea(Arrays.copyOfRange(sourceData, 8, sourceData.length));
			break;
		case TYPE_VOLUME://体积量测
			parseVolume(Arrays.copyOfRange(sourceData, 8, sourceData.length));
			break;
		case TYPE_GOUGU://勾股定理
			parseGouGu(Arrays.copyOfRange(sourceData, 8, sourceData.length));
			break;
		case TYPE_GOUGU2://勾股定理，输出Length
			parseGouGu2(Arrays.copyOfRange(sourceData, 8, sourceData.length));
			break;
		case TYPE_ANGLE://角度量测
			parseAngle(Arrays.copyOfRange(sourceData, 8, sourceData.length));
			break;
		case TYPE_LEVEL://水平高度差量测
			parseLevel(Arrays.copyOfRange(sourceData, 8, sourceData.length));
			break;
		case TYPE_VERTICAL://垂直高度差量测
			parseVertical(Arrays.copyOfRange(sourceData, 8, sourceData.length));
			break;
		case TYPE_TRIANGLE://三角量测
			parseTriangle(Arrays.copyOfRange(sourceData, 8, sourceData.length));
			break;
		case TYPE_LENGTH_PLUS://长度相加
			parseLengthPlus(Arrays.copyOfRange(sourceData, 8, sourceData.length));
			break;
		case TYPE_LENGTH_MINUS://长度相减
			parseLengthMinus(Arrays.copyOfRange(sourceData, 8, sourceData.length));
			break;
		case TYPE_AREA_PLUS://面积相加
			parseAreaPlus(Arrays.copyOfRange(sourceData, 8, sourceData.length));
			break;
		case TYPE_AREA_MINUS://面积相减
			parseAreaMinus(Arrays.copyOfRange(sourceData, 8, sourceData.length));
			break;
		case TYPE_VOLUME_PLUS://体积相加
			parseVolumePlus(Arrays.copyOfRange(sourceData, 8, sourceData.length));
			break;
		case TYPE_VOLUME_MINUS://体积相减
			parseVolumeMinus(Arrays.copyOfRange(sourceData, 8, sourceData.length));
			break;
		// Unknown types fall through, leaving result and data1 to data3 as Java null.
		default:
			break;
		}
		return mItem;
	}

	/**
	 * Volume subtraction shares the addition layout and conversions.
	 */
	private static void parseVolumeMinus(byte[] sourceData) {
		parseVolumePlus(sourceData);
	}

	/**
	 * Three volumes, all volume-converted, are written in record order to result, data1 and data2.
	 */
	private static void parseVolumePlus(byte[] sourceData) {
		
		float result = extractResult(Arrays.copyOfRange(sourceData, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(sourceData, 4, 8));
		float data2 = extractResult(Arrays.copyOfRange(sourceData, 8, 12));
		
		result = transformUnit(result,DATA_TYPE_VOLUME);
		data1 = transformUnit(data1,DATA_TYPE_VOLUME);
		data2 = transformUnit(data2,DATA_TYPE_VOLUME);
		
		mItem.result = mFormater.format(result);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = mFormater.format(data2);
		// The literal text "null" marks an unused slot, unlike the Java null left behind by
		// unknown types.
		mItem.data3 = "null";
		
	}

	/**
	 * Area subtraction shares the addition layout and conversions.
	 */
	private static void parseAreaMinus(byte[] sourceData) {
		parseAreaPlus(sourceData);
	}

	/**
	 * Three areas, all area-converted, are written in record order to result, data1 and data2.
	 */
	private static void parseAreaPlus(byte[] sourceData) {
		float result = extractResult(Arrays.copyOfRange(sourceData, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(sourceData, 4, 8));
		float data2 = extractResult(Arrays.copyOfRange(sourceData, 8, 12));
		
		result = transformUnit(result,DATA_TYPE_AREA);
		data1 = transformUnit(data1,DATA_TYPE_AREA);
		data2 = transformUnit(data2,DATA_TYPE_AREA);
		
		mItem.result = mFormater.format(result);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = mFormater.format(data2);
		mItem.data3 = "null";
		
	}

	/**
	 * Length subtraction shares the addition layout and conversions.
	 */
	private static void parseLengthMinus(byte[] sourceData) {
		parseLengthPlus(sourceData);
	}

	/**
	 * Three lengths are written in record order to result, data1 and data2.
	 */
	private static void parseLengthPlus(byte[] sourceData) {
		float result = extractResult(Arrays.copyOfRange(sourceData, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(sourceData, 4, 8));
		float data2 = extractResult(Arrays.copyOfRange(sourceData, 8, 12));
		
		result = transformUnit(result,DATA_TYPE_NORMAL);
		data1 = transformUnit(data1,DATA_TYPE_NORMAL);
		data2 = transformUnit(data2,DATA_TYPE_NORMAL);
		
		mItem.result = mFormater.format(result);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = mFormater.format(data2);
		mItem.data3 = "null";
		
	}

	/**
	 * An area followed by three lengths; only the first value gets the area conversion, and the
	 * lengths fill data1 to data3.
	 */
	private static void parseTriangle(byte[] sourceData) {
		float resultArea = extractResult(Arrays.copyOfRange(sourceData, 0, 4));
		float inner_length1 = extractResult(Arrays.copyOfRange(sourceData, 4, 8));
		float inner_length2 = extractResult(Arrays.copyOfRange(sourceData, 8, 12));
		float inner_length3 = extractResult(Arrays.copyOfRange(sourceData, 12, 16));
		
		resultArea = transformUnit(resultArea,DATA_TYPE_AREA);
		inner_length1 = transformUnit(inner_length1,DATA_TYPE_NORMAL);
		inner_length2 = transformUnit(inner_length2,DATA_TYPE_NORMAL);
		inner_length3 = transformUnit(inner_length3,DATA_TYPE_NORMAL);
		
		mItem.result = mFormater.format(resultArea);
		mItem.data1 = mFormater.format(inner_length1);
		mItem.data2 = mFormater.format(inner_length2);
		mItem.data3 = mFormater.format(inner_length3);
		
	}

	/**
	 * Three lengths followed by an angle; the angle goes to data3 and is divided by 10 in every
	 * known unit mode.
	 */
	private static void parseVertical(byte[] sourceData) {
		float inx = extractResult(Arrays.copyOfRange(sourceData, 0, 4));
		float iny = extractResult(Arrays.copyOfRange(sourceData, 4, 8));
		float inz = extractResult(Arrays.copyOfRange(sourceData, 8, 12));
		float indegreel = extractResult(Arrays.copyOfRange(sourceData, 12, 16));
		
		inx = transformUnit(inx,DATA_TYPE_NORMAL);
		iny = transformUnit(iny,DATA_TYPE_NORMAL);
		inz = transformUnit(inz,DATA_TYPE_NORMAL);
		indegreel = transformUnit(indegreel,DATA_TYPE_DEGREES);
		
		mItem.result = mFormater.format(inx);
		mItem.data1 = mFormater.format(iny);
		mItem.data2 = mFormater.format(inz);
		mItem.data3 = mFormater.format(indegreel);
	}

	/**
	 * Same layout and conversions as parseVertical: three lengths, then an angle in data3.
	 */
	private static void parseLevel(byte[] sourceData) {
		float inx = extractResult(Arrays.copyOfRange(sourceData, 0, 4));
		float iny = extractResult(Arrays.copyOfRange(sourceData, 4, 8));
		float inz = extractResult(Arrays.copyOfRange(sourceData, 8, 12));
		float indegree = extractResult(Arrays.copyOfRange(sourceData, 12, 16));
		
		inx = transformUnit(inx,DATA_TYPE_NORMAL);
		iny = transformUnit(iny,DATA_TYPE_NORMAL);
		inz = transformUnit(inz,DATA_TYPE_NORMAL);
		indegree = transformUnit(indegree,DATA_TYPE_DEGREES);
		
		mItem.result = mFormater.format(inx);
		mItem.data1 = mFormater.format(iny);
		mItem.data2 = mFormater.format(inz);
		mItem.data3 = mFormater.format(indegree);
	}

	/**
	 * A length followed by an angle. In metres, raw 1000 and 455 give result "1.000" and data1
	 * "45.500".
	 */
	private static void parseAngle(byte[] sourceData) {
		float data1 = extractResult(Arrays.copyOfRange(sourceData, 0, 4));
		float data2 = extractResult(Arrays.copyOfRange(sourceData, 4, 8));
		
		data1 = transformUnit(data1,DATA_TYPE_NORMAL);
		data2 = transformUnit(data2,DATA_TYPE_DEGREES);
		
		mItem.result = mFormater.format(data1);
		mItem.data1 = mFormater.format(data2);
		mItem.data2 = "null";
		mItem.data3 = "null";
		
	}
	
	/**
	 * Four lengths, written in record order to result and data1 to data3.
	 */
	private static void parseGouGu2(byte[] sourceData) {
		float result = extractResult(Arrays.copyOfRange(sourceData, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(sourceData, 4, 8));
		float data2 = extractResult(Arrays.copyOfRange(sourceData, 8, 12));
		float data3 = extractResult(Arrays.copyOfRange(sourceData, 12, 16));
		
		result = transformUnit(result,DATA_TYPE_NORMAL);
		data1 = transformUnit(data1,DATA_TYPE_NORMAL);
		data2 = transformUnit(data2,DATA_TYPE_NORMAL);
		data3 = transformUnit(data3,DATA_TYPE_NORMAL);
		
		mItem.result = mFormater.format(result);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = mFormater.format(data2);
		mItem.data3 = mFormater.format(data3);
		
	}

	/**
	 * The first raw value is a length and goes to result; the remaining three are rearranged as
	 * the inner comment states.
	 */
	private static void parseGouGu(byte[] sourceData) {
		//第二个值为角度，输出时放在data1，第三、第四个值依次放在data2、data3
		float data1 = extractResult(Arrays.copyOfRange(sourceData, 0, 4));
		float data2 = extractResult(Arrays.copyOfRange(sourceData, 4, 8));
		float data3 = extractResult(Arrays.copyOfRange(sourceData, 8, 12));
		float data4 = extractResult(Arrays.copyOfRange(sourceData, 12, 16));
		
		float length = transformUnit(data1,DATA_TYPE_NORMAL);
		float g3 = transformUnit(data4,DATA_TYPE_NORMAL);
		float g2 = transformUnit(data3,DATA_TYPE_NORMAL);
		float degree = transformUnit(data2,DATA_TYPE_DEGREES);
		
		mItem.result = mFormater.format(length);
		mItem.data1 = mFormater.format(degree);
		mItem.data2 = mFormater.format(g2);
		mItem.data3 = mFormater.format(g3);
		
	}

	/**
	 * A volume followed by three lengths; only result gets the volume conversion.
	 */
	private static void parseVolume(byte[] sourceData) {
		float result = extractResult(Arrays.copyOfRange(sourceData, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(sourceData, 4, 8));
		float data2 = extractResult(Arrays.copyOfRange(sourceData, 8, 12));
		float data3 = extractResult(Arrays.copyOfRange(sourceData, 12, 16));
		
		result = transformUnit(result,DATA_TYPE_VOLUME);
		data1 = transformUnit(data1,DATA_TYPE_NORMAL);
		data2 = transformUnit(data2,DATA_TYPE_NORMAL);
		data3 = transformUnit(data3,DATA_TYPE_NORMAL);
		
		mItem.result = mFormater.format(result);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = mFormater.format(data2);
		mItem.data3 = mFormater.format(data3);
		
	}

	/**
	 * An area followed by three lengths; only result gets the area conversion.
	 */
	private static void parseArea(byte[] sourceData) {
		float area = extractResult(Arrays.copyOfRange(sourceData, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(sourceData, 4, 8));
		float data2 = extractResult(Arrays.copyOfRange(sourceData, 8, 12));
		float data3 = extractResult(Arrays.copyOfRange(sourceData, 12, 16));
		
		area = transformUnit(area,DATA_TYPE_AREA);
		data1 = transformUnit(data1,DATA_TYPE_NORMAL);
		data2 = transformUnit(data2,DATA_TYPE_NORMAL);
		data3 = transformUnit(data3,DATA_TYPE_NORMAL);
		
		mItem.result = mFormater.format(area);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = mFormater.format(data2);
		mItem.data3 = mFormater.format(data3);
	}

	/**
	 * A single length goes to result, and the other three slots are marked "null".
	 */
	private static void parseDelay(byte[] sourceData) {
		float data = extractResult(Arrays.copyOfRange(sourceData, 0, 4));
		data = transformUnit(data,DATA_TYPE_NORMAL);
		mItem.result = mFormater.format(data);
		mItem.data1 = "null";
		mItem.data2 = "null";
		mItem.data3 = "null";
	}

	/**
	 * Three lengths are written to result, data1 and data2; data3 is marked "null".
	 */
	private static void parseLoft(byte[] sourceData) {
		float loftheight = extractResult(Arrays.copyOfRange(sourceData, 0, 4));
		float data1 = extractResult(Arrays.copyOfRange(sourceData, 4, 8));
		float data2 = extractResult(Arrays.copyOfRange(sourceData, 8, 12));
		loftheight = transformUnit(loftheight,DATA_TYPE_NORMAL);
		data1 = transformUnit(data1,DATA_TYPE_NORMAL);
		data2 = transformUnit(data2,DATA_TYPE_NORMAL);
		mItem.result = mFormater.format(loftheight);
		mItem.data1 = mFormater.format(data1);
		mItem.data2 = mFormater.format(data2);
		mItem.data3 = "null";
		
	}

	/**
	 * Three lengths in record order fill result, data1 and data2.
	 */
	private static void parseContinue(byte[] sourceData) {
		float totalvalue = extractResult(Arrays.copyOfRange(sourceData, 0, 4));
		float segmentvalue = extractResult(Arrays.copyOfRange(sourceData, 4, 8));
		float distancevalue = extractResult(Arrays.copyOfRange(sourceData, 8, 12));
		totalvalue = transformUnit(totalvalue,DATA_TYPE_NORMAL);
		segmentvalue = transformUnit(segmentvalue,DATA_TYPE_NORMAL);
		distancevalue = transformUnit(distancevalue,DATA_TYPE_NORMAL);
		mItem.result = mFormater.format(totalvalue);
		mItem.data1 = mFormater.format(segmentvalue);
		mItem.data2 = mFormater.format(distancevalue);
		mItem.data3 = "null";
	}


	/**
	 * Only the first 4 payload bytes are read.
	 */
	private static void parseLength(byte[] sourceData) {
		float value = extractResult(Arrays.copyOfRange(sourceData, 0, 4));
		value = transformUnit(value,DATA_TYPE_NORMAL);
		mItem.result = mFormater.format(value);
		mItem.data1 = "null";
		mItem.data2 = "null";
		mItem.data3 = "null";

	}
	
	//小端序4字节整数
	private static int extractResult(byte[] resultBytes){
		// Each byte is masked to its unsigned value and shifted so that byte 0 is least
		// significant; the top bit of byte 3 makes the result negative. For example, E8 03 00 00
		// gives 1000 and FF FF FF FF gives -1. Callers store the int in a float.
		return (resultBytes[3] & 0xff) << 24
       | (resultBytes[2] & 0xff) << 16
       | (resultBytes[1] & 0xff) << 8
       | (resultBytes[0] & 0xff);
	}
	
	/**
	 * The branch is chosen first by mUnitType and then by the kind of data.
	 */
	private static float transformUnit(float rawResult,int type){
		float result = rawResult;
		switch (mUnitType) {
		case UNIT_TYPE_M:
			if (type == DATA_TYPE_DEGREES) {
				// Angles are divided by 10 in every known unit mode, so raw 455 gives 45.5.
				result = result / 10;
			} else {
				// Lengths, areas and volumes alike are divided by 1000 here, so raw 1000 gives
				// 1.000.
				result = result / SCALE;
			}
			break;
		case UNIT_TYPE_FEET:
			//英制单位一开始为公制单位需换算成英制显示
			if(type == DATA_TYPE_AREA){
				// Raw 93 gives 93 * 1000 / 92903.03, about 1.001.
				result = result * SCALE / FEET_POW_2;
			}else if(type == DATA_TYPE_VOLUME){
				// Raw 28 gives 28 * 1000000 / 28316842, about 0.989.
				result = result * SCALE_POW_2 / FEET_POW_3;
			}else if(type == DATA_TYPE_NORMAL){
				// Raw 1000 gives 1000 / 304.8, about 3.281.
				result = result / FEET;
			}else {
				result = result / 10;
			}
			break;
		case UNIT_TYPE_INCH:
			//英制单位一开始为公制单位需换算成英制显示
			if(type == DATA_TYPE_AREA){
				// Raw 1 gives 1000 / 645.16, about 1.550.
				result = result * SCALE / INCH_POW_2;
			} else if(type == DATA_TYPE_VOLUME){
				result = result * SCALE_POW_2 / INCH_POW_3;
			}else if(type == DATA_TYPE_NORMAL){
				// Raw 1000 gives 1000 / 25.4, about 39.370.
				result = result / INCH;
			}else {
				result = result / 10;
			}
			break;
		// Converts exactly like UNIT_TYPE_FEET and yields decimal feet; no split into feet plus
		// inches happens here.
		case UNIT_TYPE_FTIN:
			//英制单位一开始为公制单位需换算成英制显示
			if(type == DATA_TYPE_AREA){
				result = result * SCALE / FEET_POW_2;
			}else if(type == DATA_TYPE_VOLUME){
				result = result * SCALE_POW_2 / FEET_POW_3;
			}else if(type == DATA_TYPE_NORMAL){
				result = result / FEET;
			}else {
				result = result / 10;
			}
			break;
		// An unknown unit type returns the raw integer unchanged, angles included.
		default:
			break;
		}
		return result;
	}
	
	private static void extractDateTime(byte[] sourceData){
		// Both words are 16-bit values stored low byte first.
		int dateWord = (sourceData[5] & 0xff) << 8 | (sourceData[4] & 0xff);
		int timeWord = (sourceData[7] & 0xff) << 8 | (sourceData[6] & 0xff);
		
		// The year is bits 9 to 14 minus 20, the month bits 5 to 8, and the day bits 0 to 4. For
		// example, dateWord 23247 = (45<<9)|(6<<5)|15 gives year 25, month 6 and day 15.
		int year = ((dateWord >> 9) & 0x003F) - 20;
		int month = (dateWord >> 5) & 0x000F;
		int day = dateWord & 0x001F;
		
		// The hour is bits 11 to 15 and the minute bits 5 to 10. The 5-bit seconds field is
		// doubled, so seconds are always even, from 0 to 62.
		int hour = (timeWord >> 11) & 0x001F;
		int minute = (timeWord >> 5) & 0x003F;
		int second = (timeWord & 0x001F) << 1;
		mItem.date_time = String.format(DATAFORMAT, year,month,day,hour,minute,second);
	}
	
	/**
	 * Plain holder for one decoded record; parse never sets id, so it stays 0 unless the caller
	 * assigns it.
	 */
	public static class ScdListItem{
		public int id;
		public int type;
		public String date_time;
		public String result;
		public String data1;
		public String data2;
		public String data3;
	}
	
}
