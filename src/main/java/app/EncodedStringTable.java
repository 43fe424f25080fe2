/*
 * Builds a fixed table of 45 strings when the class first loads, then writes chosen entries by
 * index into a Gson JsonWriter, either as an object member name or as a string value. The static
 * initializer first sets the key fields through initKeys. It then produces every entry through one
 * of two decoders, decodeSequence or decodeChars, and each decoder hands its string back in a
 * one-element array. Both decoders reach individual steps through reflection and cache each method
 * in ReflectionCache.methods, so the first decode that needs a method loads it and later decodes
 * reuse it. A decoder failure is unwrapped to its cause and rethrown unchecked, which aborts class
 * initialization.
 */
package app;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Writes entries of an encoded string table as JSON names or values. The table is decoded once
 * when the class is loaded.
 */
public final class EncodedStringTable implements IndexedJsonWriter {

    /**
     * Key bytes used by decodeSequence both to read an entry's length and as the source of each
     * character step; when this is null, decodeSequence uses shortKey for both instead.
     */
    private static byte[] byteKey;
    /**
     * Key table used by decodeSequence for the length lookup and the character steps whenever
     * byteKey is null.
     */
    private static short[] shortKey;
    /**
     * XORed with a constant and added to key positions; it is also passed raw to the reflective
     * position lookup in decodeSequence.
     */
    private static int keyA;
    /**
     * Passed with lengthSeed to the first reflective call of decodeSequence, and, after an XOR
     * with a constant, added to a length read from a key table.
     */
    private static int keyB;
    /**
     * Handed to the reflective call that produces the first character of each decodeSequence
     * entry.
     */
    private static int keyC;
    /**
     * Mixed with a constant to unpack decodeChars data, and passed raw to the per-character
     * reflective call.
     */
    private static long keyD;
    /**
     * Decoded entries, indexed 0 to 44; assigned once at the end of the static initializer and
     * read only by writeName and writeValue.
     */
    private static final String[] strings;

