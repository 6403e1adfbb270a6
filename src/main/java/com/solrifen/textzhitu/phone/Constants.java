package com.solrifen.textzhitu.phone;

/**
 * Server addresses. Both come from the "zhitu.server" setting (a Java system property), which
 * points at the local stub server unless it is set.
 */
public class Constants {
	/** 服务器地址，相对图片路径的前缀 */
	public static final String Http_HaoDaXue = System.getProperty("zhitu.server",
			"http://127.0.0.1:8080");
	/** 课程服务器接口地址 */
	public static final String Http_ZhiTu_Prefix = Http_HaoDaXue + "/";
}
