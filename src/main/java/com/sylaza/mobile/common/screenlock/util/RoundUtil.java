/*
 * Tests whether a tap lies strictly inside a circle; a point exactly one radius away counts as
 * outside.
 */
package com.sylaza.mobile.common.screenlock.util;

public class RoundUtil {
	
	/**
	 * 判断点击点是否落在圆内
	 */
	public static boolean checkInRound(float centerX, float centerY, float raduis, float clickX, float clickY){
		if(Math.sqrt((centerX - clickX) * (centerX - clickX) + (centerY - clickY)* (centerY - clickY)) < raduis){
			return true;
		}else{
			return false;
		}
	}


}
