// Stand-in for the download manager library's (Fetch) download record.
package com.tonyodev.fetch2;

public interface Download {
    int getId();

    String getUrl();

    String getFile();

    Status getStatus();

    /** Percent 0..100, or -1 while the size is unknown. */
    int getProgress();
}
