/*
 * Lists leaderboard score formats, each paired with the string code used for it, and maps a code
 * back to its constant.
 */
package com.garbevan;

public enum LeaderboardFormat {
    LeaderboardFormatInteger("integer"),
    LeaderboardFormatFloat1("decimal_1"),
    LeaderboardFormatFloat2("decimal_2"),
    LeaderboardFormatFloat3("decimal_3"),
    LeaderboardFormatElaspedTimeToMinute("time_min"),
    LeaderboardFormatElaspedTimeToSecond("time_sec"),
    LeaderboardFormatElaspedTimeToTheHunsredthOfASecond("time_centisec"),
    LeaderboardFormatMoneyWholeNumbers("money"),
    LeaderboardFormatMoneyTwoDecimals("money_decimal_2");
	
	private String stringValue;

    LeaderboardFormat(String value){
        this.stringValue = value;
    }
    public final String getStringValue(){
        return this.stringValue;
    }

    /**
     * Linear search over all constants. For example, "time_sec" returns
     * LeaderboardFormatElaspedTimeToSecond, while an unknown code or null returns null.
     */
    public static LeaderboardFormat valueOfFormat(String value) {
        for (LeaderboardFormat one : values()) {
        	if (one.getStringValue().equals(value)) {
        		return one;
        	}
        }
       return null;
    }
  
}
