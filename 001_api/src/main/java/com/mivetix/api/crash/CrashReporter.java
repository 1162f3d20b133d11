package com.mivetix.api.crash;

import java.nio.file.Path;
import java.util.List;

/**
 * Crash reporter interface for submitting and storing crash logs.
 */
public interface CrashReporter {

    void submit(CrashReport report);

    /**
     * The dump directory is passed on each call, so no fixed location is part of this contract.
     */
    void saveLocal(CrashReport report, Path dumpDir);

    List<CrashReport> localReports(Path dumpDir);

    void setAutoReport(boolean enabled);

    boolean isAutoReport();

    CrashReport lastCrash();
}
