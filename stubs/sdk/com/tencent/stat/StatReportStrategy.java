// Stands in for Tencent MTA's report strategies (com.tencent.stat.StatReportStrategy).
package com.tencent.stat;

public enum StatReportStrategy {
    INSTANT,
    PERIOD
}
