/*
 * Stand-in for LG U+ App Market's item use information (com.cynetix.lguiab.vo.UseItemInfo).
 */
package com.cynetix.lguiab.vo;

public class UseItemInfo {
}
