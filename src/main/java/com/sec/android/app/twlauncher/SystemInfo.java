/*
 * A view that draws five lines of device information in black 20-pixel text at fixed positions:
 * channel, SIO mode, software, baseband and hardware version. Each value comes from a system
 * property, with a literal or build fallback. The hardware fallback is built by scanning
 * /proc/cpuinfo for its Hardware and Revision lines and joining them. If neither line is found or
 * the read fails, it becomes "Unknown".
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SystemInfo extends View {

    public SystemInfo(Context context) {
        super(context);
    }

    public SystemInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SystemInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);

        Log.d("SystemInfo", "onDraw!");
        p.setTextSize(20);

        String channel = "CHANNEL : " + SystemProperties.get("gsm.default.channel", "00000");
        String sioMode = "SIO MODE : " + SystemProperties.get("gsm.default.siomode", "Unknown");
        String swversion = "S/W Version : ";
        String hwVersion = "H/W Version : ";
        String bbversion = "Baseband Ver: ";
        swversion += SystemProperties.get("ro.build.PDA", Build.DISPLAY);
        // getHwver runs as an argument before the property lookup, so /proc/cpuinfo is read on
        // every draw even when ril.hw_ver is set.
        hwVersion += SystemProperties.get("ril.hw_ver", getHwver());
        bbversion += SystemProperties.get("gsm.version.baseband", "Unknown");

        // Baselines step by 25 from y 350 at x 5. Baseband is drawn above the hardware version.
        canvas.drawText(channel, 5, 350, p);
        canvas.drawText(sioMode, 5, 375, p);
        canvas.drawText(swversion, 5, 400, p);
        canvas.drawText(bbversion, 5, 425, p);
        canvas.drawText(hwVersion, 5, 450, p);

        super.onDraw(canvas);
    }

    private String getHwver() {
        BufferedReader reader = null;
        String model = null;
        String rev = null;
        String hwVer = "";
        try {
            reader = new BufferedReader(
                    new FileReader("/proc/cpuinfo"),
                    1024);
            String line = null;
            while ((line = reader.readLine()) != null) {
                // contains matches anywhere in a line, and each later match overwrites the earlier
                // one, so the last matching line wins.
                if (line.contains("Hardware")) { // ex) Hardware: SMDK4210
                    // Without a colon, indexOf returns -1 and the whole trimmed line is kept.
                    model = line.substring(line.indexOf(":") + 1).trim();
                } else if (line.contains("Revision")) { // ex) Revision : 15
                    rev = line.substring(line.indexOf(":") + 1).trim();
                }
            }

            if (model != null) {
                hwVer += model;
            }

            // Model "SMDK4210" with revision "15" gives "SMDK4210.15". A revision alone gives
            // "15".
            if (rev != null) {
                if (model != null) {
                    hwVer += "." + rev;
                } else {
                    hwVer = rev;
                }
            }
            Log.d("SystemInfo", "hwVer = " + hwVer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        if (hwVer == null || TextUtils.isEmpty(hwVer)) {
            hwVer = "Unknown";
        }
        return hwVer;
    }
}
