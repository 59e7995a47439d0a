package com.zenrinor.theme.bean;

import java.util.ArrayList;

/**
 * A recommended theme from the theme service.
 */
public class ThemeBean {
    public int themeId;
    public String themeCover;
    public String title;
    public String pkgName;
    public String downloadNum;
    public String gpUrl;
    public ArrayList<String> thumbnails = new ArrayList<String>();
}
