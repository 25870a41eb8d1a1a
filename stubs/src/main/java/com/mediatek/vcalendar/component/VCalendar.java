// Stands in for the vendor vCalendar library's VCalendar (com.mediatek.vcalendar, which no registry
// serves): the time zone ids met while a file is read.
package com.mediatek.vcalendar.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VCalendar {
    private static final List<String> TIMEZONES = Collections.synchronizedList(new ArrayList<>());

    public static List<String> getTimezoneList() {
        return TIMEZONES;
    }

    private VCalendar() {
    }
}
