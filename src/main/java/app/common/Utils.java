/*
 * Static helpers for the app: debug logging, date formatting and parsing, name and phone text
 * cleanup, kana row lookup, saving list scroll position, toggling the call services, device and
 * package queries, and bitmap decoding bounded in size. The only state is the two kana start
 * tables, which getKanaRowIndex reads pairwise as half-open ranges.
 */
package app.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.calvavo.thebcm.phone.PhoneCallService;
import jp.calvavo.thebcm.phone.PhoneStateBroadcastReceiverService;

import error.MacAddressException;

public class Utils {
    /**
     * A character is in row i when it is at least entry i and below entry i + 1, so the last entry
     * only closes the final range. Both tables must keep the same length because one loop walks
     * them together.
     */
    public static char[] hiraganaStarts = {
            'ぁ', 'か', 'さ', 'た', 'な', 'は', 'ま', 'ゃ', 'ら', 'ゎ', '\u3097'
    };
    public static char[] katakanaStarts = {
            'ァ', 'カ', 'サ', 'タ', 'ナ', 'ハ', 'マ', 'ャ', 'ラ', 'ヮ', '・'
    };

    /**
     * Always false here, so anything gated on it stays off.
     */
    public static boolean isDebugMode() {
        return false;
    }

    /**
     * Messages go to Log.d under the tag "MDC", and a null message is skipped.
     */
    public static void logDebug(String message) {
        if (message != null) {
            Log.d("MDC", message);
        }
    }

    public static void logError(Exception ex) {
        Log.d("MDC", "error", ex);
    }

    /**
     * Every field is zero-padded except milliseconds, which print as they are: 5 ms ends in ".5"
     * and 250 ms ends in ".250". MONTH is zero-based, hence the + 1.
     */
    public static String formatDateTime(Calendar calendar) {
        return String.format(
                "%04d-%02d-%02d %02d:%02d:%02d.%d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND),
                calendar.get(Calendar.MILLISECOND)
        );
    }

    /**
     * The pattern stops at seconds, and DateFormat.parse(String) need not consume the whole
     * string, so output from formatDateTime still parses, but its milliseconds are lost.
     */
    public static Calendar parseDateTime(String dateString) throws ParseException {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = format.parse(dateString);
        Calendar result = Calendar.getInstance();
        result.setTime(date);
        return result;
    }

