/*
 * Checks the frames that CODMBCommandData builds: header 0xaa, the command at index 1, the payload
 * length at index 2, and a last byte equal to the low byte of the sum of all earlier bytes. It
 * covers the fixed frames with no payload, the time frame in BCD and the sport info frame.
 */
package com.drarilor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class CODMBCommandDataTest {

    private static void assertFrame(int command, int[] p) {
        // For aa 02 00, the sum is 172, so the checksum must be 0xac.
        int sum = 0;
        for (int i = 0; i < p.length - 1; i++) {
            sum += p[i];
        }
        assertEquals(0xaa, p[0]);
        assertEquals(command, p[1]);
        assertEquals(sum & 0xff, p[p.length - 1]);
    }

    @Test
    public void fixedFramesCarryTheirCommandAndChecksum() {
        int[][] frames = {CODMBCommandData.getPostDeviceTypeVersion(), CODMBCommandData.getPostWipeSport(),
                CODMBCommandData.getPostDeviceID(), CODMBCommandData.getPostRealTimeData(),
                CODMBCommandData.getPostDeviceTime(), CODMBCommandData.getPostDeviceFrame(),
                CODMBCommandData.getPostBindDevice()};
        // The list is parallel to frames and must keep the same order.
        int[] commands = {0x02, 0x14, 0x04, 0x1a, 0x0b, 0x0c, 0x41};
        for (int i = 0; i < frames.length; i++) {
            // A frame with no payload is 4 bytes long: header, command, a length of 0 and the
            // checksum.
            assertEquals(4, frames[i].length);
            assertEquals(0, frames[i][2]);
            assertFrame(commands[i], frames[i]);
        }
    }

    @Test
    public void deviceTimeIsSentInBcdWithTheYearInItsCentury() {
        Calendar now = Calendar.getInstance();
        int[] p = CODMBCommandData.getPostWriteDeviceTime();
        // 4 framing bytes plus a 7-byte payload.
        assertEquals(11, p.length);
        assertEquals(7, p[2]);
        assertFrame(0x0a, p);
        int year = now.get(Calendar.YEAR) % 100;
        assertEquals(year / 10 * 16 + year % 10, p[3]);
        int month = now.get(Calendar.MONTH) + 1;
        // BCD keeps each decimal digit in its own nibble, so month 12 becomes 0x12, which is 18.
        assertEquals(month / 10 * 16 + month % 10, p[4]);
        for (int i = 3; i <= 8; i++) {
            // Each byte from 3 to 8 must hold two decimal digits, one per nibble.
            assertTrue(p[i] < 0x100 && (p[i] & 0x0f) < 10 && (p[i] >> 4) < 10);
        }
        // The seventh payload byte must be in the range 0 to 6.
        assertTrue(p[9] >= 0 && p[9] <= 6);
        // 59 in BCD is 0x59, which is 89.
        assertEquals(0x59, CODMBCommandData.BCD_X(59));
    }

    @Test
    public void sportInfoFrameHasLengthFourteenAndItsChecksum() {
        int[] info = new int[14];
        for (int i = 0; i < info.length; i++) {
            // The payload values run from 20 to 33.
            info[i] = 20 + i;
        }
        int[] p = CODMBCommandData.getPostUpdateSportInfo(info);
        // 4 framing bytes plus 14 payload bytes give 18.
        assertEquals(18, p.length);
        assertEquals(14, p[2]);
        // The payload starts at index 3, so the last element, 33, lands at index 16.
        assertEquals(33, p[16]);
        assertFrame(0x05, p);
    }
}
