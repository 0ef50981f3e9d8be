/*
 * Integer codes passed to CloudListener.onError. The 6000 range covers mapped local failures, kept
 * apart from the HTTP status codes passed for network errors.
 */
package com.lorvivel.cloud.base;

public class ErrorCode {
	
	public final static int NoConnectionError = 6000;//链接失败
	public final static int TimeoutError = 6001;//请求超时
	public final static int ServerError = 6002;//服务器异常
	public final static int NoConfigServerDomain = 6004;//没有指定服务器域名
	public final static int ParamInvalid = 6005;
	public final static int ParseError = 6006;
	
	public final static int ServerDataError = 10000;		// 服务器端返回的其他错误码
}