    static {
        // Must run first, because both decoders read keyA through keyD and the key tables, which
        // have no values until initKeys assigns them.
        initKeys();
        long packedPositionForGroup24 = ExpandableListView.getPackedPositionForGroup(0);
        // The ternary chain is the signum of the packed position (-1, 0 or 1), so the index
        // differs from the constant by at most one; the same signum pattern recurs throughout this
        // block.
        int index24 = (packedPositionForGroup24 < 0L ? -1 : packedPositionForGroup24 == 0L ? 0 : 1) - 276322933;
        double decDegrees24 = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        short addend24 = (short) (decDegrees24 > 0.0 ? 1 : decDegrees24 == 0.0 ? 0 : -1);
        byte mask24 = (byte) (TextUtils.indexOf("", '0', 0, 0) + 29);
        int seed24 = -1593659914 - TextUtils.indexOf("", '0');
        int lengthSeed24 = ImageFormat.getBitsPerPixel(0) - 27;
        // Entries go into this local array and reach the strings field only after all 45 exist, so
        // no reader can see a partly filled table.
        String[] table = new String[45];
        Object[] out24 = new Object[1];
        // decodeSequence takes a key-table start index, an addend and a mask applied to every key
        // element, a seed for the first character and a length seed, and leaves its string in
        // out24[0].
        decodeSequence(index24, addend24, mask24, seed24, lengthSeed24, out24);
        String entry24 = (String) out24[0];
        long elapsedCpuTime11 = android.os.Process.getElapsedCpuTime();
        // Entries are decoded in a fixed order unrelated to their table index; each result waits
        // in a local until the bulk assignment near the end.
        int index11 = (elapsedCpuTime11 < 0L ? -1 : elapsedCpuTime11 == 0L ? 0 : 1) - 276322906;
        // Shifting the thread id right by 22 gives 0 for any id below 4194304, so the addend is
        // then 0.
        short addend11 = (short) (android.os.Process.myTid() >> 22);
        byte mask11 = (byte) (-105 - TextUtils.lastIndexOf("", '0'));
        int seed11 = android.os.Process.getGidForName("") - 1593659913;
        int lengthSeed11 = -51 - TextUtils.getTrimmedLength("");
        Object[] out11 = new Object[1];
        decodeSequence(index11, addend11, mask11, seed11, lengthSeed11, out11);
        String entry11 = (String) out11[0];
        int seed37 = Drawable.resolveOpacity(0, 0) + 1;
        char[] data37 = {};
        Object[] out37 = new Object[1];
        // decodeChars receives a seed and packed char data; the decoded string arrives in
        // out37[0].
        decodeChars(seed37, data37, out37);
        String entry37 = (String) out37[0];
        int seed28 = 1 - (ViewConfiguration.getTouchSlop() >> 8);
        char[] data28 = {};
        Object[] out28 = new Object[1];
        decodeChars(seed28, data28, out28);
        String entry28 = (String) out28[0];
        int seed43 = 1 - Color.red(0);
        char[] data43 = {};
        Object[] out43 = new Object[1];
        decodeChars(seed43, data43, out43);
        String entry43 = (String) out43[0];
        int seed36 = Color.red(0) + 1;
        char[] data36 = {};
        Object[] out36 = new Object[1];
        decodeChars(seed36, data36, out36);
        String entry36 = (String) out36[0];
        int index19 = Drawable.resolveOpacity(0, 0) - 276322900;
        long elapsedRealtimeNanos19 = SystemClock.elapsedRealtimeNanos();
        short addend19 = (short) ((elapsedRealtimeNanos19 < 0L ? -1 : elapsedRealtimeNanos19 == 0L ? 0 : 1) - 1);
        byte mask19 = (byte) (114 - TextUtils.lastIndexOf("", '0', 0, 0));
        int seed19 = ExpandableListView.getPackedPositionChild(0L) - 1593659919;
        int lengthSeed19 = android.os.Process.getGidForName("") - 28;
        Object[] out19 = new Object[1];
        decodeSequence(index19, addend19, mask19, seed19, lengthSeed19, out19);
        String entry19 = (String) out19[0];
        // Shifting a small platform constant right by 16 gives 0 for any value below 65536, so
        // such terms move the constant only when the platform value is that large.
        int index44 = -276322873 - (ViewConfiguration.getPressedStateDuration() >> 16);
        short addend44 = (short) TextUtils.getOffsetAfter("", 0);
        byte mask44 = (byte) (View.getDefaultSize(0, 0) + 40);
        int seed44 = -1593659965 - TextUtils.indexOf("", '0');
        float pointLength44 = PointF.length(0.0F, 0.0F);
        int lengthSeed44 = (pointLength44 > 0.0F ? 1 : pointLength44 == 0.0F ? 0 : -1) - 54;
        Object[] out44 = new Object[1];
        decodeSequence(index44, addend44, mask44, seed44, lengthSeed44, out44);
        String entry44 = (String) out44[0];
        int index8 = ExpandableListView.getPackedPositionGroup(0L) - 276322871;
        long uptimeMillis8 = SystemClock.uptimeMillis();
        short addend8 = (short) ((uptimeMillis8 < 0L ? -1 : uptimeMillis8 == 0L ? 0 : 1) - 1);
        byte mask8 = (byte) (Drawable.resolveOpacity(0, 0) - 72);
        int seed8 = -1593659918 - TextUtils.indexOf("", "", 0);
        int lengthSeed8 = -43 - KeyEvent.normalizeMetaState(0);
        Object[] out8 = new Object[1];
        decodeSequence(index8, addend8, mask8, seed8, lengthSeed8, out8);
        String entry8 = (String) out8[0];
        float minVolume33 = AudioTrack.getMinVolume();
        int seed33 = 1 - (minVolume33 > 0.0F ? 1 : minVolume33 == 0.0F ? 0 : -1);
        char[] data33 = {};
        Object[] out33 = new Object[1];
        decodeChars(seed33, data33, out33);
        String entry33 = (String) out33[0];
        int index2 = -276322858 - TextUtils.getOffsetBefore("", 0);
        short addend2 = (short) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
        byte mask2 = (byte) ((ViewConfiguration.getScrollBarSize() >> 8) + 55);
        long threadTime2 = SystemClock.currentThreadTimeMillis();
        // Comparing against -1 rather than 0 makes this the signum of threadTime2 + 1, so any
        // non-negative thread time gives 1.
        int seed2 = (threadTime2 < -1L ? -1 : threadTime2 == -1L ? 0 : 1) - 1593659944;
        float maxVolume2 = AudioTrack.getMaxVolume();
        int lengthSeed2 = -46 - (maxVolume2 > 0.0F ? 1 : maxVolume2 == 0.0F ? 0 : -1);
        Object[] out2 = new Object[1];
        decodeSequence(index2, addend2, mask2, seed2, lengthSeed2, out2);
        String entry2 = (String) out2[0];
        float scrollFriction25 = ViewConfiguration.getScrollFriction();
        int seed25 = scrollFriction25 > 0.0F ? 1 : scrollFriction25 == 0.0F ? 0 : -1;
        char[] data25 = {};
        Object[] out25 = new Object[1];
        decodeChars(seed25, data25, out25);
        String entry25 = (String) out25[0];
        int seed30 = -TextUtils.lastIndexOf("", '0');
        char[] data30 = {};
        Object[] out30 = new Object[1];
        decodeChars(seed30, data30, out30);
        String entry30 = (String) out30[0];
        float pointLength39 = PointF.length(0.0F, 0.0F);
        int index39 = -276322849 - (pointLength39 > 0.0F ? 1 : pointLength39 == 0.0F ? 0 : -1);
        short addend39 = (short) (ViewConfiguration.getJumpTapTimeout() >> 16);
        byte mask39 = (byte) (View.MeasureSpec.makeMeasureSpec(0, 0) + 90);
        long threadTime39 = SystemClock.currentThreadTimeMillis();
        int seed39 = -1593659913 - (threadTime39 < -1L ? -1 : threadTime39 == -1L ? 0 : 1);
        int lengthSeed39 = (ViewConfiguration.getMaximumFlingVelocity() >> 16) - 41;
        Object[] out39 = new Object[1];
        decodeSequence(index39, addend39, mask39, seed39, lengthSeed39, out39);
        String entry39 = (String) out39[0];
        int seed16 = 1 - View.resolveSize(0, 0);
        char[] data16 = {};
        Object[] out16 = new Object[1];
        decodeChars(seed16, data16, out16);
        String entry16 = (String) out16[0];
        int seed9 = 1 - (KeyEvent.getMaxKeyCode() >> 16);
        char[] data9 = {};
        Object[] out9 = new Object[1];
        decodeChars(seed9, data9, out9);
        String entry9 = (String) out9[0];
        int seed7 = 1 - TextUtils.getOffsetBefore("", 0);
        char[] data7 = {};
        Object[] out7 = new Object[1];
        decodeChars(seed7, data7, out7);
        String entry7 = (String) out7[0];
        // Color.rgb sets alpha to 0xFF, so black is 0xFF000000, which is -16777216, and adding
        // 16777217 yields a seed of 1.
        int seed10 = Color.rgb(0, 0, 0) + 16777217;
        char[] data10 = {};
        Object[] out10 = new Object[1];
        decodeChars(seed10, data10, out10);
        String entry10 = (String) out10[0];
        int seed21 = View.resolveSizeAndState(0, 0, 0) + 1;
        char[] data21 = {};
        Object[] out21 = new Object[1];
        decodeChars(seed21, data21, out21);
        String entry21 = (String) out21[0];
        int seed13 = 1 - KeyEvent.normalizeMetaState(0);
        char[] data13 = {};
        Object[] out13 = new Object[1];
        decodeChars(seed13, data13, out13);
        String entry13 = (String) out13[0];
        float fraction23 = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        int seed23 = (fraction23 > 0.0F ? 1 : fraction23 == 0.0F ? 0 : -1) + 1;
        char[] data23 = {};
        Object[] out23 = new Object[1];
        decodeChars(seed23, data23, out23);
        String entry23 = (String) out23[0];
        // Color.rgb(0, 0, 0) is -16777216, so subtracting it gives an index of -276322834, in line
        // with the other index constants.
        int index18 = -293100050 - Color.rgb(0, 0, 0);
        short addend18 = (short) (ViewConfiguration.getTapTimeout() >> 16);
        long elapsedCpuTime18 = android.os.Process.getElapsedCpuTime();
        byte mask18 = (byte) ((elapsedCpuTime18 < 0L ? -1 : elapsedCpuTime18 == 0L ? 0 : 1) - 3);
        int seed18 = -1593659913 - Drawable.resolveOpacity(0, 0);
        int lengthSeed18 = TextUtils.indexOf("", "", 0) - 35;
        Object[] out18 = new Object[1];
        decodeSequence(index18, addend18, mask18, seed18, lengthSeed18, out18);
        String entry18 = (String) out18[0];
        float scrollFriction40 = ViewConfiguration.getScrollFriction();
        int seed40 = scrollFriction40 > 0.0F ? 1 : scrollFriction40 == 0.0F ? 0 : -1;
        char[] data40 = {};
        Object[] out40 = new Object[1];
        decodeChars(seed40, data40, out40);
        String entry40 = (String) out40[0];
        int seed1 = 1 - (ViewConfiguration.getFadingEdgeLength() >> 16);
        char[] data1 = {};
        Object[] out1 = new Object[1];
        decodeChars(seed1, data1, out1);
        String entry1 = (String) out1[0];
        int index38 = -276322813 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        short addend38 = (short) KeyEvent.normalizeMetaState(0);
        byte mask38 = (byte) (View.getDefaultSize(0, 0) - 25);
        double decDegrees38 = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        int seed38 = (decDegrees38 > 0.0 ? 1 : decDegrees38 == 0.0 ? 0 : -1) - 1593659946;
        float pointLength38 = PointF.length(0.0F, 0.0F);
        int lengthSeed38 = (pointLength38 > 0.0F ? 1 : pointLength38 == 0.0F ? 0 : -1) - 50;
        Object[] out38 = new Object[1];
        decodeSequence(index38, addend38, mask38, seed38, lengthSeed38, out38);
        String entry38 = (String) out38[0];
        int index35 = (ViewConfiguration.getWindowTouchSlop() >> 8) - 276322807;
        short addend35 = (short) (ViewConfiguration.getScrollBarSize() >> 8);
        byte mask35 = (byte) (TextUtils.indexOf("", "") - 69);
        int seed35 = (ViewConfiguration.getTouchSlop() >> 8) - 1593659931;
        int lengthSeed35 = -49 - View.MeasureSpec.getMode(0);
        Object[] out35 = new Object[1];
        decodeSequence(index35, addend35, mask35, seed35, lengthSeed35, out35);
        String entry35 = (String) out35[0];
        float maxVolume12 = AudioTrack.getMaxVolume();
        int index12 = (maxVolume12 > 0.0F ? 1 : maxVolume12 == 0.0F ? 0 : -1) - 276322801;
        short addend12 = (short) Color.green(0);
        byte mask12 = (byte) (-122 - View.MeasureSpec.makeMeasureSpec(0, 0));
        int seed12 = -1593659915 - View.MeasureSpec.getMode(0);
        int lengthSeed12 = -49 - KeyEvent.normalizeMetaState(0);
        Object[] out12 = new Object[1];
        decodeSequence(index12, addend12, mask12, seed12, lengthSeed12, out12);
        String entry12 = (String) out12[0];
        int seed31 = TextUtils.indexOf("", "", 0, 0) + 1;
        char[] data31 = {};
        Object[] out31 = new Object[1];
        decodeChars(seed31, data31, out31);
        String entry31 = (String) out31[0];
        int seed26 = -ImageFormat.getBitsPerPixel(0);
        char[] data26 = {};
        Object[] out26 = new Object[1];
        decodeChars(seed26, data26, out26);
        String entry26 = (String) out26[0];
        int index34 = (ViewConfiguration.getPressedStateDuration() >> 16) - 276322793;
        short addend34 = (short) (-1 - TextUtils.indexOf("", '0', 0, 0));
        byte mask34 = (byte) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 51);
        int seed34 = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) - 1593659911;
        int lengthSeed34 = TextUtils.getCapsMode("", 0, 0) - 50;
        Object[] out34 = new Object[1];
        decodeSequence(index34, addend34, mask34, seed34, lengthSeed34, out34);
        String entry34 = (String) out34[0];
        long elapsedRealtimeNanos5 = SystemClock.elapsedRealtimeNanos();
        int index5 = -276322786 - (elapsedRealtimeNanos5 < 0L ? -1 : elapsedRealtimeNanos5 == 0L ? 0 : 1);
        short addend5 = (short) (ViewConfiguration.getTapTimeout() >> 16);
        byte mask5 = (byte) (Color.red(0) + 117);
        int seed5 = -1593659952 - View.MeasureSpec.getSize(0);
        int lengthSeed5 = -42 - TextUtils.indexOf("", '0');
        Object[] out5 = new Object[1];
        decodeSequence(index5, addend5, mask5, seed5, lengthSeed5, out5);
        String entry5 = (String) out5[0];
        int seed6 = KeyEvent.getDeadChar(0, 0) + 1;
        char[] data6 = {};
        Object[] out6 = new Object[1];
        decodeChars(seed6, data6, out6);
        String entry6 = (String) out6[0];
        float complexFloat4 = TypedValue.complexToFloat(0);
        int index4 = (complexFloat4 > 0.0F ? 1 : complexFloat4 == 0.0F ? 0 : -1) - 276322772;
        short addend4 = (short) ExpandableListView.getPackedPositionGroup(0L);
        byte mask4 = (byte) (47 - TextUtils.lastIndexOf("", '0', 0, 0));
        int seed4 = (ViewConfiguration.getMaximumFlingVelocity() >> 16) - 1593659927;
        long elapsedRealtime4 = SystemClock.elapsedRealtime();
        int lengthSeed4 = (elapsedRealtime4 < 0L ? -1 : elapsedRealtime4 == 0L ? 0 : 1) - 52;
        Object[] out4 = new Object[1];
        decodeSequence(index4, addend4, mask4, seed4, lengthSeed4, out4);
        String entry4 = (String) out4[0];
        long elapsedRealtimeNanos15 = SystemClock.elapsedRealtimeNanos();
        int seed15 = elapsedRealtimeNanos15 < 0L ? -1 : elapsedRealtimeNanos15 == 0L ? 0 : 1;
        char[] data15 = {};
        Object[] out15 = new Object[1];
        decodeChars(seed15, data15, out15);
        String entry15 = (String) out15[0];
        int index0 = View.combineMeasuredStates(0, 0) - 276322767;
        short addend0 = (short) View.MeasureSpec.getMode(0);
        byte mask0 = (byte) (-75 - TextUtils.lastIndexOf("", '0'));
        int seed0 = -1593659921 - Color.argb(0, 0, 0, 0);
        int lengthSeed0 = -44 - TextUtils.lastIndexOf("", '0');
        Object[] out0 = new Object[1];
        decodeSequence(index0, addend0, mask0, seed0, lengthSeed0, out0);
        // Entries 0 and 3 are stored straight from their out arrays; all others are copied from
        // the locals filled earlier.
        table[0] = (String) out0[0];
        table[1] = entry1;
        table[2] = entry2;
        int index17 = View.MeasureSpec.makeMeasureSpec(0, 0) - 276322754;
        short addend17 = (short) (-1 - ImageFormat.getBitsPerPixel(0));
        byte mask17 = (byte) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 125);
        int seed17 = -1593659914 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        int lengthSeed17 = -47 - TextUtils.indexOf("", '0', 0, 0);
        Object[] out17 = new Object[1];
        decodeSequence(index17, addend17, mask17, seed17, lengthSeed17, out17);
        String entry17 = (String) out17[0];
        int seed41 = 1 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        char[] data41 = {};
        Object[] out41 = new Object[1];
        decodeChars(seed41, data41, out41);
        String entry41 = (String) out41[0];
        float maxVolume42 = AudioTrack.getMaxVolume();
        int index42 = -276322743 - (maxVolume42 > 0.0F ? 1 : maxVolume42 == 0.0F ? 0 : -1);
        float minVolume42 = AudioTrack.getMinVolume();
        short addend42 = (short) (minVolume42 > 0.0F ? 1 : minVolume42 == 0.0F ? 0 : -1);
        long elapsedRealtimeNanos42 = SystemClock.elapsedRealtimeNanos();
        byte mask42 = (byte) (-6 - (elapsedRealtimeNanos42 < 0L ? -1 : elapsedRealtimeNanos42 == 0L ? 0 : 1));
        float scrollFriction42 = ViewConfiguration.getScrollFriction();
        int seed42 = (scrollFriction42 > 0.0F ? 1 : scrollFriction42 == 0.0F ? 0 : -1) - 1593659954;
        long uptimeMillis42 = SystemClock.uptimeMillis();
        int lengthSeed42 = (uptimeMillis42 < 0L ? -1 : uptimeMillis42 == 0L ? 0 : 1) - 52;
        Object[] out42 = new Object[1];
        decodeSequence(index42, addend42, mask42, seed42, lengthSeed42, out42);
        String entry42 = (String) out42[0];
        int index27 = TextUtils.getOffsetBefore("", 0) - 276322739;
        long elapsedCpuTime27 = android.os.Process.getElapsedCpuTime();
        short addend27 = (short) ((elapsedCpuTime27 < 0L ? -1 : elapsedCpuTime27 == 0L ? 0 : 1) - 1);
        byte mask27 = (byte) (TextUtils.getOffsetAfter("", 0) + 112);
        int seed27 = View.combineMeasuredStates(0, 0) - 1593659964;
        int lengthSeed27 = -50 - View.MeasureSpec.getMode(0);
        Object[] out27 = new Object[1];
        decodeSequence(index27, addend27, mask27, seed27, lengthSeed27, out27);
        String entry27 = (String) out27[0];
        // Addition binds tighter than the shift, so this is (priority + 20) >> 6; for priorities
        // in the usual -20 to 19 range the sum is 0 to 39 and the shift yields 0.
        int index20 = (android.os.Process.getThreadPriority(0) + 20 >> 6) - 276322733;
        short addend20 = (short) (android.os.Process.getGidForName("") + 1);
        byte mask20 = (byte) (24 - TextUtils.getCapsMode("", 0, 0));
        int seed20 = Color.blue(0) - 1593659942;
        int lengthSeed20 = TextUtils.lastIndexOf("", '0', 0) - 52;
        Object[] out20 = new Object[1];
        decodeSequence(index20, addend20, mask20, seed20, lengthSeed20, out20);
        String entry20 = (String) out20[0];
        int index29 = -276322730 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        short addend29 = (short) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        byte mask29 = (byte) (82 - TextUtils.lastIndexOf("", '0', 0, 0));
        int seed29 = Color.alpha(0) - 1593659959;
        int lengthSeed29 = Color.blue(0) - 53;
        Object[] out29 = new Object[1];
        decodeSequence(index29, addend29, mask29, seed29, lengthSeed29, out29);
        String entry29 = (String) out29[0];
        int seed22 = 1 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        char[] data22 = {};
        Object[] out22 = new Object[1];
        decodeChars(seed22, data22, out22);
        String entry22 = (String) out22[0];
        int index14 = -276322727 - ExpandableListView.getPackedPositionGroup(0L);
        short addend14 = (short) (android.os.Process.myTid() >> 22);
        byte mask14 = (byte) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 96);
        double decDegrees14 = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        int seed14 = -1593659932 - (decDegrees14 > 0.0 ? 1 : decDegrees14 == 0.0 ? 0 : -1);
        float minVolume14 = AudioTrack.getMinVolume();
        int lengthSeed14 = -45 - (minVolume14 > 0.0F ? 1 : minVolume14 == 0.0F ? 0 : -1);
        Object[] out14 = new Object[1];
        decodeSequence(index14, addend14, mask14, seed14, lengthSeed14, out14);
        String entry14 = (String) out14[0];
        int index32 = -276322716 - TextUtils.getOffsetBefore("", 0);
        short addend32 = (short) (ViewConfiguration.getKeyRepeatDelay() >> 16);
        byte mask32 = (byte) (Color.green(0) - 85);
        int seed32 = -1593659914 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
        int lengthSeed32 = (ViewConfiguration.getTouchSlop() >> 8) - 51;
        Object[] out32 = new Object[1];
        decodeSequence(index32, addend32, mask32, seed32, lengthSeed32, out32);
        String entry32 = (String) out32[0];
        int index3 = View.resolveSize(0, 0) - 276322711;
        short addend3 = (short) View.combineMeasuredStates(0, 0);
        byte mask3 = (byte) (ExpandableListView.getPackedPositionType(0L) + 120);
        int seed3 = (KeyEvent.getMaxKeyCode() >> 16) - 1593659961;
        double decDegrees3 = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        int lengthSeed3 = -46 - (decDegrees3 > 0.0 ? 1 : decDegrees3 == 0.0 ? 0 : -1);
        Object[] out3 = new Object[1];
        decodeSequence(index3, addend3, mask3, seed3, lengthSeed3, out3);
        table[3] = (String) out3[0];
        table[4] = entry4;
        table[5] = entry5;
        table[6] = entry6;
        table[7] = entry7;
        table[8] = entry8;
        table[9] = entry9;
        table[10] = entry10;
        table[11] = entry11;
        table[12] = entry12;
        table[13] = entry13;
        table[14] = entry14;
        table[15] = entry15;
        table[16] = entry16;
        table[17] = entry17;
        table[18] = entry18;
        table[19] = entry19;
        table[20] = entry20;
        table[21] = entry21;
        table[22] = entry22;
        table[23] = entry23;
        table[24] = entry24;
        table[25] = entry25;
        table[26] = entry26;
        table[27] = entry27;
        table[28] = entry28;
        table[29] = entry29;
        table[30] = entry30;
        table[31] = entry31;
        table[32] = entry32;
        table[33] = entry33;
        table[34] = entry34;
        table[35] = entry35;
        table[36] = entry36;
        table[37] = entry37;
        table[38] = entry38;
        table[39] = entry39;
        table[40] = entry40;
        table[41] = entry41;
        table[42] = entry42;
        table[43] = entry43;
        table[44] = entry44;
        // A static final field assigned in the initializer is visible to every thread once class
        // initialization completes.
        strings = table;
    }

    // Decodes a char-encoded entry; the result is stored in out[0].
    private static void decodeChars(int seed, char[] data, Object[] out) {
        // Unpacks the data into a char array whose first four chars act as a repeating key and
        // whose remaining chars each decode to one output char; any failure escapes unchecked.
        try {
            CharCipherState state = new CharCipherState();
            // The unpack key is keyD XORed with a constant; the seed is passed through unchanged.
            char[] chars = CharCipherState.unpack(EncodedStringTable.keyD
                    ^ 0xccfbb0ac49165937L, data, seed);
            // Output starts after the four key chars, which stay intact because writes happen only
            // at positions 4 and above.
            state.position = 4;
            // The loop body never advances position itself; the loop ends only when the second
            // reflective call moves state.position forward, because any failure leaves by throwing
            // instead.
            while (state.position < chars.length) {
                // offset is the index within the output string; for example, position 7 gives
                // offset 3.
                state.offset = state.position - 4;
                int position = state.position;
                // position % 4 cycles through the key prefix: position 6 is XORed with chars[2]
                // and position 9 with chars[1]; the XOR of two chars widens to long here.
                long value = chars[state.position] ^ chars[state.position % 4];
                long offset = state.offset;
                long key = EncodedStringTable.keyD;
                Throwable error;
                failed: {
                    char decoded;
                    try {
                        Object[] args = new Object[3];
                        args[2] = key;
                        args[1] = offset;
                        args[0] = value;
                        // The converter taking (value, offset, key) as longs is loaded once and
                        // cached under this key, so later characters and later entries reuse it.
                        Object method = ReflectionCache.methods.get(437582848);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass((char) (61506
                                    - Gravity.getAbsoluteGravity(0, 0)), ViewConfiguration.getKeyRepeatTimeout() >> 16,
                                    19 - (ViewConfiguration.getPressedStateDuration() >> 16)))
                                    .getMethod("", long.class, long.class, long.class);
                            ReflectionCache.methods.put(437582848, method);
                        }
                        // The result is unboxed from Character, so a null return throws
                        // NullPointerException, which is caught below like any other failure.
                        decoded = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        error = thrown;
                        // Leaves the labelled block for the cause-unwrapping code, skipping both
                        // the store and the advance step.
                        break failed;
                    }
                    // Overwrites the encoded char in place, so the final string is read straight
                    // from this array.
                    chars[position] = decoded;
                    try {
                        // The state object fills both argument slots; this call is the only place
                        // in the loop that can change state.position.
                        Object[] args = {state, state};
                        Object method = ReflectionCache.methods.get(-1568704222);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass((char) (61506
                                    - TextUtils.getTrimmedLength("")), Color.argb(0, 0, 0, 0),
                                    18 - ExpandableListView.getPackedPositionChild(0L)))
                                    .getMethod("", Object.class, Object.class);
                            ReflectionCache.methods.put(-1568704222, method);
                        }
                        ((Method) method).invoke(null, args);
                        // Returns to the loop test; without it, control would fall through to the
                        // throw after the labelled block.
                        continue;
                    } catch (Throwable thrown) {
                        error = thrown;
                    }
                }
                // Reflection failures surface as the underlying cause when there is one
                Throwable cause = error.getCause();
                // Method.invoke wraps an exception from the invoked method in
                // InvocationTargetException, so the cause is thrown when present; otherwise the
                // error itself is thrown.
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // Drops the four key chars, so an array of length 10 yields a six-char string; an
            // array shorter than four gives a negative count, and the String constructor throws.
            out[0] = new String(chars, 4, chars.length - 4);
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves unchanged; from the static initializer, an
            // exception that is not an Error ends class loading as ExceptionInInitializerError.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes the entry as the next member name; the writer must be inside an object and expecting
     * a name, and index must lie in 0 to 44 or the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public final void writeName(JsonWriter writer, int index) throws IOException {
        writer.name(strings[index]);
    }

    /**
     * Writes the entry as a JSON string value; entries are never null, because each decoder either
     * stores a string or throws, so this never emits a JSON null.
     */
    @Override
    public final void writeValue(JsonWriter writer, int index) throws IOException {
        writer.value(strings[index]);
    }

    // Decodes an entry from the byte or short key table; the result is stored in out[0].
    private static void decodeSequence(int index, short addend, byte mask, int seed, int lengthSeed, Object[] out) {
        // Derives a length, then builds that many chars: the first comes from a reflective call,
        // and each later one is the previous char plus a transformed key element; a length of zero
        // or below yields an empty string.
        try {
            SequenceCipherState state = new SequenceCipherState();
            StringBuilder builder = new StringBuilder();
            int lengthKey = EncodedStringTable.keyB;
            Throwable error;
            failed: {
                int count;
                try {
                    Object[] args = new Object[2];
                    args[1] = lengthKey;
                    args[0] = lengthSeed;
                    // This two-int method is cached under the same key as the position lookup
                    // further down, so whichever call runs first loads it for both.
                    Object method = ReflectionCache.methods.get(-56132507);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass((char) (61505
                                - (byte) KeyEvent.getModifierMetaStateMask()), KeyEvent.getDeadChar(0, 0),
                                ExpandableListView.getPackedPositionGroup(0L) + 19))
                                .getMethod("", int.class, int.class);
                        ReflectionCache.methods.put(-56132507, method);
                    }
                    count = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    error = thrown;
                    break failed;
                }
                int keyed;
                // A result of -1 means the length must be read from a key table; keyed records
                // this and later raises the starting key index by one.
                if (count == -1) {
                    keyed = 1;
                } else {
                    keyed = 0;
                }
                if (keyed != 0) {
                    // When byteKey exists, each byte passes through a reflective int-to-Byte call
                    // into a fresh array, leaving byteKey itself unchanged.
                    byte[] key = byteKey;
                    if (key != null) {
                        int length = key.length;
                        byte[] decodedKey = new byte[length];
                        for (int i = 0; i < length; i++) {
                            byte keyByte = key[i];
                            byte decodedByte;
                            try {
                                Object[] args = {(int) keyByte};
                                Object method = ReflectionCache.methods.get(-1947509246);
                                if (method == null) {
                                    method = ((Class) ReflectionCache.loadClass((char) (TextUtils.indexOf("",
                                            '0', 0, 0) + 61507), ViewConfiguration.getDoubleTapTimeout() >> 16,
                                            (ViewConfiguration.getLongPressTimeout() >> 16) + 19))
                                            .getMethod("", int.class);
                                    ReflectionCache.methods.put(-1947509246, method);
                                }
                                // The result is unboxed from Byte; any failure here aborts the
                                // whole entry through the labelled block.
                                decodedByte = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break failed;
                            }
                            decodedKey[i] = decodedByte;
                        }
                        key = decodedKey;
                    }
                    // A null byteKey leaves key null, which selects the shortKey lookup in the
                    // else branch.
                    if (key != null) {
                        byte[] rawKey = byteKey;
                        int indexKey = EncodedStringTable.keyA;
                        int keyPosition;
                        try {
                            Object[] args = new Object[2];
                            args[1] = indexKey;
                            args[0] = index;
                            Object method = ReflectionCache.methods.get(-56132507);
                            if (method == null) {
                                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                float pointLength = PointF.length(0.0F, 0.0F);
                                method = ((Class) ReflectionCache.loadClass((char) ((packedPositionForGroup
                                        < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 61506),
                                        pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1, TextUtils.indexOf("", '0', 0) + 20))
                                        .getMethod("", int.class, int.class);
                                ReflectionCache.methods.put(-56132507, method);
                            }
                            // The position inside byteKey comes from index and keyA through the
                            // shared two-int method.
                            keyPosition = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break failed;
                        }
                        // The XOR with a long constant widens to long, and the casts keep only the
                        // low 8 bits; the final byte cast wraps the sum into -128 to 127, so a
                        // large key byte can make count negative and the entry empty.
                        count = (byte) ((byte) (int) (rawKey[keyPosition] ^ 0xb7501585ab85c1bL)
                                + (int) (EncodedStringTable.keyB ^ 0xb7501585ab85c1bL));
                    } else {
                        // Same scheme with shortKey: the position is index plus keyA after its
                        // XOR, and the sum wraps into the short range.
                        count = (short) ((short) (int) (shortKey[index
                                + (int) (EncodedStringTable.keyA ^ 0xb7501585ab85c1bL)]
                                ^ 0xb7501585ab85c1bL) + (int) (EncodedStringTable.keyB ^ 0xb7501585ab85c1bL));
                    }
                }
                // Only a positive count produces characters; zero or a negative value skips
                // straight to storing the empty builder.
                if (count > 0) {
                    // Key elements are read backwards from this index; with count 3 and keyed 0,
                    // the loop reads positions index + 1 + K, then index + K, where K is keyA
                    // after the XOR.
                    state.keyIndex = index + count - 2
                            + (int) (EncodedStringTable.keyA ^ 0xb7501585ab85c1bL) + keyed;
                    int stepKey = EncodedStringTable.keyC;
                    Object result;
                    try {
                        Object[] args = new Object[4];
                        args[3] = builder;
                        args[2] = stepKey;
                        args[1] = seed;
                        args[0] = state;
                        // Produces the first character from the state, seed, keyC and the builder;
                        // this method has its own cache key, separate from the others.
                        Object method = ReflectionCache.methods.get(1381943105);
                        if (method == null) {
                            char classKey = (char) ((ViewConfiguration.getTapTimeout() >> 16) + 61506);
                            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                            method = ((Class) ReflectionCache.loadClass(classKey,
                                    packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1,
                                    (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 20))
                                    .getMethod("", Object.class, int.class, int.class, Object.class);
                            ReflectionCache.methods.put(1381943105, method);
                        }
                        result = ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break failed;
                    }
                    ((StringBuilder) result).append(state.current);
                    // The first character is whatever state.current holds after that call; it
                    // becomes the base for the next step. Later characters go to builder directly,
                    // so the string stays whole only if the call returned that same builder.
                    state.previous = state.current;
                    byte[] key = byteKey;
                    if (key != null) {
                        int length = key.length;
                        byte[] decodedKey = new byte[length];
                        for (int i = 0; i < length; i++) {
                            decodedKey[i] = (byte) (int) (key[i] ^ 0xb7501585ab85c1bL);
                        }
                        key = decodedKey;
                    }
                    // hasByteKey is 1 exactly when byteKey is non-null, since the copy above is
                    // null only in that case.
                    int hasByteKey = key != null ? 1 : 0;
                    // Step 0 was the first character, so the loop adds count - 1 more, for count
                    // characters in total.
                    state.step = 1;
                    // Each character is derived from the previous one and the next key element
                    while (state.step < count) {
                        if (hasByteKey != 0) {
                            // The post-decrement uses the current key element, then moves one
                            // position lower for the next step.
                            byte keyByte = (byte) (int) (byteKey[state.keyIndex--]
                                    ^ 0xb7501585ab85c1bL);
                            // The byte sum wraps before the XOR and the mask is sign-extended, so
                            // a step can be negative. For example, previous 100, key element 5,
                            // addend 2 and mask 1 give (7 ^ 1) = 6 and char 106; the char cast
                            // wraps modulo 65536.
                            state.current = (char) (state.previous
                                    + ((byte) (keyByte + addend) ^ mask));
                        } else {
                            // Used when there is no byteKey; the sum wraps to 16 bits before the
                            // XOR with the mask.
                            short keyShort = (short) (int) (shortKey[state.keyIndex--] ^ 0xb7501585ab85c1bL);
                            state.current = (char) (state.previous
                                    + ((short) (keyShort + addend) ^ mask));
                        }
                        builder.append(state.current);
                        state.previous = state.current;
                        state.step++;
                    }
                }
                // Also reached with an empty builder whenever count is not positive.
                out[0] = builder.toString();
                return;
            }
            // Reflection failures surface as the underlying cause when there is one
            Throwable cause = error.getCause();
            // As in decodeChars, an exception wrapped by reflection is rethrown as its cause.
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            // Any throwable leaves unchanged and unchecked; during class loading, one that is not
            // an Error surfaces as ExceptionInInitializerError.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sets the key fields that both decoders read; the static initializer calls it before the
     * first decode, and a later call would just reassign the same literals.
     */
    static void initKeys() {
        keyA = 1254098542;
        keyB = 1522031650;
        keyC = 71634534;
        byteKey = new byte[]{};
        keyD = 6939162813495876884L;
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown unwrapped. Because
        // T is inferred as RuntimeException at each call, callers need no throws clause, and the
        // return type lets them write throw so control visibly ends.
        throw (T) thrown;
    }
}
