// Stands in for the vendor vCalendar library's VCalStatusChangeOperator (com.mediatek.vcalendar, which
// no registry serves): what a vCalendar import reports while it runs.
package com.mediatek.vcalendar;

public interface VCalStatusChangeOperator {
    void vCalOperationStarted(int totalCnt);

    void vCalProcessStatusUpdate(int currentCnt, int totalCnt);

    void vCalOperationFinished(int successCnt, int totalCnt, Object obj);

    void vCalOperationCanceled(int finishedCnt, int totalCnt);

    void vCalOperationExceptionOccured(int finishedCnt, int totalCnt, int type);
}
