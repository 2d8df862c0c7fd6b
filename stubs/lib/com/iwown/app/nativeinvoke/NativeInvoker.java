// Stand-in for the iWown native sleep analysis (vendor SDK + .so, not served). It reads the day's sync file that the
// RunMate sync writes through beatgpscolhr.SyncData.Builder (dataPath/<recordDate>/uid-<uid>-date-<recordDate>-source-
// <source>): one health record of the band a line, in hex (23 FF 61 length control sequence(2) year-2000 month day hour
// minute flags blocks), with its sleep block (flag 0x02, after the 8 byte pedometer block when flag 0x01): the record's
// sleep level, 3 deep, 4 light, other awake. The sleep runs from the first to the last record; each level lasts from its
// record to the next one, equal levels in a row make one segment.
package com.iwown.app.nativeinvoke;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class NativeInvoker {

    public int calculateSleep(String dataPath, long uid, String recordDate, String source, int heartModeOn, SA_SleepBufInfo out) {
        File file = new File(new File(dataPath, recordDate), "uid-" + uid + "-date-" + recordDate + "-source-" + source);
        List<int[]> records = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(file.toPath())) {
                String[] bytes = line.trim().split(" ");
                if (bytes.length < 14 || (Integer.parseInt(bytes[12], 16) & 0x02) == 0)
                    continue;
                int[] record = new int[6];
                for (int i = 0; i < 5; i++)
                    record[i] = Integer.parseInt(bytes[7 + i], 16);
                record[5] = Integer.parseInt(bytes[(Integer.parseInt(bytes[12], 16) & 0x01) != 0 ? 21 : 13], 16);
                records.add(record);
            }
        } catch (IOException e) {
            return 0;
        }
        if (records.isEmpty())
            return 0;
        records.sort(Comparator.comparingLong(r -> (((r[0] * 100L + r[1]) * 100 + r[2]) * 100 + r[3]) * 100 + r[4]));

        out.inSleepTime = time(records.get(0));
        out.outSleepTime = time(records.get(records.size() - 1));
        List<SA_SleepDataInfo> segments = new ArrayList<>();
        SA_SleepDataInfo segment = null;
        for (int i = 0; i + 1 < records.size(); i++) {
            int[] record = records.get(i);
            if (segment == null || segment.sleepMode != record[5]) {
                segment = new SA_SleepDataInfo();
                segment.sleepMode = record[5];
                segment.startTime = time(record);
                segments.add(segment);
            }
            segment.stopTime = time(records.get(i + 1));
        }
        out.sleepdata = segments.toArray(new SA_SleepDataInfo[0]);
        return 1;
    }

    private static SA_TimeInfo time(int[] record) {
        SA_TimeInfo time = new SA_TimeInfo();
        time.year = record[0];
        time.month = record[1];
        time.day = record[2];
        time.hour = record[3];
        time.minute = record[4];
        return time;
    }
}
