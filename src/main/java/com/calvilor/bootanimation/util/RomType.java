/*
 * Device families chosen at class load; NONE means no branch matched.
 */
package com.calvilor.bootanimation.util;

enum RomType {
	NONE, ANDROID, BAIJIA, HUAWEI, SAMSUNG, HTC, OPPO;
}
