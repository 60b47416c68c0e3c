package com.baidu.yi.sdk.ubc.util;

/**
 * No members. The constants live in UBCConstants$Event and UBCConstants$ExtraName.
 */
public class UBCConstants {
}
