package cn.sharesdk.framework;

/**
 * Stand-in for the social-sharing SDK's Platform, which no registry here serves: only the types
 * that onekeyshare/ShareContentCustomizeCallback names.
 */
public class Platform {

    public static class ShareParams {
    }
}
