// Stands in for the vendor vCalendar library's FileOperationHelper (com.mediatek.vcalendar, which no
// registry serves): reads a .vcs/.ics file and hands out its VEVENT blocks one by one, with folded
// lines joined. Time zone ids the file declares go to VCalendar.getTimezoneList().
package com.mediatek.vcalendar;

import android.content.Context;
import android.net.Uri;

import com.mediatek.vcalendar.component.VCalendar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FileOperationHelper {
    private final List<String> mEvents = new ArrayList<>();
    private int mNext;

    public FileOperationHelper(Uri uri, Context context) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty() && (line.charAt(0) == ' ' || line.charAt(0) == '\t') && !lines.isEmpty()) {
                    lines.set(lines.size() - 1, lines.get(lines.size() - 1) + line.substring(1));
                } else {
                    lines.add(line);
                }
            }
        }
        StringBuilder event = null;
        for (String line : lines) {
            String upper = line.trim().toUpperCase();
            if (upper.startsWith("TZID:")) {
                VCalendar.getTimezoneList().add(line.trim().substring(5));
            } else if (upper.equals("BEGIN:VEVENT")) {
                event = new StringBuilder();
            }
            if (event != null) {
                event.append(line).append("\r\n");
                if (upper.equals("END:VEVENT")) {
                    mEvents.add(event.toString());
                    event = null;
                }
            }
        }
    }

    public int getVEventsCount() {
        return mEvents.size();
    }

    public boolean hasNextVEvent() {
        return mNext < mEvents.size();
    }

    public String getNextVEventString() {
        return mEvents.get(mNext++);
    }

    public void close() {
        mEvents.clear();
        mNext = 0;
    }
}
