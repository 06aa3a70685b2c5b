/*
 * Builds command frames for a Bluetooth device as int arrays, one value per byte. Each frame is
 * 0xaa, a command code, a data-length byte, any payload, and then a checksum. The checksum is the
 * low byte of the sum of all the bytes before it. Most commands are fixed four-byte frames; only
 * the time and sport-info frames are computed.
 */
package com.drarilor.data;

import java.util.Calendar;

public class CODMBCommandData {


    /**
     * 获取设备类型版本信息
     */
    public static int[] getPostDeviceTypeVersion() {
        // The checksum for this fixed frame is 0xaa + 0x02 + 0x00 = 0xac; each fixed frame below
        // follows the same rule.
        return new int[]{0xaa, 0x02, 0x00, 0xac};
    }

    /**
     * 清除运动历史
     */
    public static int[] getPostWipeSport() {
        return new int[]{0xaa, 0x14, 0x00, 0xbe};
    }

    /**
     * 写设备时间
     */
    public static int[] getPostWriteDeviceTime() {
        Calendar mCalendar = Calendar.getInstance();
        // There are 11 slots: 3 header bytes, 7 time bytes, and 1 checksum.
        int[] p = new int[11];
        p[0] = 170;
        p[1] = 10;
        p[2] = 7;  //data len
        // BCD_X fits one byte only for 0 to 99, so the year goes out within its century.
        p[3] = BCD_X(mCalendar.get(Calendar.YEAR) % 100);
        // Calendar months count from 0, so January becomes 1 before BCD encoding.
        p[4] = BCD_X(mCalendar.get(Calendar.MONTH) + 1);
        p[5] = BCD_X(mCalendar.get(Calendar.DATE));
        p[6] = BCD_X(mCalendar.get(Calendar.HOUR_OF_DAY));
        p[7] = BCD_X(mCalendar.get(Calendar.MINUTE));
        p[8] = BCD_X(mCalendar.get(Calendar.SECOND));
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so this gives 0 to 6 with Sunday as 0; it
        // is sent unencoded.
        p[9] = (mCalendar.get(Calendar.DAY_OF_WEEK) - 1);

        int CRC_value = 0;
        // The loop stops before the last slot, which receives the checksum.
        for (int i = 0; i < p.length - 1; i++) {
            CRC_value = CRC_value + p[i];
        }
        // Only the low byte is kept; for example, a sum of 0x1f3 is sent as 0xf3.
        p[p.length - 1] = CRC_value & 0xff;

        return p;

    }

    /**
     * 获取设备id
     */
    public static int[] getPostDeviceID() {
        return new int[]{0xaa, 0x04, 0x00, 0xae};
    }

    /**
     * 练习互动返回实时数据
     */
    public static int[] getPostRealTimeData() {
        return new int[]{0xaa, 0x1a, 0x00, 0xc4};
    }

    /**
     * 用户查对设备时间
     */
    public static int[] getPostDeviceTime() {
        return new int[]{0xaa, 0x0b, 0x00, 0xb5};
    }

    /**
     * 发送数据包
     */
    public static int[] getPostDeviceFrame() {
        return new int[]{0xaa, 0x0c, 0x00, 0xb6};
    }

    /**
     * 更新运动数据到设备
     */
    public static int[] getPostUpdateSportInfo(int[] sportinfo) {
        // Frame length is the payload plus 3 header bytes plus 1 checksum byte. A null sportinfo
        // throws a NullPointerException here.
        int p[] = new int[sportinfo.length + 3 + 1];
        p[0] = 170;
        p[1] = 5;  //0x05 设置用户信息命令
        // The length byte is written as 14 whatever sportinfo's length, and the next line adds
        // this same 14 into the checksum.
        p[2] = 14;
        int sum = p[0] + p[1] + 14;
        for (int i = 0; i < sportinfo.length; i++) {
            p[i + 3] = sportinfo[i];
            sum = sum + sportinfo[i];
        }
        p[p.length - 1] = sum & 0xff;
        return p;
    }


    /**
     * bcd
     */
    public static int BCD_X(int d) {
        // The tens digit goes in the high nibble and the units in the low nibble, so 59 becomes
        // 5*16+9 = 0x59 (89). The result fits one byte only for 0 to 99.
        int w = d / 10;
        int g = d % 10;
        return (w * 16 + g);
    }

    /**
     * 手机与设备绑定
     */
    public static int[] getPostBindDevice() {
        return new int[]{0xaa, 0x41, 0x00, 0xeb};
    }
}
