/*
 * Keeps the login state and user profile in the app's default SharedPreferences, with one static
 * setter and getter per key, so any component with a Context reads the same values. Each call
 * fetches the preferences again and writes synchronously with commit. String setters other than
 * setApkName skip a null argument, so null leaves the old value in place; clearUserBean is what
 * removes the session keys. getUserBean treats a stored id as the sign of a logged-in user, and
 * checkLogin relies on it.
 */
package com.renlera.wuliaotu.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renlera.wuliaotu.bean.UserBean;

public class SharedPref {

    /**
     * Key names shared by every method below; renaming one orphans any value already saved under
     * the old name.
     */
    public static final String NICKNAME = "nickname";
    /**
     * Holds the text "true" or "false" written by setMale, not a boolean, so it must be read with
     * getString.
     */
    public static final String MALE = "male";
    public static final String ID = "id";
    public static final String ACCESSTOKEN = "accessToken";

    /**
     * Written only by setUserBean, read by getUserBean and removed by clearUserBean.
     */
    public static final String PHOTO = "photo";
    public static final String INTRO = "intro";
    public static final String BIGCITYNAME = "bigcityname";
    public static final String CITYNAME = "cityname";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    /**
     * Absent until setFistLogined runs, and read with a default of true, so a fresh install counts
     * as a first login; no method here sets it back to true.
     */
    public static final String IS_FIRST_LOGIN = "isfirstlogin";
    /**
     * Same scheme as IS_FIRST_LOGIN: missing means true, and setFistDown makes it false for good.
     */
    public static final String IS_FIRST_DOWN = "isfirstdown";
    public static final String ISACTIVATED = "isactivated";
    /**
     * Defaults to false, and only setIsBinded writes it, always as true; nothing here resets it.
     */
    public static final String ISBINDED = "isbinded";
    public static final String APKNAME = "apkname";
    /**
     * Click time and count are saved as strings; any arithmetic on them is up to the caller.
     */
    public static final String CLICKTIME = "clicktime";
    public static final String CLICKCOUNT = "clickcount";
	public static final String BEGIN = "begin";

    /**
     * 标记已不是第一次登录
     *
     * @param context
     */
    public static void setFistLogined(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(IS_FIRST_LOGIN, false);
        // commit writes to storage before returning; its boolean result is ignored here.
        e.commit();
    }

    /**
     * 检读取是否是第一次登录
     *
     * @param context
     * @return
     */
    public static boolean isFistLogin(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The default true is what a key that was never written returns.
        return sp.getBoolean(IS_FIRST_LOGIN, true);
    }

    /**
     * 将 IS_FIRST_DOWN 标记设为 false
     *
     * @param context
     */
    public static void setFistDown(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(IS_FIRST_DOWN, false);
        e.commit();
    }

    /**
     * 读取 IS_FIRST_DOWN 标记，默认 true
     *
     * @param context
     * @return
     */
    public static boolean isFistDown(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(IS_FIRST_DOWN, true);
    }


    /**
     * 设置账号是否激活，true未激活，false已激活
     *
     * @param context
     */
    public static void setIsActivated(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        // Under the inverted convention of the getter, writing false marks the account as
        // activated.
        e.putBoolean(ISACTIVATED, false);
        e.commit();
    }

    /**
     * 获取激活状态，true未激活，false已激活
     *
     * @param context
     * @return
     */
    public static boolean getIsActivated(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored, the account reads as not activated.
        return sp.getBoolean(ISACTIVATED, true);
    }

    /**
     * 将绑定标记设为 true
     *
     * @param context
     */
    public static void setIsBinded(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(ISBINDED, true);
        e.commit();
    }

    /**
     * 获取绑定标记，默认 false
     *
     * @param context
     * @return
     */
    public static boolean getIsBinded(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(ISBINDED, false);
    }

