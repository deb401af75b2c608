package com.dorlerio.custom.utils;

/**
 * 描述:关于时间操作类
 */

public class TimeUtil {


}
