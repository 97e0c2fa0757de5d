/*
 * Extends the connector service so that, on creation, the multiscreen (DLNA) module is set up and
 * started before the parent service's own creation runs. Steps go in order: store the context,
 * read preferences, set the working process, then init and start.
 */
package com.landerel.service;

import com.norlelor.video.app.multiscreen.MultiScreenHelper;
import com.norlelor.video.app.multiscreen.MultiscreenConfig;
import com.norlelor.video.app.multiscreen.MultiscreenPreference;
import com.norlelor.video.app.multiscreen.util.ContextProfile;
import com.norlelor.video.lib.framework.core.env.AppRuntimeEnv;
import com.norlelor.video.lib.share.push.multiscreen.api.MSConfig;

/**
 * 在服务创建前先初始化并异步启动多屏（DLNA）模块。
 */
public class LanderelConnectorServiceProxy extends LanderelConnectorService {

    @Override
    public void onCreate() {
        // 初始化失败时只打印异常，服务仍继续创建。
        try {
            ContextProfile.get().setContext(this.getApplicationContext());
            
            // 读取多屏配置
            MultiscreenPreference.readAll(this);
            
            // The working process is set to the application's package name.
            MSConfig.workingProcess = AppRuntimeEnv.get().getApplicationContext().getPackageName();
            
            MultiScreenHelper.getInstance().setDlnaLogEnabled(MultiscreenConfig.DLNA_LOG_DEBUG);
            // Init runs before startAsync, which starts the module without waiting.
            MultiScreenHelper.getInstance().init(this, MultiscreenConfig.DLNA_INIT_CONFIG);
            MultiScreenHelper.getInstance().startAsync();

        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onCreate();
    }

}