    /**
     * %ta gives the abbreviated weekday in the default locale. With color on, Sunday is wrapped in
     * a red font tag and Saturday in a blue one, so the result is meant for HTML rendering.
     */
    public static String formatDateWithWeekday(Calendar date, boolean color) {
        String day = String.format("%1$ta", date);
        if (color && date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            day = "<font color=\"#cc0000\">" + day + "</font>";
        } else if (color && date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            day = "<font color=\"#0000cc\">" + day + "</font>";
        }
        return String.format(
                "%04d/%02d/%02d (%s)",
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DATE),
                day
        );
    }

    /**
     * Keeps hyphens and every character Character.isDigit accepts and drops the rest, so "Tel.
     * 12-34" becomes "12-34".
     */
    public static String extractDigits(String input) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < input.length(); ++i) {
            char ch = input.charAt(i);
            if (Character.isDigit(ch) || ch == '-') {
                b.append(ch);
            }
        }
        return b.toString();
    }

    // Converts full-width letters and digits to ASCII, upper-cases letters and replaces '0' with 'O'
    public static String normalizeAlphanumeric(String input) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < input.length(); ++i) {
            int j = input.charAt(i);
            if (('Ａ' <= j && j <= 'Ｚ') || ('ａ' <= j && j <= 'ｚ') || ('０' <= j && j <= '９')) {
                j = j - 'Ａ' + 'A';
                j = (char) j;
            }
            if ('a' <= j && j <= 'z') {
                j = j - 'a' + 'A';
                j = (char) j;
            } else if (j == '0') {
                j = 'O';
            }
            b.append((char) j);
        }
        return b.toString();
    }

    // Kana row index of the first character; the last index for anything that is not kana
    public static int getKanaRowIndex(String str) {
        if (str.length() >= 1) {
            char c = str.charAt(0);
            if (c == 'ヴ') {
                return 0;
            }
            if (c == 'ゔ') {
                return 0;
            }
            // Stops one entry short because each step reads entry i + 1, and tests katakana before
            // hiragana. 'キ' lies between 'カ' and 'サ' and gives 1, while 'A' matches no range and
            // gives 10.
            for (int i = 0; i < katakanaStarts.length - 1; ++i) {
                if (katakanaStarts[i] <= c && c < katakanaStarts[i + 1]) {
                    return i;
                }
                if (hiraganaStarts[i] <= c && c < hiraganaStarts[i + 1]) {
                    return i;
                }
            }
            return katakanaStarts.length - 1;
        }
        return katakanaStarts.length - 1;
    }

    public static boolean isNullOrEmpty(String s) {
        if (s == null) {
            return true;
        }
        if (s.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * nameOrder 0 joins last and first with no separator. Any other value puts first before last,
     * with a space only when both are non-empty: ("X", "Y", 1) gives "Y X" and ("X", "", 1) gives
     * "X". Null counts as empty.
     */
    public static final String formatNameWithSpace(String lastName, String firstName, int nameOrder) {
        if (lastName == null) {
            lastName = "";
        }
        if (firstName == null) {
            firstName = "";
        }
        if (nameOrder == 0) {
            return lastName + firstName;
        } else {
            if (firstName.length() >= 1 && lastName.length() >= 1) {
                return firstName + ' ' + lastName;
            } else {
                return firstName + lastName;
            }
        }
    }

    /**
     * With order 0, last, middle and first are joined directly. Otherwise a space goes before
     * middle and before last when each is non-empty, so ("L", "M", "F", 1) gives "F M L" and ("L",
     * "", "F", 1) gives "F L".
     */
    public static final String formatFullName(String last, String middle, String first, int order) {
        if (last == null) {
            last = "";
        }
        if (middle == null) {
            middle = "";
        }
        if (first == null) {
            first = "";
        }

        if (order == 0) {
            return last + middle + first;
        } else {
            StringBuffer b = new StringBuffer();
            b.append(first);
            if (middle.length() >= 1) {
                b.append(' ');
            }
            b.append(middle);
            if (last.length() >= 1) {
                b.append(' ');
            }
            b.append(last);
            return b.toString();
        }
    }

    public static final void noOp(View v) {
    }

    /**
     * Keys missing from the bundle read as 0, which scrolls to the top.
     */
    public static void restoreListPosition(Bundle savedInstanceState, ListView view) {
        int pos = savedInstanceState.getInt("listViewPositon");
        int y = savedInstanceState.getInt("listViewY");
        view.setSelectionFromTop(pos, y);
    }

    /**
     * Saves the first visible position and that row's top offset, which is negative when the row
     * is partly scrolled off. restoreListPosition reads the same two keys, spelling included. An
     * empty list saves offset 0.
     */
    public static void saveListPosition(Bundle outState, ListView view) {
        int index = view.getFirstVisiblePosition();
        int y = 0;
        View v = view.getChildAt(0);
        if (v != null) {
            y = v.getTop();
        }
        outState.putInt("listViewPositon", index);
        outState.putInt("listViewY", y);
    }

    /**
     * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<item id>", so this finds a
     * page that was already created; it returns null for a page not yet instantiated.
     */
    public static Fragment getPagerFragment(FragmentManager manager, ViewPager pager, FragmentPagerAdapter pagerAdapter, int index) {
        return manager.findFragmentByTag("android:switcher:" + pager.getId() + ":" + pagerAdapter.getItemId(index));
    }

    public static boolean isBelowOreo() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    public static void toggleCallService(Context context, boolean enabled) {
        // On O and later the receiver runs as a foreground service, started when enabled, stopped when not.
        if (!isBelowOreo()) {
            Intent intent = new Intent(context, PhoneStateBroadcastReceiverService.class);
            if (enabled) {
                ContextCompat.startForegroundService(context, intent);
            } else {
                context.stopService(intent);
            }
        }
        // On disable, PhoneCallService is started with an off-hook state extra on every API level.
        if (!enabled) {
            Intent intent = new Intent(context, PhoneCallService.class);
            intent.putExtra("state", TelephonyManager.EXTRA_STATE_OFFHOOK);
            context.startService(intent);
        }
    }

    /**
     * Scans back to the last '/', so "a/b/c.jpg" gives "c.jpg". A string without '/' comes back
     * whole, and one that ends in '/' gives "".
     */
    public static String getFileName(String str) {
        StringBuffer b = new StringBuffer();
        for (int i = str.length() - 1; i >= 0; --i) {
            char ch = str.charAt(i);
            if (ch == '/') {
                break;
            }
            b.insert(0, ch);
        }
        return b.toString();
    }

    /**
     * When a location permission is missing, context must be an Activity for the cast to succeed.
     * Throws MacAddressException for a null or empty address.
     */
    public static String getMacAddress(Context context) throws MacAddressException {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        if (fine || coarse) {
            Activity activity = (Activity) context;
            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2345);
        }
        String result = info.getMacAddress();
        if (result == null) {
            throw new MacAddressException();
        }
        if (result.length() == 0) {
            throw new MacAddressException();
        }
        return result;
    }

    /**
     * Falls back to "" when the package lookup throws.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        PackageManager manager = context.getPackageManager();
        try {
            versionName = manager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return versionName;
    }

    /**
     * True when the version name contains a 'b' or an 'a' anywhere.
     */
    public static boolean isBetaVersion(Context context) {
        String versionName = getAppVersionName(context);
        return versionName.indexOf('b') >= 0 || versionName.indexOf('a') >= 0;
    }

    /**
     * Before API 23 there is no runtime overlay permission, so the result is true.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context)) {
                return true;
            }
            return false;
        }
        return true;
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName())
        );
        // Needed when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Null or empty input gives "" instead of a lone newline, so optional lines can be joined
     * without blank gaps.
     */
    public static String appendNewline(String str) {
        if (str == null) {
            return "";
        }
        if (str.length() == 0) {
            return "";
        }
        return str + "\n";
    }

    /**
     * The first pass decodes only the bounds, and the sample size then doubles until both sides
     * fit within 2048. A 5000 x 3000 image needs 4 because 2500 is still too large, so it decodes
     * at 1250 x 750.
     */
    public static Bitmap decodeScaledBitmap(byte[] imageData) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
        options.inSampleSize = 1;

        while (options.outWidth / options.inSampleSize > 2048 || options.outHeight / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
    }
}
