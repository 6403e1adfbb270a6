package com.solrifen.textzhitu.phone.entity;

/**
 * 讲座的下载信息
 */
public class DownloadInfo {
}
