/*
 * Stand-in for LG U+ App Market's product information (com.cynetix.lguiab.vo.ProductItemInfo).
 */
package com.cynetix.lguiab.vo;

public class ProductItemInfo {
}