    /**
     * 设置APK名称
     *
     * @param context
     */
    public static void setApkName(Context context, String apkname) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        // Unlike the other string setters, there is no null check here, so the argument goes
        // straight to putString.
        e.putString(APKNAME, apkname);
        e.commit();
    }

    /**
     * 获取APK名称
     *
     * @param context
     * @return
     */
    public static String getApkName(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Null until setApkName has stored a name.
        return sp.getString(APKNAME, null);
    }

    /**
     * 设置大的位置
     *
     * @param context
     * @param bigcityname
     */
    public static void setbigCityName(Context context, String bigcityname) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        // A null name skips the put, yet commit still runs, so an earlier value survives.
        if (bigcityname != null) {
            e.putString(BIGCITYNAME, bigcityname);
        }
        e.commit();
    }
    /**
     * 设置用户名
     *
     * @param context
     * @param username
     */
    public static void setuserName(Context context, String username) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        if (username != null) {
            e.putString(USERNAME, username);
        }
        e.commit();
    }
    /**
     * 获取用户名
     *
     * @param context
     * @return
     */
    public static String getuserName(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(USERNAME, null);
    }
    /**
     * 设置个人签名
     *
     * @param context
     * @param intro
     */
    public static void setIntro(Context context, String intro) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        if (intro != null) {
            e.putString(INTRO, intro);
        }
        e.commit();
    }
    /**
     * 设置性别
     *
     * @param context
     * @param male
     */
    public static void setMale(Context context, Boolean male) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        if (male != null) {
            // The Boolean is stored as its text, "true" or "false"; reading MALE with getBoolean
            // would throw ClassCastException.
            e.putString(MALE, male.toString());
        }
        e.commit();
    }
    /**
     * 设置昵称
     *
     * @param context
     * @param nickname
     */
    public static void setNickname(Context context, String nickname) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        if (nickname != null) {
            e.putString(NICKNAME, nickname);
        }
        e.commit();
    }
    /**
     * 获取昵称
     *
     * @param context
     * @return
     */
    public static String getNickname(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(NICKNAME, null);
    }

    /**
     * 设置点击时间
     *
     * @param context
     * @param clickTime
     */
    public static void setClickTime(Context context, String clickTime) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        // Same null rule as the other setters: null keeps the previously saved time.
        if (clickTime != null) {
            e.putString(CLICKTIME, clickTime);
        }
        e.commit();
    }

    /**
     * 获取点击时间
     *
     * @param context
     * @return
     */
    public static String getClickTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(CLICKTIME, null);
    }
    /**
     * 设置点击次数
     *
     * @param context
     * @param clickCount
     */
    public static void setClickCount(Context context, String clickCount) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        if (clickCount != null) {
            e.putString(CLICKCOUNT, clickCount);
        }
        e.commit();
    }

    /**
     * 获取点击次数
     *
     * @param context
     * @return
     */
    public static String getClickCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(CLICKCOUNT, null);
    }

    /**
     * 设置开始位置
     *
     * @param context
     * @param begin
     */
    public static void setBegin(Context context, String begin) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        if (begin != null) {
            e.putString(BEGIN, begin);
        }
        e.commit();
    }

	/**
	 * 获取开始位置
	 *
	 * @param context
	 * @return
	 */
	public static String getBegin(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(BEGIN, null);
	}

	/**
     * 设置Id
     *
     * @param context
     * @param id
     */
    public static void setId(Context context, String id) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        if (id != null) {
            e.putString(ID, id);
        }
        e.commit();
    }

    /**
     * 获取Id
     *
     * @param context
     * @return
     */
    public static String getId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Null until setId or setUserBean has stored an id, which is also when checkLogin returns
        // false.
        return sp.getString(ID, null);
    }

    /**
     * 设置口令
     *
     * @param context
     * @param accessToken
     */
    public static void setToken(Context context, String accessToken) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        if (accessToken != null) {
            // A null token leaves the earlier token stored; clearUserBean is the way to drop it.
            e.putString(ACCESSTOKEN, accessToken);
        }
        e.commit();
    }

    /**
     * 获取口令
     *
     * @param context
     * @return
     */
    public static String getToken(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when no token has been saved, or after clearUserBean.
        return sp.getString(ACCESSTOKEN, null);
    }

    /**
     * 设置用户
     *
     * @param context
     * @param userBean
     */
    public static void setUserBean(Context context, UserBean userBean) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        // userBean itself must not be null. Each field is written only when present, so a bean
        // with a null nickname keeps the nickname already stored. The id is turned into text with
        // toString before saving.
        if (userBean.getId() != null) {
            e.putString(ID, userBean.getId().toString());
        }
        if (userBean.getNickname() != null) {
            e.putString(NICKNAME, userBean.getNickname());
        }
        if (userBean.getPhoto() != null) {
            e.putString(PHOTO, userBean.getPhoto());
        }
        // The access token is not part of this write; it is stored separately through setToken.
        e.commit();
    }

    /**
     * 获取用户基本信息
     *
     * @param context
     * @return
     */
    public static UserBean getUserBean(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String id = sp.getString(ID, null);
        // Nickname and photo fall back to "" while id falls back to null, because only the id
        // decides below whether a user exists.
        String nickname = sp.getString(NICKNAME, "");
        String photo = sp.getString(PHOTO, "");
        // Example: after clearUserBean the id is gone, so this returns null even if NICKNAME was
        // later set again through setNickname.
        if (id != null) {
            return new UserBean(id, nickname, photo);
        } else {
            return null;
        }
    }

    /**
     * 检查是否登录
     *
     * @param context
     * @return
     */
    public static boolean checkLogin(Context context) {
        // Being logged in means only that an id is stored; the access token is not checked.
        UserBean userBean = getUserBean(context);
        if (userBean != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 清理用户数据
     *
     * @param context
     */
    public static void clearUserBean(Context context) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Removes the four session keys in one commit; username, intro, city, click data and the
        // first-run flags stay.
        sp.edit().remove(ID).remove(ACCESSTOKEN).remove(NICKNAME).remove(PHOTO).commit();
    }
}
