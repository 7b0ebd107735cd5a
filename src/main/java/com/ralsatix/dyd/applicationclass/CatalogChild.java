package com.ralsatix.dyd.applicationclass;

/**
 * 二级分类，sjlmxh 为所属一级分类的 lmxh
 */
public class CatalogChild extends CatalogBase {
}
