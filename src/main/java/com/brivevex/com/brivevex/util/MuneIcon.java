/*
 * Deletes files whose paths are stored in MyPreference under channel codes, the same codes
 * DensityUtils.ChannelCode returns; a code with no stored value is skipped. Each stored value goes
 * to DensityUtils.deleteFile as a path, and the preference entries themselves stay in place.
 */
package com.brivevex.com.brivevex.util;

import android.text.TextUtils;

import com.brivevex.com.brivevex.mysharedpreference.MyPreference;

public class MuneIcon {
    /**
     * 删除MunIcon菜单栏图标
     */
    public static void deleteMuneIcon() {
        // Each key is read twice, once to test against the empty default and once to get the path;
        // deleteFile returns false for a path that no longer names a file, so calling this again
        // after the files are gone just returns without effect.
        if (!TextUtils.equals("", MyPreference.getStringValue("AAA", ""))) {
            DensityUtils.deleteFile(MyPreference.getStringValue("AAA", ""));
        }
        if (!TextUtils.equals("", MyPreference.getStringValue("AAB", ""))) {
            DensityUtils.deleteFile(MyPreference.getStringValue("AAB", ""));
        }
        if (!TextUtils.equals("", MyPreference.getStringValue("AAC", ""))) {
            DensityUtils.deleteFile(MyPreference.getStringValue("AAC", ""));
        }
        if (!TextUtils.equals("", MyPreference.getStringValue("AAD", ""))) {
            DensityUtils.deleteFile(MyPreference.getStringValue("AAD", ""));
        }
        if (!TextUtils.equals("", MyPreference.getStringValue("ABA", ""))) {
            DensityUtils.deleteFile(MyPreference.getStringValue("ABA", ""));
        }
        if (!TextUtils.equals("", MyPreference.getStringValue("ABB", ""))) {
            DensityUtils.deleteFile(MyPreference.getStringValue("ABB", ""));
        }if (!TextUtils.equals("", MyPreference.getStringValue("ABC", ""))) {
            DensityUtils.deleteFile(MyPreference.getStringValue("ABC", ""));
        }
        // @AB is the code ChannelCode gives the label 其他.
        if (!TextUtils.equals("", MyPreference.getStringValue("@AB", ""))) {
            DensityUtils.deleteFile(MyPreference.getStringValue("@AB", ""));
        }
        if (!TextUtils.equals("", MyPreference.getStringValue("HAA", ""))) {
            DensityUtils.deleteFile(MyPreference.getStringValue("HAA", ""));
        }
        if (!TextUtils.equals("", MyPreference.getStringValue("HAB", ""))) {
            DensityUtils.deleteFile(MyPreference.getStringValue("HAB", ""));
        }
        if (!TextUtils.equals("", MyPreference.getStringValue("HBA", ""))) {
            DensityUtils.deleteFile(MyPreference.getStringValue("HBA", ""));
        }
        if (!TextUtils.equals("", MyPreference.getStringValue("HBB", ""))) {
            DensityUtils.deleteFile(MyPreference.getStringValue("HBB", ""));
        }
    }

}
