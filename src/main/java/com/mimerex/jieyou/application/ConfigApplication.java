/*
 * Base Application that builds one static OSS client in onCreate. The client gets 15-second
 * connect and socket timeouts, at most 5 concurrent requests and 2 retries, and points at
 * AppConfig.OSS_ENDPOINT with plain-text access-key credentials. Subclasses must call
 * super.onCreate() for the client to exist; AppBlogConfig.putObject reads it directly.
 */
package com.mimerex.jieyou.application;

import android.app.Application;
import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.mimerex.jieyou.config.AppConfig;

/**
 * 创建阿里云 OSS 客户端（上传头像、背景、营业执照和帖子的素材）
 */
public class ConfigApplication extends Application {

    private static final String OSS_ACCESS_KEY_ID = "YOUR_OSS_ACCESS_KEY_ID";
    private static final String OSS_ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";

    /**
     * OSS 客户端，上传到 AppConfig.OSS_BUCKET
     */
    public static OSS OSS;

    @Override
    public void onCreate() {
        super.onCreate();
        initOSS();
    }

    private void initOSS() {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，默认15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，默认15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，默认5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，默认2次
        // endpoint 为 IP 地址时，SDK 以 Host 请求头指明 bucket 所在的域名
        conf.setIpWithHeader(AppConfig.OSS_BUCKET + "." + Uri.parse(AppConfig.OSS_ENDPOINT).getAuthority());
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(OSS_ACCESS_KEY_ID, OSS_ACCESS_KEY_SECRET);
        // The static field stays null until this line runs, so any upload attempted earlier would
        // find no client.
        OSS = new OSSClient(getApplicationContext(), AppConfig.OSS_ENDPOINT, credentialProvider, conf);
    }
}
