// Stand-in for the Lorlevik SDK's error codes (the one the stand-in reports).
package jp.lorlevik.fluctsdk;

public enum LorlevikErrorCode {
    WRONG_CONFIGURATION
}
