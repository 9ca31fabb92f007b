/*
 * LitePal-backed table holding one integer flag, initSuccess, which defaults to 0; the database
 * service treats a stored row with the value 1 as a completed initialization.
 */
package com.ixtelor.ruankao.model;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class DbInitModel extends LitePalSupport {
    @Column(defaultValue = "0")
    private int initSuccess;

    public DbInitModel() {}

    public DbInitModel(int initSuccess) {
        this.initSuccess = initSuccess;
    }

    public int getInitSuccess() {
        return initSuccess;
    }

    public void setInitSuccess(int initSuccess) {
        this.initSuccess = initSuccess;
    }
}
