/*
 * start returns at once unless trim is true. Otherwise it queues a job on JobExecutor that walks
 * the cache directory recursively and deletes files last modified more than seven days before the
 * job runs. Directories are never deleted, even when emptied.
 */
package com.cmcm.keyboard.theme.utils;

import android.content.Context;

import com.telbenex.keyboard.commonutils.job.JobExecutor;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the app's local cache: on start it can drop cached files older than a week.
 */
public class CacheService {

    private static final long MAX_AGE = TimeUnit.DAYS.toMillis(7);

    public static void start(Context context, final boolean trim) {
        if (!trim) {
            return;
        }
        final File dir = context.getCacheDir();
        JobExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The cutoff is taken when the job runs, not when start was called.
                trim(dir, System.currentTimeMillis() - MAX_AGE);
            }
        });
    }

    private static void trim(File dir, long before) {
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable path or a non-directory, so that branch is
        // skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                trim(file, before);
            } else if (file.lastModified() < before) {
                // A failed delete is ignored, and the file is tried again on the next trimmed
                // start.
                file.delete();
            }
        }
    }
}
