/*
 * Stand-in for the UMeng share SDK (a social share service, not rebuilt here): the platforms a
 * share can go to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, QQ, QZONE, SINA
}
