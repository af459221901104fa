/*
 * Keeps the app's settings, session data and scanner choice in the default SharedPreferences, one
 * typed getter and setter per key, with the defaults written into each getter. createHttpSession
 * wraps these getters in a MobileLoginParams whose methods read the stored values again on every
 * call, so later changes are seen without a new session. The one-time id and the cookie set are
 * linked: storing cookies deletes the id, and the next getOrCreateOneTimeId call makes a fresh
 * one. Most writers use commit, which writes synchronously.
 */
package app.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.common.Utils;

import api.request.MobileLoginParams;
import app.codec.ByteEncoder;
import scanner.ScannerException;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppPreferences {
    private SharedPreferences prefs;
    private Context context;
    private SecureRandom random = new SecureRandom();

    public AppPreferences(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setProxyEnabled(boolean enabled) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("proxy", enabled);
        e.commit();
    }

    public void setScanner(String name) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString("scanner", name);
        e.commit();
    }

    public void setShareEnabled(boolean enabled) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("share", enabled);
        e.commit();
    }

    /**
     * The returned object holds no copies, so each call goes back to the stored values, and a null
     * from getStoredCookies or getUniqId reaches the caller unchanged.
     */
    public MobileLoginParams createHttpSession() {
        return new MobileLoginParams() {
            @Override
            public List<String> getCookies() {
                return getStoredCookies();
            }

            @Override
            public void saveCookies(List<String> cookies) {
                setCookies(cookies);
            }

            @Override
            public String getUniqueId() {
                return getUniqId();
            }

            @Override
            public String getMobileToken() {
                return AppPreferences.this.getMobileToken();
            }

            @Override
            public String getAppVersion() {
                return Utils.getAppVersionName(context);
            }

            @Override
            public InetSocketAddress getProxyAddress() {
                // A fixed proxy endpoint is returned only while the proxy flag is set; null tells
                // the caller to connect directly.
                if (isProxyEnabled()) {
                    return new InetSocketAddress("192.168.10.100", 3128);
                } else {
                    return null;
                }
            }
        };
    }

    public String getBrotherIp() {
        return prefs.getString("brother_ip", "");
    }

    /**
     * Returns null if no cookies were ever saved or they were cleared; otherwise it returns a new
     * sorted list, because the stored set has no order and sorting makes repeated reads match.
     */
    public List<String> getStoredCookies() {
        Set<String> set = prefs.getStringSet("cookie", null);
        if (set != null) {
            List<String> list = new ArrayList<>();
            list.addAll(set);
            Collections.sort(list);
            return list;
        }
        return null;
    }

    public String getGoogleRefreshToken() {
        return prefs.getString("googleRefreshToken", null);
    }

    public int getHomePage() {
        return prefs.getInt("homePage", 1);
    }

    public String getLanguage() {
        return prefs.getString("language", "japanese");
    }

    public String getMobileToken() {
        return prefs.getString("mobileToken", "");
    }

    /**
     * Lazily creates an id from 15 random bytes and stores it with apply, which writes
     * asynchronously, and returns it; later calls get the same value until setCookies deletes it.
     */
    public String getOrCreateOneTimeId() {
        String v = prefs.getString("oneTimeId", null);
        if (v == null) {
            byte[] b = new byte[15];
            random.nextBytes(b);
            v = new ByteEncoder().encode(b);

            SharedPreferences.Editor e = prefs.edit();
            e.putString("oneTimeId", v);
            e.apply();
        }
        return v;
    }

    public String getScanner() {
        return prefs.getString("scanner", "no");
    }

    public String getUniqId() {
        return prefs.getString("uniqId", null);
    }

    public boolean isProxyEnabled() {
        return prefs.getBoolean("proxy", false);
    }

    public boolean isQuickStart() {
        return prefs.getBoolean("quickStart", false);
    }

    public boolean isShareEnabled() {
        return prefs.getBoolean("share", true);
    }

    public boolean isShowNext() {
        return prefs.getBoolean("showNext", true);
    }

    public boolean isTutorial() {
        return prefs.getBoolean("tutorial", true);
    }

    public void clearCookies() {
        SharedPreferences.Editor e = prefs.edit();
        // Putting a null string removes the key, so getStoredCookies returns null again;
        // cookieTime is left as it was.
        e.putString("cookie", null);
        e.commit();
    }

    public void finishTutorial() {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("tutorial", false);
        e.commit();
    }

    /**
     * All four values go into one editor and one commit, so they are stored together; a null
     * uniqId here makes getUniqId return null.
     */
    public void saveSessionSettings(boolean showNext, String uniqId, String mobileToken, boolean quickStart) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("showNext", showNext);
        e.putString("uniqId", uniqId);
        e.putString("mobileToken", mobileToken);
        e.putBoolean("quickStart", quickStart);
        e.commit();
    }

    public void clearBrotherIp() {
        SharedPreferences.Editor e = prefs.edit();
        e.remove("brother_ip");
        e.commit();
    }

    public void clearGoogleRefreshToken() {
        SharedPreferences.Editor e = prefs.edit();
        e.remove("googleRefreshToken");
        e.commit();
    }

    /**
     * cookies must not be null; duplicates collapse into one set entry, e.g. [a, b, a] is stored
     * as {a, b}.
     */
    public void setCookies(List<String> cookies) {
        SharedPreferences.Editor ed = prefs.edit();
        Set<String> set = new HashSet<>();
        for (String cookie : cookies) {
            set.add(cookie);
        }
        ed.putStringSet("cookie", set);
        ed.putLong("cookieTime", System.currentTimeMillis()); //update cookie time
        // Dropping the one-time id here forces getOrCreateOneTimeId to generate a new one after
        // each cookie update.
        ed.remove("oneTimeId");
        ed.commit();
    }

    /**
     * The value is stored only if building an http URL on port 80 with it as host succeeds;
     * otherwise ScannerException is thrown and the old value stays.
     */
    public void setBrotherIp(String ip) throws ScannerException {
        try {
            new URL("http", ip, 80, "/");
        } catch (MalformedURLException e) {
            throw new ScannerException();
        }

        SharedPreferences.Editor e = prefs.edit();
        e.putString("brother_ip", ip);
        e.commit();
    }

    public void setGoogleRefreshToken(String token) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString("googleRefreshToken", token);
        e.commit();
    }

    public void setHomePage(int page) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("homePage", page);
        e.commit();
    }

    public void setLanguage(String lang) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString("language", lang);
        e.commit();
    }

}
