/*
 * Static helpers used across the app: mapping gxname text and picid strings to relation images,
 * showing location type and battery level, building QR code bitmaps, colouring a text suffix and
 * removing emoji. The relation helpers rely on three parallel arrays with the same index order:
 * PIC_IDS, PIC_RES and PIC_NAMES. PIC_NAMES has one entry fewer, so the last id, "pic_qt", is
 * reached only as a fallback.
 */
package com.alvero.tm.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.alvero.tm.R;
import com.alvero.tm.control.AppApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 通用工具
 */
public class CommomUtils {

    /**
     * 关系图片id，与GxnameActivity的列表一一对应
     */
    private static final String[] PIC_IDS = {"pic_bb", "pic_mm", "pic_yy", "pic_nn", "pic_wg", "pic_wp",
            "pic_ss", "pic_ay", "pic_gg", "pic_jj", "pic_boy", "pic_girl", "pic_qt"};

    /**
     * PIC_RES[i] is the image for PIC_IDS[i], and several ids share one image, for example indices
     * 2 and 4. Reordering or adding an entry must change all three arrays together.
     */
    private static final int[] PIC_RES = {R.mipmap.ic_relations_dad, R.mipmap.ic_relations_mum,
            R.mipmap.ic_relations_grandpa, R.mipmap.ic_relations_grandma,
            R.mipmap.ic_relations_grandpa, R.mipmap.ic_relations_grandma,
            R.mipmap.ic_relations_uncle, R.mipmap.ic_relations_auntie,
            R.mipmap.ic_relations_auntie, R.mipmap.ic_relations_uncle, R.mipmap.ic_relations_brother,
            R.mipmap.ic_relations_sister, R.mipmap.ic_relations_default};

    /**
     * PIC_NAMES[i] is the string resource whose text maps to PIC_IDS[i]; it stops before "pic_qt",
     * which has no fixed name.
     */
    private static final int[] PIC_NAMES = {R.string.gx_name_baba, R.string.gx_name_mama,
            R.string.gx_name_yeye, R.string.gx_name_nainai, R.string.gx_name_waigong,
            R.string.gx_name_waipo, R.string.gx_name_shushu, R.string.gx_name_ayi,
            R.string.gx_name_gugu, R.string.gx_name_jiujiu, R.string.gx_name_gege,
            R.string.gx_name_jiejie};

    /**
     * 系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 系统语言
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 根据关系名称得到关系图片id：列表中的名称对应其图片id，自定义名称为"pic_qt"；
     * 名称为空时沿用原图片id
     */
    public static String getPicid(String picid, String gxname) {
        // A blank name keeps picid if it is a known id and falls back otherwise: ("pic_mm", null)
        // gives "pic_mm", and ("abc", "") gives "pic_qt".
        if (gxname == null || gxname.trim().isEmpty()) {
            return indexOf(picid) >= 0 ? picid : "pic_qt";
        }
        for (int i = 0; i < PIC_NAMES.length; i++) {
            // Compares the trimmed name with each resource string in the current locale, so
            // AppApplication.get() must be available. The picid argument is ignored once a name is
            // given.
            if (AppApplication.get().getString(PIC_NAMES[i]).equals(gxname.trim())) {
                return PIC_IDS[i];
            }
        }
        // A name not in the list counts as custom.
        return "pic_qt";
    }

    /**
     * 关系图片id对应的头像
     */
    public static int getImgTx(String picid) {
        int index = indexOf(picid);
        // Unknown or null ids get the default image.
        return index >= 0 ? PIC_RES[index] : R.mipmap.ic_relations_default;
    }

    private static int indexOf(String picid) {
        for (int i = 0; i < PIC_IDS.length; i++) {
            // equals is called on the array element, so a null picid gives -1 instead of an
            // exception.
            if (PIC_IDS[i].equals(picid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 定位方式："1" GPS，"2" WIFI，"3" 基站，"-1" 离线
     */
    public static CharSequence getLocationStr(String locType) {
        if ("1".equals(locType)) {
            return "GPS定位";
        } else if ("2".equals(locType)) {
            return "WIFI定位";
        } else if ("3".equals(locType)) {
            return "基站定位";
        } else if ("-1".equals(locType)) {
            return "离线";
        }
        // Any other value, null included, shows nothing.
        return "";
    }

    /**
     * 定位方式，离线时隐藏电量图标
     */
    public static CharSequence getLocationStr(String locType, ImageView imgPower) {
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when the
        // watch goes offline. imgPower must not be null.
        imgPower.setVisibility("-1".equals(locType) ? View.INVISIBLE : View.VISIBLE);
        return getLocationStr(locType);
    }

    /**
     * 电量（百分比）对应的电池图标
     */
    public static int getImgPower(String power) {
        int value;
        try {
            // A null or non-numeric power ends in the catch, since trim or parseInt throws.
            value = Integer.parseInt(power.trim());
        } catch (Exception e) {
            return R.mipmap.ic_power_0;
        }
        // The bands are above 75, 51 to 75, 26 to 50, 11 to 25, and 10 or less. For example "60"
        // gives ic_power_3, and values above 100 still give ic_power_4.
        if (value > 75) {
            return R.mipmap.ic_power_4;
        } else if (value > 50) {
            return R.mipmap.ic_power_3;
        } else if (value > 25) {
            return R.mipmap.ic_power_2;
        } else if (value > 10) {
            return R.mipmap.ic_power_1;
        }
        return R.mipmap.ic_power_0;
    }

    /**
     * 生成二维码
     */
    public static Bitmap generateBitmap(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII content be encoded, and MARGIN 1 keeps a one-module quiet zone
        // instead of the wider default border.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // The matrix is scaled to the requested width and height, so every x below width and
            // every y below height is a valid index.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major with stride width, matching the offset 0 and stride width passed
                    // to createBitmap.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            // Callers must handle null when encoding fails.
            return null;
        }
    }

    /**
     * 文字后接一段彩色文字
     */
    public static CharSequence setTextColor(String text, String suffix, String color) {
        // A null text becomes empty, so only the suffix is shown.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        int start = builder.length();
        builder.append(suffix);
        // Only the appended suffix is coloured: for text "abc" and suffix "12" the span covers 3
        // to 5. Color.parseColor throws IllegalArgumentException for an unknown colour string.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 去掉表情符号
     */
    public static String filterEmoji(String source) {
        if (source == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Walks by code point, so a character outside the BMP, stored as two chars, is kept or
        // dropped whole and never leaves half a surrogate pair; i advances by 1 or 2.
        while (i < source.length()) {
            int cp = source.codePointAt(i);
            if (!isEmoji(cp)) {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    /**
     * Besides the picture ranges, it drops the zero-width joiner, the combining keycap and the
     * variation selectors, so no stray joiner is left behind. A keycap digit keeps only its base:
     * "1" + U+FE0F + U+20E3 becomes "1".
     */
    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)   // 表情、符号、旗帜
                || (cp >= 0x2600 && cp <= 0x27BF) // 杂项符号、装饰符号
                || (cp >= 0x2300 && cp <= 0x23FF) // 技术符号（⌚⏰等）
                || (cp >= 0x2B00 && cp <= 0x2BFF) // 星形、箭头
                || (cp >= 0xFE00 && cp <= 0xFE0F) // 变体选择符
                || (cp >= 0xE0020 && cp <= 0xE007F)
                || cp == 0x200D || cp == 0x20E3;
    }
}
