// Stand-in for the iWown native sleep analysis (vendor SDK + .so, not served). It reads the day's sync file that
// beatgpscolhr.SyncData.Builder writes (dataPath/<recordDate>/uid-<uid>-date-<recordDate>-source-<source>), one record
// a line: year (2 or 4 digits), month, day, hour, minute, then optionally the record's sleep level (3 deep, 4 light,
// other awake), as numbers with any separators. The sleep runs from the first to the last record; each level lasts
// from its record to the next one, equal levels in a row make one segment.
package com.iwown.app.nativeinvoke;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NativeInvoker {
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    public int calculateSleep(String dataPath, long uid, String recordDate, String source, int heartModeOn, SA_SleepBufInfo out) {
        File file = new File(new File(dataPath, recordDate), "uid-" + uid + "-date-" + recordDate + "-source-" + source);
        List<int[]> records = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                List<Integer> numbers = new ArrayList<>();
                Matcher matcher = NUMBER.matcher(line);
                while (numbers.size() < 6 && matcher.find())
                    numbers.add(Integer.parseInt(matcher.group()));
                if (numbers.size() < 5)
                    continue;
                int[] record = new int[numbers.size()];
                for (int i = 0; i < record.length; i++)
                    record[i] = numbers.get(i);
                record[0] %= 2000;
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
            if (record.length < 6) {
                segment = null;
                continue;
            }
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
