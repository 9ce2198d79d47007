/*
 * Keeps VideoFinder's extensions but narrows the search from all of shared storage to the folder
 * PathUtil.getWeixinDir returns.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.core.services.PathUtil;

import java.util.Collections;
import java.util.List;

/** Finds the videos in WeChat's folder. */
public class WeixinVideoFinder extends VideoFinder {

    public WeixinVideoFinder(String name) {
        super(name);
    }

    @Override
    protected List<String> getSearchDirs() {
        return Collections.singletonList(PathUtil.getWeixinDir());
    }
}
