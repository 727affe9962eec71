package org.apache.a.b.a;

import java.util.Calendar;
import java.util.Date;

public final class a_2 {
    private static final int[][] a = {new int[]{14}, new int[]{13}, new int[]{12}, new int[]{11, 10}, new int[]{5, 5, 9}, new int[]{2, 1001}, new int[]{1}, new int[]{0}};

    public static Calendar a(Calendar calendar) {
        if (calendar == null) {
            throw new IllegalArgumentException("The date must not be null");
        }
        // Works on a clone, so the caller's calendar is never modified.
        Calendar truncated = (Calendar) calendar.clone();
        b(truncated);
        return truncated;
    }

    private static void b(Calendar calendar) {
        if (calendar.get(1) > 280000000) {
            throw new ArithmeticException("Calendar value too large for accurate calculations");
        }
        Date time = calendar.getTime();
        // Drops millis, seconds and minutes by arithmetic on the epoch value. For 10:42:17.250
        // that subtracts 250 + 17000 + 2520000 ms, giving 10:00:00.000.
        long truncatedMillis = (time.getTime() - ((long) calendar.get(14))) - (((long) calendar.get(13)) * 1000) - (((long) calendar.get(12)) * 60000);
        if (time.getTime() != truncatedMillis) {
            time.setTime(truncatedMillis);
            calendar.setTime(time);
        }
        // Reset each field group to its minimum until the group containing field 5 is reached
        for (int[] fieldGroup : a) {
            for (int field : fieldGroup) {
                if (field == 5) {
                    return;
                }
            }
            // Only the hour group actually changes here. The earlier fields are already zero, and
            // the loop stops at the Calendar.DATE group, giving midnight.
            int actualMinimum = calendar.getActualMinimum(fieldGroup[0]);
            calendar.getActualMaximum(fieldGroup[0]);
            int offset = calendar.get(fieldGroup[0]) - actualMinimum;
            if (offset != 0) {
                calendar.set(fieldGroup[0], calendar.get(fieldGroup[0]) - offset);
            }
        }
        throw new IllegalArgumentException("The field 5 is not supported");
    }
}
