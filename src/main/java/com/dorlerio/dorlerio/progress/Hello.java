package com.dorlerio.dorlerio.progress;

/**
 * 订单进度模块
 */

public class Hello {
}
