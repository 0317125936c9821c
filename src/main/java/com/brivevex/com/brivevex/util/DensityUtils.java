/*
 * Static helpers in three groups: unit conversions between dp, sp and px from the app's display
 * metrics, a mapping from Chinese service labels to three-character codes, and parsers for ad JSON
 * replies. Each parser acts only when State is 1, picks the Data items whose Key matches, builds
 * the image URL from a fixed host prefix plus Path, shows or collects it, and hands it to
 * Database. Database keeps the last URL per key in MyPreference and deletes the image-cache file
 * of a replaced URL through deleteFile. isMobileNO is a standalone check.
 */
package com.brivevex.com.brivevex.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivevex.com.brivevex.bean.ADInfo;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.view.CycleImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DensityUtils {
    /**
     * Shared by all ChannelCode calls: it keeps the last matched code, so a later unmatched label
     * returns that earlier code, or null before any match.
     */
    private static String code;

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        // density is pixels per dp; adding 0.5 before the int cast rounds a positive result to
        // nearest, e.g. 33 dp at density 1.5 gives 49.5 + 0.5, so 50 px.
        final float scale = context.getApplicationContext().getResources()
                .getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px转dp
     */
    public static int px2dip(Context context, float pxValue) {
        // Inverse of dip2px with the same rounding: 50 px at density 1.5 is 33.33 + 0.5, truncated
        // to 33 dp.
        final float scale = context.getApplicationContext().getResources()
                .getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取设备宽度（px）
     */
    public static int deviceWidthPX(Context context) {
        // Taken from the app's current display metrics, so the value follows the present
        // orientation.
        return context.getApplicationContext().getResources()
                .getDisplayMetrics().widthPixels;
    }

    /**
     * 获取设备高度（px）
     */
    public static int deviceHeightPX(Context context) {
        return context.getApplicationContext().getResources()
                .getDisplayMetrics().heightPixels;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(Context context, float pxValue) {
        // scaledDensity is density times the user's font-size setting, so larger text settings
        // give fewer sp for the same px; e.g. 48 px at 3.0 is 16 + 0.5, so 16 sp.
        final float fontScale = context.getApplicationContext().getResources()
                .getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(Context context, float spValue) {
        // Same rounding as dip2px with the font-scaled factor: 14 sp at scaledDensity 3.3 is 46.2
        // + 0.5, so 46 px.
        final float fontScale = context.getApplicationContext().getResources()
                .getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Maps a service label to its code by exact string match; a null label throws
     * NullPointerException at the first equals.
     */
    public static String ChannelCode(String label) {
        if (label.equals("民用锁开锁")) {
            code = "AAA";
        } else if (label.equals("汽车开锁")) {
            code = "AAB";
        } else if (label.equals("保险柜开锁")) {
            code = "AAC";
        } else if (label.equals("金融开锁")) {
            code = "AAD";
        } else if (label.equals("锁芯")) {
            code = "ABA";
        } else if (label.equals("防盗门锁")) {
            code = "ABB";
        } else if (label.equals("智能锁")) {
            code = "ABC";
        } else if (label.equals("室内门锁")) {
            code = "ABD";
        } else if (label.equals("保险柜锁芯")) {
            code = "ABE";
        } else if (label.equals("保险柜密码盘")) {
            code = "ABF";
        } else if (label.equals("其他")) {
            code = "@AB";
        } else if (label.equals("日常保洁")) {
            code = "HAA";
        } else if (label.equals("擦玻璃")) {
            code = "HAB";
        } else if (label.equals("冰箱清洗")) {
            code = "HBA";
        } else if (label.equals("油烟机清洗")) {
            code = "HBB";
        }
        return code;
    }

    /**
     * 获取广告信息
     */
    public static void getAdverInfo(Context context, String jsonStr, CycleImageView adView, CycleImageView.ImageCycleViewListener mAdCycleViewListener) {
        // Any JSONException, from malformed text or a matching item without Path, is caught below
        // and skips the banner update entirely.
        try {
            JSONObject json = new JSONObject(jsonStr);
            // optInt gives 0 when State is missing or not a number, so such replies are ignored
            // like any State other than 1.
            int state = json.optInt("State");
            if (state == 1) {
                JSONArray jarray = json.optJSONArray("Data");
                // Banners keep the order of their items in Data; items with other keys are
                // skipped.
                ArrayList<ADInfo> Bannerlist = new ArrayList<ADInfo>();
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jItem = jarray.optJSONObject(i);
                    String key = jItem.optString("Key");
                    if (TextUtils.equals("UserLockIndexSlide1", key)) {
                        // getString throws for a missing Path and ends the whole parse, so the
                        // optString below always yields the same Path and image matches imageUrl.
                        String imageUrl = "http://203.0.113.10" + jItem.getString("Path");
                        ADInfo adInfo = new ADInfo();
                        adInfo.image = "http://203.0.113.10" + jItem.optString("Path");
                        adInfo.url = jItem.optString("URL");
                        adInfo.type = jItem.optString("Type");
                        adInfo.key = jItem.optString("Key");
                        Bannerlist.add(adInfo);
                        // Recording each slide's URL under its own Key lets a changed image
                        // replace the cached file of the old one.
                        Database(imageUrl, context, key);
                    } else if (TextUtils.equals("UserLockIndexSlide2", key)) {
                        String imageUrl = "http://203.0.113.10" + jItem.getString("Path");
                        ADInfo adInfo = new ADInfo();
                        adInfo.image = "http://203.0.113.10" + jItem.optString("Path");
                        adInfo.url = jItem.optString("URL");
                        adInfo.type = jItem.optString("Type");
                        adInfo.key = jItem.optString("Key");
                        Bannerlist.add(adInfo);
                        Database(imageUrl, context, key);
                    } else if (TextUtils.equals("UserLockIndexSlide3", key)) {
                        String imageUrl = "http://203.0.113.10" + jItem.getString("Path");
                        ADInfo adInfo = new ADInfo();
                        adInfo.image = "http://203.0.113.10" + jItem.optString("Path");
                        adInfo.url = jItem.optString("URL");
                        adInfo.type = jItem.optString("Type");
                        adInfo.key = jItem.optString("Key");
                        Bannerlist.add(adInfo);
                        Database(imageUrl, context, key);
                    }
                }

                //广告刷新
                adView.setImageResources(Bannerlist, mAdCycleViewListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取启动页-广告
     */
    public static void getNewCampaign(Context context, String jsonStr, ImageView iv_guanggao) {
        // Shows the image of each item keyed UserLockIndexBanner in iv_guanggao; with several such
        // items each load targets the same view and Database is called for each, so the last URL
        // is the one kept. A reply with no match leaves the view and the preference untouched.
        try {
            JSONObject json = new JSONObject(jsonStr);
            int state = json.optInt("State");
            if (state == 1) {
                JSONArray jarray = json.optJSONArray("Data");
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jItem = jarray.optJSONObject(i);
                    String key = jItem.optString("Key");
                    if (TextUtils.equals("UserLockIndexBanner", key)) {
                        String imageUrl = "http://203.0.113.10" + jItem.getString("Path");
                        ImageLoader.getInstance().displayImage(imageUrl, iv_guanggao);
                        Database(imageUrl, context, key);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取商品列表广告
     */
    public static void getAdvert(Context context, String jsonStr, ImageView iv_guanggao) {
        // Same flow as getNewCampaign for the key UserLockProductBanner.
        try {
            JSONObject json = new JSONObject(jsonStr);
            int state = json.optInt("State");
            if (state == 1) {
                JSONArray jarray = json.optJSONArray("Data");
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jItem = jarray.optJSONObject(i);
                    String key = jItem.optString("Key");
                    if (TextUtils.equals("UserLockProductBanner", key)) {
                        String imageUrl = "http://203.0.113.10" + jItem.getString("Path");
                        ImageLoader.getInstance().displayImage(imageUrl, iv_guanggao);
                        Database(imageUrl, context, key);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 模块图片列表广告
     */
    public static void getModule(Context context, String jsonStr, ImageView iv_guanggao) {
        // Same flow for UserLockModuleBanner.
        try {
            JSONObject json = new JSONObject(jsonStr);
            int state = json.optInt("State");
            if (state == 1) {
                JSONArray jarray = json.optJSONArray("Data");
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jItem = jarray.optJSONObject(i);
                    String key = jItem.optString("Key");
                    if (TextUtils.equals("UserLockModuleBanner", key)) {
                        String imageUrl = "http://203.0.113.10" + jItem.getString("Path");
                        ImageLoader.getInstance().displayImage(imageUrl, iv_guanggao);
                        Database(imageUrl, context, key);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取首页会员分类广告
     */
    public static void getClassify(Context context, String jStr, ImageView iv_guanggao) {
        // Same flow for UserLockChannelBanner, but getInt, getJSONArray and getJSONObject throw
        // when State, Data or an item is missing or of the wrong type, so such replies end in the
        // catch instead of being skipped quietly.
        try {
            JSONObject json = new JSONObject(jStr);
            int state = json.getInt("State");
            if (state == 1) {
                JSONArray jarray = json.getJSONArray("Data");
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jItem = jarray.getJSONObject(i);
                    String key = jItem.optString("Key");
                    if (TextUtils.equals("UserLockChannelBanner", key)) {
                        String imageUrl = "http://203.0.113.10" + jItem.getString("Path");
                        ImageLoader.getInstance().displayImage(imageUrl, iv_guanggao);
                        Database(imageUrl, context, key);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取会员中心背景图片
     */
    public static void getLoginbg(Context context, String jStr, ImageView iv_guanggao) {
        // Same strict parsing as getClassify, for the key UserLockCenterBanner.
        try {
            JSONObject json = new JSONObject(jStr);
            int state = json.getInt("State");
            if (state == 1) {
                JSONArray jarray = json.getJSONArray("Data");
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jItem = jarray.getJSONObject(i);
                    String key = jItem.optString("Key");
                    if (TextUtils.equals("UserLockCenterBanner", key)) {
                        String imageUrl = "http://203.0.113.10" + jItem.getString("Path");
                        ImageLoader.getInstance().displayImage(imageUrl, iv_guanggao);
                        Database(imageUrl, context, key);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取优惠券背景广告
     */
    public static void getCouponbg(Context context, String jstr, ImageView iv_guanggao) {
        // Strict parsing again, for the key LockVoucherpBanner.
        try {
            JSONObject json = new JSONObject(jstr);
            int State = json.getInt("State");
            if (State == 1) {
                JSONArray jarray = json.getJSONArray("Data");
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jItem = jarray.getJSONObject(i);
                    String key = jItem.optString("Key");
                    if (TextUtils.equals("LockVoucherpBanner", key)) {
                        String imageUrl = "http://203.0.113.10" + jItem.getString("Path");
                        ImageLoader.getInstance().displayImage(imageUrl, iv_guanggao);
                        Database(imageUrl, context, key);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 首页模块广告
     */
    public static void getEconModule(Context context, String jsonStr, ImageView iv_advert) {
        // Strict parsing for HomeModuleBanner, showing the image in iv_advert.
        try {
            JSONObject json = new JSONObject(jsonStr);
            int state = json.getInt("State");
            if (state == 1) {
                JSONArray jarray = json.getJSONArray("Data");
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jItem = jarray.getJSONObject(i);
                    String key = jItem.optString("Key");
                    if (TextUtils.equals("HomeModuleBanner", key)) {
                        String imageUrl = "http://203.0.113.10" + jItem.getString("Path");
                        ImageLoader.getInstance().displayImage(imageUrl, iv_advert);
                        Database(imageUrl, context, key);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 首页分类广告
     */
    public static void getEconClassify(Context context, String jsonStr, ImageView iv_advert) {
        // Strict parsing for HomeChannelBanner into iv_advert.
        try {
            JSONObject json = new JSONObject(jsonStr);
            int State = json.getInt("State");
            if (State == 1) {
                JSONArray jarray = json.getJSONArray("Data");
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jItem = jarray.getJSONObject(i);
                    String key = jItem.optString("Key");
                    if (TextUtils.equals("HomeChannelBanner", key)) {
                        String imageUrl = "http://203.0.113.10" + jItem.getString("Path");
                        ImageLoader.getInstance().displayImage(imageUrl, iv_advert);
                        Database(imageUrl, context, key);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存在SharePerence中
     */
    public static void Database(String imageUrl, Context context, String type) {
        // type is the ad Key, so each ad slot keeps one stored URL; the empty default marks a slot
        // never saved.
        String url = MyPreference.getStringValue(type, "");
        // The first URL for a slot is stored without touching the cache.
        if (TextUtils.isEmpty(url)) {
            MyPreference.setStringValue(type, imageUrl);
        } else {
            // The same URL again needs nothing, and its cached file is kept.
            if (TextUtils.equals(imageUrl, url)) {

            } else {
                // A different URL removes the disk-cache file of the URL already stored, and is
                // stored in its place.
                String path = ImageLoader.getInstance().getDiskCache().get(url).getPath();
                // The result of deleteFile is ignored, so a missing cache file still lets the new
                // URL be stored.
                deleteFile(path);
                MyPreference.setStringValue(type, imageUrl);
            }
        }
    }

    /**
     * 手机号验证
     *
     * @param mobiles
     * @return boolean
     */
    public static boolean isMobileNO(String mobiles) {
        // matches needs the whole string to fit, so exactly 11 digits: 13812345678 passes, while
        // +8613812345678 or the 10-digit 1381234567 fail.
        String telRegex = "[1][3758]\\d{9}";//"[1]"代表第1位为数字1，"[3758]"代表第二位可以为3、7、5、8中的一个，"\\d{9}"代表后面是9位数字
        // TextUtils.isEmpty treats null and "" alike, so both return false before matches is
        // reached.
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String filePath) {
        // isFile is false for directories and for paths that don't exist, so only an existing
        // regular file is deleted and every other case returns false.
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }
}
