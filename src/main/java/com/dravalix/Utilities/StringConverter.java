/*
 * Builds a 36-digit code from the first twelve characters of data, taken in the index order held
 * in checkChars.
 */
package com.dravalix.Utilities;

public class StringConverter {
	 public String passToCode(String data)
	 { 
		// Padding with spaces guarantees at least twelve characters, even for short or empty
		// input.
		String tempCode = data + "                 ";
		int[] checkChars = {0,5,1,6,2,7,3,8,4,9,10,11};
		String returnCode = "";
		for(int i = 0; i< 12; i++)
		{
			char nextChar = tempCode.charAt(checkChars[i]);
			Integer charVal = (int) nextChar;
			// Adding 1000 and dropping the first digit gives three zero-padded digits. For
			// example, 'A' (65) becomes 1065, which yields "065". This holds for character codes
			// below 9000.
			charVal = charVal + 1000;
			returnCode = returnCode + charVal.toString().substring(1);
		}		
		return returnCode;
	 }
}
