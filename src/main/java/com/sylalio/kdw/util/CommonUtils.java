/*
 * Static helpers used across the app: date and number formatting, input validation, masking of
 * sensitive strings, mapping between "label^code" option entries and TextViews, MD5-based password
 * hashing, EditText input filters, device and app info, sharing, and routing push notifications to
 * screens. Every member is static, so callers use the class without creating it. The date
 * formatters and the last-click time are class-level state shared by all callers. The option
 * helpers write the matched code into a TextView's tag and getTextOrDefault reads it back from
 * there, while "-1" serves in both directions as the marker for "nothing selected".
 */
package com.sylalio.kdw.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.MeetDetailActivity;
import com.sylalio.kdw.activity.MyCircleActivity;
import com.sylalio.kdw.activity.MyRelationActivity;
import com.sylalio.kdw.activity.OrderDetailActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.PictureInfo;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.view.LoadingDialog;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommonUtils {

	/**
	 * Filled with year and month by formatYearMonth; each %s takes an int there.
	 */
	private static final String yearMonthFormat = "%s年%s月";

	/**
	 * Time of the last click that isFastClick accepted; it starts at 0, so the first call is never
	 * treated as a fast click.
	 */
	private static long lastClickTime;

	/**
	 * The formatters are created once when the class loads, using the default locale at that
	 * moment, and are then reused by every format call.
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());
	/**
	 * Same pattern as compactTimestampFormat; formatCompactDateTime uses this one and
	 * formatCompactTimestamp uses the other.
	 */
	private static SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss",
			Locale.getDefault());

	private static SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
			Locale.getDefault());
	private static SimpleDateFormat compactTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss",
			Locale.getDefault());
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());

	private static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());

	private static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd",
			Locale.getDefault());
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

	private static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm",
			Locale.getDefault());

	/**
	 * 格式化年份
	 * 
	 * @param millis
	 *            需要格式化的时间对象
	 * @return 按yyyy格式进行格式化后的时间字符串
	 */

	public static String formatYear(long millis) {
		return yearFormat.format(new Date(millis));
	}

	/**
	 * 格式化日期
	 * 
	 * @param millis
	 *            需要格式化的时间对象
	 * @return 按yyyy-MM-dd格式进行格式化后的时间字符串
	 */

	public static String formatDate(long millis) {
		return dateFormat.format(new Date(millis));
	}

	/**
	 * 格式化月日
	 * 
	 * @param millis
	 *            需要格式化的时间对象
	 * @return 按MM-dd格式进行格式化后的时间字符串
	 */

	public static String formatMonthDay(long millis) {
		return monthDayFormat.format(new Date(millis));
	}

	/**
	 * 格式化日期
	 * 
	 * @param millis
	 *            需要格式化的时间对象
	 * @return 按yyyy-MM-dd HH:mm:ss格式进行格式化后的时间字符串
	 */
	public static String formatDateTime(long millis) {
		return dateTimeFormat.format(new Date(millis));
	}
	/**
	 * 格式化日期
	 * 
	 * @param millis
	 *            需要格式化的时间对象
	 * @return 按yyyy-MM-dd HH:mm格式进行格式化后的时间字符串
	 */
	public static String formatMinute(long millis) {
		return minuteFormat.format(new Date(millis));
	}

	/**
	 * 格式化日期
	 * 
	 * @param millis
	 *            需要格式化的时间对象
	 * @return 按yyyyMMddHHmmss格式进行格式化后的时间字符串
	 */

	public static String formatCompactTimestamp(long millis) {
		return compactTimestampFormat.format(new Date(millis));
	}

	/**
	 * 格式化时间
	 * 
	 * @param millis
	 *            需要格式化的时间对象
	 * @return 按MM-dd HH:mm格式进行格式化后的时间字符串
	 */

	public static String formatMonthDayTime(long millis) {
		// DateFormat.format(Object) accepts a Number and treats it as epoch milliseconds, so no
		// Date wrapper is needed here.
		return monthDayTimeFormat.format(millis);
	}

	/**
	 * 将时间转换为距当前的相对描述，超过一周则按MM-dd显示
	 */
	public static String formatRelativeTime(long millis) {
		long nowTime = System.currentTimeMillis();
		// A positive difference means the time is in the past; for example, 90 minutes ago gives
		// 5,400,000 ms, and 5,400,000 / 3,600,000 = 1 shows as "1小时前".
		long difference = nowTime - millis;

		String timeString;

		if (difference >= 0 && difference < 60 * 1000) {
			timeString = "刚刚";
		} else if (difference >= 60 * 1000 && difference < 3600 * 1000) {
			timeString = difference / (60 * 1000) + "分钟前";
		} else if (difference >= 3600 * 1000 && difference < 24 * 3600 * 1000) {
			timeString = difference / (3600 * 1000) + "小时前";
		} else if (difference >= 24 * 3600 * 1000 && difference < 7 * 24 * 3600 * 1000) {
			timeString = difference / (24 * 3600 * 1000) + "天前";
		} else {
			// A difference of seven days or more, or any negative difference (a future time),
			// falls through to the MM-dd date.
			timeString = formatMonthDay(millis);
		}

		return timeString;
	}

	public static String formatTime(long timestamp) {
		return timeFormat.format(new Date(timestamp));
	}

	public static String formatCompactDateTime(long millis) {
		return compactDateTimeFormat.format(new Date(millis));
	}

	public static String formatYearMonth(Calendar calendar) {
		// Calendar.MONTH is zero-based, so month index 0 prints as 1.
		return String.format(yearMonthFormat, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1);
	}

	public static int dayDifference(long laterMillis, long theEarlierMillis) {
		// -1 marks reversed arguments, which cannot be told apart from a real result because whole
		// days are never negative.
		if (laterMillis < theEarlierMillis) {
			return -1;
		}
		// Partial days are dropped: 1.5 days (129,600,000 ms) gives 1.
		return (int) Math.floor((laterMillis - theEarlierMillis) / 86400000d);
	}

	public static boolean isValidPhone(String phone) {
		// Matches exactly 11 digits whose first three form one of the listed prefixes;
		// Pattern.matches requires the whole string to match.
		return Pattern.matches(
				"^((13[0-9])|(15[^4,\\D])|(14[57])|(17[037])|(18[0,0-9]))\\d{8}$", phone);
	}

	public static boolean isValidPlateNumber(String plateNum) {
		// Accepts exactly seven characters: one from the listed CJK ranges, one ASCII letter, then
		// five letters or digits.
		return Pattern.matches("^[\u4e00-\u9fa5\uf900-\ufa2d]{1}[A-Za-z]{1}[A-Za-z0-9]{5}$",
				plateNum);
	}

	public static boolean isValidIdCard(String idCard) {
		boolean result = false;
		// Only lengths 18 and 15 are checked; any other length returns false without applying a
		// regex.
		if (idCard.length() == 18) {
			// The 18-character form is a six-digit prefix not starting with 0, a four-digit year
			// not starting with 0, two-digit month and day fields, three digits, and a final digit
			// or X/x.
			result = Pattern
					.matches(
							"^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X|x)$",
							idCard);
		} else if (idCard.length() == 15) {
			// The 15-character form is eight digits not starting with 0, month and day fields,
			// then three digits.
			result = Pattern.matches("^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$",
					idCard);
		}

		return result;
	}

	public static boolean isChineseName(String name) {
		// Requires at least one character, and every character must come from the listed CJK
		// ranges; an empty string fails.
		return name.matches("^[\\u4e00-\\u9fa5\\uf900-\\ufa2d]+$");
	}

	public static boolean isValidPassword(String password) {
		// The whole string must be 6 to 12 ASCII letters or digits; anything else, including
		// spaces or punctuation, fails.
		return Pattern.matches("^[0-9a-zA-Z]{6,12}", password);
	}

	public static String maskPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return "";
		} else if (phone.length() < 11) {
			return phone;
		} else {
			// Keeps the first three and last four characters: "12345678901" becomes "123****8901".
			// Strings shorter than 11 are returned unmasked.
			return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
		}
	}

	/**
	 * 隐藏七位字符串，只保留前两位
	 */
	public static String maskSevenCharCode(String stringCode) {
		// Only strings of exactly seven characters are masked; any other length gives "" rather
		// than the input. "AB12345" becomes "AB*****".
		if (TextUtils.isEmpty(stringCode) || stringCode.length() != 7) {
			return "";
		}

		return stringCode.substring(0, 2) + "*****";
	}

	public static String maskName(String name) {
		if (TextUtils.isEmpty(name)) {
			return "";
		} else {
			String trimedName = name.trim();

			// A trimmed length below 2 returns the original untrimmed name; otherwise the first
			// and last trimmed characters are kept, so "abc" and "ab" both give "a***" plus their
			// last letter.
			if (trimedName.length() < 2) {
				return name;
			} else {
				return trimedName.substring(0, 1) + "***"
						+ trimedName.substring(trimedName.length() - 1);

			}
		}
	}

	/**
	 * 在银行卡号的第3位和第7位之后各添加两个空格。
	 * 
	 * @param account
	 *            银行卡号
	 * @return 转换后的银行卡号
	 */
	public static String formatBankCard(String account) {
		String result = "";
		if (account.length() < 3) {
			return account;
		}

		// "12345" becomes "123  45", and exactly three characters give "123" followed by two
		// spaces.
		if (account.length() >= 3 && account.length() <= 7) {
			result = account.substring(0, 3) + "  " + account.substring(3);
		}

		// "1234567890" becomes "123  4567  890".
		if (account.length() > 7) {
			result = account.substring(0, 3) + "  " + account.substring(3, 7) + "  "
					+ account.substring(7);
		}

		return result;
	}

	/**
	 * 将字符串转换为金额BigDecimal,采用四舍五入<br/>
	 * 当转换不成功时，以0参与运算
	 */
	public static BigDecimal parseAmount(String str) {
		BigDecimal result;
		try {
			// The string is parsed exactly and then rounded half-up to two places: "1.005" gives
			// 1.01.
			result = new BigDecimal(str).setScale(2, BigDecimal.ROUND_HALF_UP);
		} catch (NumberFormatException nfe) {
			// An unparseable string gives 0 with scale 0, not 0.00.
			result = new BigDecimal(0);
		}

		return result;
	}

	/**
	 * 将字符串转换为金额BigDecimal,采用四舍五入<br/>
	 * 当转换不成功时，以0参与运算
	 */
	public static BigDecimal parseAmountSafe(String str) {
		BigDecimal result;
		try {
			result = new BigDecimal(str).setScale(2, BigDecimal.ROUND_HALF_UP);
		} catch (NumberFormatException nfe) {
			result = new BigDecimal(0);
		}

		return result;
	}

	/**
	 * 判断是否快速点击
	 */
	public static boolean isFastClick() {
		long currentClickTime = System.currentTimeMillis();
		// lastClickTime is updated only when a click is accepted, so the 500 ms window runs from
		// the last accepted click: with an accepted click at 1000, a click at 1300 is rejected and
		// one at 1600 is accepted.
		long elapsedTime = currentClickTime - lastClickTime;

		// 如果两次点击按钮之间的间隔小于500毫秒则不执行(使用连点控制)
		if (0 < elapsedTime && elapsedTime < 500L) {
			return true;
		}

		lastClickTime = currentClickTime;

		return false;
	}

	/**
	 * 获取图片名
	 */
	public static String extractImageName(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				// Group 1 is the shortest run of non-slash characters after a slash that is
				// followed by an image extension or '?'. For a path ending in /img/photo.png it is
				// "photo".
				Pattern pattern = Pattern.compile("/([^/]*?)(.jpg|.bmp|.gif|.png|.gif|\\?)");
				Matcher matcher = pattern.matcher(url);
				if (matcher.find()) {
					return matcher.group(1);
				}
				// When nothing matches, the full URL is returned; inputs without an http or https
				// prefix are also returned unchanged.
				return url;
			}

			return url;
		}
		return url;

	}

	/**
	 * 设置数字关联值
	 * 
	 * @param value
	 * @param tv
	 * @param values
	 *            值^数字
	 */
	public static void setTextFromOptions(String value, TextView tv, String[] values) {
		// Null, blank or "-1" input clears both the text and the tag, so getTextOrDefault later
		// falls back to its default.
		if (value == null || TextUtils.isEmpty(value.trim()) || "-1".equals(value.trim())) {
			tv.setText("");
			tv.setTag("");
		} else {

			for (String strings : values) {
				String[] split = strings.split("\\^");
				// Each entry is "label^code". The trimmed value is matched against the code: with
				// {"Yes^1","No^0"} and "0", the text becomes "No" and the tag "0".
				if (split.length == 2 && split[1].equals(value.trim())) {
					tv.setText(split[0]);
					tv.setTag(split[1]);
					return;
				}
			}

			// 如果没有匹配则显示空
			tv.setText("");
			tv.setTag("");
		}
	}

	/**
	 * 设置多选的数字关联值
	 * 
	 * @param array
	 * @param tv
	 * @param values
	 *            值^数字
	 */
	public static void setMultiSelectText(String[] array, TextView tv, String[] values) {
		if (array.length == 0) {
			tv.setText("");
			tv.setTag("");
		} else {
			String text = "";
			String tag = "";
			for (int i = 0; i < array.length; i++) {
				for (String strings : values) {
					String[] split = strings.split("\\^");
					// An entry that is not exactly "label^code" ends the search for the current
					// code, so entries after it are not checked for that code.
					if (split.length != 2) {
						break;
					}
					// Codes with no matching entry are skipped. For array {"1","3"} and values
					// {"A^1","B^2","C^3"} the text becomes "A,C" and the tag "1,3".
					if (split[1].equals(array[i])) {
						text += split[0] + ",";
						tag += split[1] + ",";
						// 找到对应就退出循环
						break;
					}
				}
			}
			// Text and tag each get one comma per match, so the same trailing comma is removed
			// from both together.
			if (!text.isEmpty()) {
				text = text.substring(0, text.length() - 1);
				tag = tag.substring(0, tag.length() - 1);
			}
			tv.setText(text);
			tv.setTag(tag);

		}
	}

	/**
	 * 获取多选关联的值
	 */
	public static String joinOptionNames(String[] array, String[] values) {
		String text = "";
		// An empty array returns "", as does an array where no code matches.
		if (array.length == 0) {

		} else {

			for (int i = 0; i < array.length; i++) {
				for (String strings : values) {
					String[] split = strings.split("\\^");
					if (split.length != 2) {
						break;
					}
					if (split[1].equals(array[i])) {
						text += split[0] + ",";
						// 找到对应就退出循环
						break;
					}
				}
			}
			if (!text.isEmpty()) {
				text = text.substring(0, text.length() - 1);
			}
		}
		return text;
	}

	/**
	 * 设置数字关联值
	 * 
	 * @param code
	 * @param tv
	 * @param values
	 *            值^数字
	 */
	public static void setTextFromOptionsByCode(int code, TextView tv, String[] values) {
		setTextFromOptions("" + code, tv, values);
	}

	/**
	 * 获取关联值
	 * 
	 * @param value
	 * @param values
	 *            值^数字
	 */
	public static String lookupOptionName(String value, String[] values) {
		// Unlike setTextFromOptions, the value is not trimmed here, so " 1" does not match code
		// "1".
		if ("-1".equals(value))
			return "";

		for (String strings : values) {
			String[] split = strings.split("\\^");
			if (split.length == 2 && split[1].equals(value)) {
				return split[0];
			}
		}

		return "";
	}

	/**
	 * 获取关联值
	 * 
	 * @param code
	 * @param values
	 *            值^数字
	 */
	public static String lookupOptionNameByCode(int code, String[] values) {
		return lookupOptionName("" + code, values);
	}

	/**
	 * 根据option设置文本和tag
	 * 
	 * @param value
	 */
	public static void setTextAndTagFromOption(TextView tv, String value) {
		// "-1" clears the text; the final line then clears the tag.
		if ("-1".equals(value)) {
			tv.setText("");
		} else {
			String[] str = value.split("\\^");
			if (str.length == 2) {
				tv.setText(str[0]);
				tv.setTag(str[1]);
				return;
			}
			// A value that is not "label^code" is shown as-is and gets an empty tag.
			tv.setText(value);
		}
		tv.setTag("");
	}

	/**
	 * 根据option设置文本和tag
	 * 
	 * @param code
	 */
	public static void setTextAndTagFromCode(TextView tv, int code) {
		// An int converted to a string never contains '^', so this shows the number as text with
		// an empty tag, except -1, which clears the view.
		setTextAndTagFromOption(tv, "" + code);
	}

	/**
	 * 判断SD卡是否安装成功
	 */
	public static boolean isSdCardMounted() {
		String sdStatus = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) {
			return false;
		}
		return true;
	}

	/**
	 * 判断外部存储是否可读。
	 */
	public static boolean isStorageAvailable() {
		boolean ex = false, res = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Both a read-write mount and a read-only mount count as readable.
			ex = res = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			ex = true;
		}

		return ex || res;
	}

	/**
	 * 加密明文密码为hex字符串
	 * 
	 * @param plaintextPassword
	 *            明文密码
	 * @return 加密后的结果
	 */
	public static String encryptPassword(String plaintextPassword) {
		// The plaintext doubled acts as both password and salt, so the first digest input is the
		// plaintext four times in a row; for example "ab" gives "abababab".
		String salt = plaintextPassword + plaintextPassword;
		return encryptWithSalt(salt, salt, 2);
	}

	public static String encryptWithSalt(String password, String salt, int iterations) {
		byte[] encryptedBytes = null;
		// With iterations = 2 (the value encryptPassword passes), realIteration is 1: one MD5 of
		// salt+password followed by one more MD5 of that digest. Any value of 1 or less gives a
		// single MD5.
		int realIteration = iterations - 1 > 0 ? iterations - 1 : 0;

		String resultAfterMd5 = "";
		// 不满二重加密,直接加盐
		if (realIteration < 1) {
			resultAfterMd5 = salt + password;
			encryptedBytes = md5DigestOfString(resultAfterMd5);
		}
		// 进行二次加密，先对密码进行加盐，再进行多次md5
		else {
			resultAfterMd5 = salt + password;
			encryptedBytes = md5DigestOfString(resultAfterMd5);

			for (int i = 0; i < realIteration; i++) {

				encryptedBytes = md5DigestOfBytes(encryptedBytes);
			}
		}
		String result = "";
		// An MD5 digest is 16 bytes, so this loop yields 32 hex characters.
		for (int i = 0; i < 16; i++) {
			result = result + byteToHex(encryptedBytes[i]);
		}

		return result.toUpperCase(Locale.getDefault());
	}

	/**
	 * 对明文密码进行md5加密，获得md5散列值
	 * 
	 * @param plaintextPassword
	 *            明文密码
	 * @return 散列值
	 */
	public static String md5Hex(String plaintextPassword) {
		byte[] encryptedBytes = md5DigestOfString(plaintextPassword);
		String result = "";
		for (int i = 0; i < 16; i++) {
			result = result + byteToHex(encryptedBytes[i]);
		}
		return result;
	}

	public static byte[] md5DigestOfString(String plaintext) {
		byte[] encryptedBytes = null;
		try {
			java.security.MessageDigest md = MessageDigest.getInstance("md5");
			// getBytes() uses the platform default charset, so the digest of non-ASCII input
			// depends on that charset.
			encryptedBytes = md.digest(plaintext.getBytes());
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}
		return encryptedBytes;
	}

	public static byte[] md5DigestOfBytes(byte[] plaintextInBytes) {
		byte[] encryptedBytes = null;
		try {
			java.security.MessageDigest md = MessageDigest.getInstance("md5");
			encryptedBytes = md.digest(plaintextInBytes);
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}
		return encryptedBytes;
	}

	public static String byteToHex(byte b) {
		// Returns hex String representation of byte b
		char hexDigit[] = {
				'0',
				'1',
				'2',
				'3',
				'4',
				'5',
				'6',
				'7',
				'8',
				'9',
				'A',
				'B',
				'C',
				'D',
				'E',
				'F'
		};
		// The byte is promoted to int with sign extension before the shift, and masking with 0x0f
		// keeps only the nibble: byte -1 (0xFF) gives "FF". The digits are uppercase.
		char[] array = { hexDigit[(b >>> 4) & 0x0f], hexDigit[b & 0x0f] };
		return new String(array);
	}

	public static byte[] base64Decode(String imgStr) {
		// 对字符串进行Base64解码

		return Base64.decode(imgStr, Base64.DEFAULT);
	}

	public static String base64Encode(byte[] bytes) {
		// Base64.DEFAULT adds line breaks to long output, and decoding with the same flag accepts
		// them.
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/**
	 * 以百分比的形式格式化数字
	 * 
	 * @param src
	 *            要格式化的数字
	 * @return String 返回格式化后的字符串
	 */

	public static String formatPercent(double src) {
		// The value is not multiplied by 100: 12.3 gives "12.30%". The decimal separator follows
		// the default locale.
		return String.format(Locale.getDefault(), "%.2f%%", src);
	}

	/**
	 * 将数字按三位一组格式化为整数
	 * 
	 * @param src
	 *            要格式化的数字
	 * @return String 返回格式化后的字符串
	 */
	public static String formatGroupedInteger(double src) {
		// Rounds to a whole number and adds grouping separators for the default locale; in an
		// English locale, 1234567.8 gives "1,234,568".
		return String.format(Locale.getDefault(), "%,.0f", src);
	}

	/**
	 * 将数字按三位一组格式化为两位小数
	 * 
	 * @param src
	 *            要格式化的数字
	 * @return String 返回格式化后的字符串
	 */
	public static String formatGroupedTwoDecimals(double src) {
		return String.format(Locale.getDefault(), "%,.2f", src);
	}

	/**
	 * 将数字格式化为整数
	 * 
	 * @param src
	 *            要格式化的数字
	 * @return String 返回格式化后的字符串
	 */
	public static String formatRoundedInteger(double src) {
		return String.format(Locale.getDefault(), "%.0f", src);
	}

	/**
	 * 将数字格式化为两位小数
	 * 
	 * @param src
	 *            要格式化的数字
	 * @return String 返回格式化后的字符串
	 */
	public static String formatTwoDecimals(double src) {
		return String.format(Locale.getDefault(), "%.2f", src);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dpToPx(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest integer: 15 dp at
		// density 1.5 is 22.5, which becomes 23 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int pxToDp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px
	 */
	public static int spToPx(Context context, float spValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px 的单位 转成为 sp
	 */
	public static int pxToSp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 去掉字符串尾部多余的0
	 */
	public static String trimTrailingZeros(String src) {
		// Applies only when a '.' appears after the first character: "12.500" becomes "12.5", and
		// "3.000" becomes "3." and then "3". Strings without a dot, such as "100", are left alone.
		if (src.indexOf(".") > 0) {
			src = src.replaceAll("0+?$", "");
			src = src.replaceAll("[.]$", "");
		}
		return src;
	}

	/**
	 * 直接拨打电话
	 * 
	 * @param number
	 *            手机号码
	 */
	public static void callPhone(String number) {
		dialPhone(number, true);
	}

	public static void dialPhone(String phone, boolean b) {
		Intent intent;
		// true uses ACTION_CALL, which places the call immediately; false uses ACTION_DIAL, which
		// only opens the dialer with the number filled in.
		if (b) {
			intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phone));
		} else {
			intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phone));
		}

		// The activity is started from the application object, not from an Activity, so it needs
		// NEW_TASK to be placed in a task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ApplicationController.getInstance().startActivity(intent);
	}

	/**
	 * 动态设置EditText显示的小数位数
	 * 
	 * @param editText
	 *            动态调整小数位数的EditText
	 * @param decimals
	 *            需要设置的小数点后位数
	 * @param maxValue
	 *            允许输入的最大值，-1表示不限制
	 */

	public static void limitDecimalInput(final EditText editText, final int decimals,
			final double maxValue) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The regex checks below test the original text s, while the edits build up in
				// tempStr.
				String tempStr = s.toString();
				// 判断是否以多个0开头
				if (s.toString().matches("^0{2,}\\d*\\.?\\d*")) {
					// 将开头的多个0替换为一个0
					tempStr = tempStr.replaceAll("^0+", "0");
				}
				// Strips all leading zeros when a nonzero digit follows the first zero. "007" only
				// becomes "07" in the pass above, but setText reruns this watcher, and the next
				// pass turns "07" into "7".
				if (s.toString().matches("^0[1-9]+[\\d\\.]*")) {
					tempStr = tempStr.replaceAll("^0+", "");
				}
				// 得到小数点位置
				int split = tempStr.indexOf(".");
				if (split != -1) {
					if (split == 0) {
						// A leading dot gets a zero in front: ".5" becomes "0.5".
						tempStr = 0 + tempStr;
					} else {
						// thisDecimals counts the dot as well: with decimals 2, "3.14159" has
						// split 1 and thisDecimals 6 > 3, so it is cut to "3.14".
						int thisDecimals = tempStr.length() - split;
						if (thisDecimals > decimals + 1) {
							tempStr = tempStr.substring(0, split + decimals + 1);
						}
					}
				}

				// -1 is compared exactly and turns the upper limit off.
				if (maxValue != -1) {
					if (!TextUtils.isEmpty(tempStr)) {
						try {
							// Values at or above the limit are replaced by the limit: with
							// maxValue 100, "150" becomes "100.0" and then "100".
							if (Double.valueOf(tempStr) >= maxValue) {
								tempStr = "" + maxValue;
								tempStr = trimTrailingZeros(tempStr);
							}
						} catch (Exception e) {
							// Text that Double cannot parse is replaced by "0".
							tempStr = "0";
						}

					}
				}

				// setText fires this watcher again. Writing only when the text changed stops the
				// recursion once a pass leaves the text unchanged, and moving the cursor to the
				// end keeps typing after the rewritten text.
				if (!s.toString().equals(tempStr)) {
					editText.setText(tempStr);
					editText.setSelection(editText.length());
				}
			}
		});
	}

	/**
	 * 动态设置EditText显示的小数位数为一位
	 * 
	 * @param editText
	 */
	public static void limitOneDecimalInput(EditText editText, double maxValue) {
		limitDecimalInput(editText, 1, maxValue);
	}

	public static void stripLeadingZeros(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 判断是否以0开头，如果是，则去掉开头的0
				if (s.toString().startsWith("0")) {
					// The lazy "^0+?" removes one zero per call, and setText reruns the watcher
					// until no leading zero remains: "007" becomes "07" and then "7". A lone "0"
					// becomes "".
					editText.setText(s.toString().replaceAll("^0+?", ""));
					editText.setSelection(editText.length());
				}
			}
		});
	}

	/**
	 * 检查是否以" "开头,如果是，去掉开头的" "
	 * 
	 * @param editText
	 *            需要检测的EditTex
	 */
	public static void stripLeadingSpaces(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().matches("^\\s+[\\w\\W]*")) {
					// setText from onTextChanged triggers the watcher again, but the result no
					// longer starts with whitespace, so the recursion ends after one more call.
					// The cursor position is not restored.
					editText.setText(s.toString().replaceAll("^\\s+", ""));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public static <T> T[] concatArrays(T[] first, T[] second) {
		// Arrays.copyOf keeps the runtime component type of first and pads it to the combined
		// length; with lengths 2 and 3, second fills indices 2 to 4.
		T[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	public static <T> T[] concatAllArrays(T[] first, T[]... rest) {
		int totalLength = first.length;
		for (T[] array : rest) {
			totalLength += array.length;
		}
		// The result is sized once from all lengths, and offset advances by each array's length so
		// the arrays are laid out in argument order.
		T[] result = Arrays.copyOf(first, totalLength);
		int offset = first.length;
		for (T[] array : rest) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}

	public static float measureTextWidth(TextView tv, CharSequence text) {
		// The view's own paint is used, so its text size and typeface apply to the measurement.
		TextPaint paint = tv.getPaint();
		return paint.measureText(text.toString());
	}

	public static void checkRadioButtonById(RadioGroup group, int id) {

		// Nothing is done when the id is already checked or is not found in the group; checking a
		// button lets RadioGroup uncheck the others.
		if (group.getCheckedRadioButtonId() != id) {
			View newChild = group.findViewById(id);
			if (null != newChild) {
				RadioButton rb = (RadioButton) newChild;
				rb.setChecked(true);
			}
		}

	}

	public static String fragmentTagForPager(int pagerId, long fragmentId) {
		// Builds the same tag that the support FragmentPagerAdapter gives its fragments, so
		// findFragmentByTag can find the fragment for a pager id and item id.
		return "android:switcher:" + pagerId + ":" + fragmentId;
	}

	/**
	 * 判断有没有该权限
	 * 
	 * @param perm
	 */
	public static boolean hasPermission(Context context, String perm) {
		// From API 23, permissions are granted at runtime and are checked through ContextCompat;
		// any exception there counts as not granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			try {
				if (android.support.v4.content.ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED) {
				} else {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
			return true;
		} else {
			// Below API 23, the package manager reports whether the permission was granted at
			// install.
			return (context.getPackageManager().checkPermission(perm, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
		}

	}

	public static String getDeviceInfoJson(Context context) {
		String result = "";

		try {
			JSONObject mac = new JSONObject();

			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The device id is chosen in this order: the telephony device id when READ_PHONE_STATE
			// is granted, then the MAC address read below, then Settings.Secure.ANDROID_ID.
			String DEVICE_ID = "";

			if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {

				DEVICE_ID = telephonyManager.getDeviceId();
			}

			String str = "";
			FileReader localFileReader = null;
			try {
				// The wlan0 address file is tried first, and eth0 only when that file is missing;
				// with neither present, str stays "".
				localFileReader = new FileReader("/sys/class/net/wlan0/address");
			} catch (FileNotFoundException fnfe) {
				try {
					localFileReader = new FileReader("/sys/class/net/eth0/address");
				} catch (FileNotFoundException e) {
					localFileReader = null;
				}
			}

			BufferedReader localBufferedReader = null;

			try {
				if (localFileReader != null) {
					localBufferedReader = new BufferedReader(localFileReader, 1024);

					str = localBufferedReader.readLine();
				}

			} catch (IOException e) {
				// A read failure leaves str null; org.json's put with a null value removes the
				// key, so "mac" is then missing from the JSON.
				str = null;
			} finally {
				if (localFileReader != null) {
					try {
						localFileReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (localBufferedReader != null) {
					try {
						localBufferedReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			mac.put("mac", str);
			if (TextUtils.isEmpty(DEVICE_ID)) {
				DEVICE_ID = str;
			}
			if (TextUtils.isEmpty(DEVICE_ID)) {
				DEVICE_ID = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}

			mac.put("device_id", DEVICE_ID);
			// The output has the form {"mac":...,"device_id":...}; any exception along the way
			// leaves result as "".
			result = mac.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取app的版本名
	 */
	public static String getVersionName() {
		String result = "";
		try {
			PackageInfo info;
			PackageManager pm = ApplicationController.getInstance().getPackageManager();
			info = pm.getPackageInfo(ApplicationController.getInstance().getPackageName(), 0);

			result = info.versionName;
			// A null or empty versionName is returned as "". On failure the error is logged and ""
			// is returned.
			if (result == null || result.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Logger.e(e.toString());
		}
		return result;
	}

	/**
	 * 获取app的版本号
	 */
	public static int getVersionCode() {
		int result = 0;
		try {
			PackageInfo info;
			PackageManager pm = ApplicationController.getInstance().getPackageManager();
			info = pm.getPackageInfo(ApplicationController.getInstance().getPackageName(), 0);

			// On failure the error is logged and 0 is returned.
			result = info.versionCode;
		} catch (Exception e) {
			Logger.e(e.toString());
		}
		return result;
	}

	/**
	 * 获取share
	 * 
	 * @param title
	 * @param content
	 * @param url
	 * @param activity
	 */
	public static ShareAction buildShareAction(String title, String content, String url,
			Activity activity) {
		ShareAction shareAction = new ShareAction(activity)
				.setDisplayList(ApiConfig.shareMediaList).withText(content).withTitle(title)
				.withTargetUrl(url)
				.withMedia(new UMImage(ApplicationController.getInstance(), BitmapFactory
						.decodeResource(ApplicationController.getInstance().getResources(),
								R.mipmap.ic_launcher)));
		// Config.dialog is a static field of the share library, so each call replaces the progress
		// dialog with one bound to this activity.
		Config.dialog = new LoadingDialog(activity);
		return shareAction;
	}

	/**
	 * 分享
	 * 
	 * @param title
	 * @param content
	 * @param url
	 * @param activity
	 */
	public static void share(String title, String content, String url, Activity activity) {
		ShareAction shareAction = buildShareAction(title, content, url, activity);

		shareAction.open();

	}

	public static String getTextOrEmpty(TextView text) {
		// Reads the view's tag, not its visible text; the option setters above store the selected
		// code there.
		return getTextOrDefault(text, "");
	}

	public static String getTextOrDash(TextView text) {
		// "-1" is the same marker the option setters treat as "nothing selected", so the value can
		// be passed back to them as-is.
		String defaultStr = "-1";
		return getTextOrDefault(text, defaultStr);
	}

	public static String getTextOrDefault(TextView text, String defaultStr) {
		// A null view, a null tag, or a tag whose string is empty all give the default.
		if (text != null && text.getTag() != null && !TextUtils.isEmpty(text.getTag().toString())) {
			return text.getTag().toString();
		}
		return defaultStr;
	}

	/**
	 * 把id为-1的图片经处理后依次放到requestHashMap
	 * 
	 * @param requestHashMap
	 * @param pictureInfos
	 * @param pictureName
	 */
	public static void putPictureUrls(Map<String, String> requestHashMap,
			ArrayList<PictureInfo> pictureInfos, String pictureName) {
		int serverPicCount = 0;
		for (int i = 0; i < pictureInfos.size(); i++) {
			PictureInfo picture = pictureInfos.get(i);
			// Only pictures with id -1 are added. Keys count from 1 over those pictures only: with
			// pictureName "pic" and ids {5,-1,-1}, the keys are "pic1" and "pic2". Each value
			// comes from ImageUtils.encodeThumbnailBase64 applied to the picture URL.
			if (picture.getId() == -1) {
				requestHashMap.put(pictureName + (++serverPicCount),
						ImageUtils.encodeThumbnailBase64(picture.getPicUrl()));
			}
		}
	}

	/**
	 * 根据推送类型打开对应页面
	 */
	public static void handlePushNotification(Context context, String type, String id,
			String messageId) {
		// An empty type returns before the "has_notify" preference is changed.
		if (TextUtils.isEmpty(type)) {
			Logger.e("notifyDeal type is empty");
			return;
		}
		// The flag is cleared before routing, so it stays cleared even when the type is unknown or
		// the id fails to parse.
		PreferenceHelper.putBoolean(context, "has_notify", false);
		try {

			// Each type opens one screen with messageId attached. Types with no branch below open
			// nothing.
			if ("901".equals(type)) {
				// The id is parsed as a Long for order screens and as an Integer for circle and
				// meet screens; a parse failure is caught and logged below.
				context.startActivity(new Intent(context, OrderDetailActivity.class).putExtra(
						"orderId", Long.valueOf(id)).putExtra("messageId", messageId));

			} else if ("902".equals(type)) {
				context.startActivity(new Intent(context, OrderDetailActivity.class).putExtra(
						"orderId", Long.valueOf(id)).putExtra("messageId", messageId));
			} else if ("903".equals(type)) {
				// Same screen as the other order types, but with currentItem set to 1.
				context.startActivity(new Intent(context, OrderDetailActivity.class).putExtra(
						"orderId", Long.valueOf(id)).putExtra("messageId", messageId)
						.putExtra("currentItem", 1));

			} else if ("904".equals(type)) {
				context.startActivity(new Intent(context, OrderDetailActivity.class).putExtra(
						"orderId", Long.valueOf(id)).putExtra("messageId", messageId));
			} else if ("905".equals(type)) {

				context.startActivity(new Intent(context, MyRelationActivity.class).putExtra(
						"checkId", R.id.rb_relation_fans).putExtra("messageId", messageId));
			} else if ("906".equals(type)
					|| "911".equals(type)) {
				context.startActivity(new Intent(context, MyCircleActivity.class).putExtra(
						"ownerId", Integer.valueOf(id)).putExtra("messageId", messageId));
			} else if ("907".equals(type)) {
				// These types ignore id and open the circle screen with ownerId -1 and isMyCard
				// set to true.
				context.startActivity(new Intent(context, MyCircleActivity.class).putExtra(
						"ownerId", -1).putExtra("isMyCard", true).putExtra("messageId", messageId));
			} else if ("908".equals(type)) {
				context.startActivity(new Intent(context, MyCircleActivity.class).putExtra(
						"ownerId", -1).putExtra("isMyCard", true).putExtra("messageId", messageId));
			} else if ("909".equals(type)
					|| "910".equals(type)
					|| "912".equals(type)) {

				context.startActivity(new Intent(context, MeetDetailActivity.class).putExtra(
						"partyId", Integer.valueOf(id)).putExtra(
						"messageId", messageId));
			} else if ("913".equals(type)) {
				context.startActivity(new Intent(context, OrderDetailActivity.class).putExtra(
						"orderId", Long.valueOf(id)).putExtra("messageId", messageId));
			} else if ("914".equals(type)) {
				context.startActivity(new Intent(context, OrderDetailActivity.class).putExtra(
						"orderId", Long.valueOf(id)).putExtra("messageId", messageId));
			}

		} catch (Exception e) {
			// Catches failed id parsing and any exception from startActivity, so a bad push
			// payload is only logged.
			Logger.e("notifyDeal error:", e.toString());
		}
	}
}
