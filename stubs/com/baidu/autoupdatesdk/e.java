// Stand-in for the update SDK's check listener interface.
package com.baidu.autoupdatesdk;

public interface e {
    /** No update was found. */
    void a();

    /** The check is complete. */
    void b();
}
