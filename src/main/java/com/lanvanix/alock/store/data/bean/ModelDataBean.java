/*
 * Tree node of the store data. StoreDataLoader fills it from one reply, child modules nest as
 * further ModelDataBeans, and a content list grows as later pages are appended to
 * contentResourceBeans. pageId and pages together tell whether another page remains.
 */
package com.lanvanix.alock.store.data.bean;

import java.util.List;

/**
 * One store module as the server describes it: a tab container (layout 1, dataType 1) with child
 * modules, or a content list (layout 9 / 6, dataType 2) filled page by page.
 */
public class ModelDataBean {

    public int moduleId;

    /** Title of the module, shown as the tab text. */
    public String moduleName;

    /** Layout and dataType together choose the IView built for the module (see ViewControlor). */
    public int layout;

    /**
     * Paired with layout; it is 0 when the reply leaves it out.
     */
    public int dataType;

    /** 1 marks the child module a tab container opens on. */
    public int firstScreen;

    /** Last loaded page (from 1). */
    public int pageId;

    /** Total number of pages. */
    public int pages;

    /** Null when the module has no child modules. */
    public List<ModelDataBean> childModelDataBeans;

    /**
     * Null until the module's first page is loaded. Always an ArrayList, because the whole list
     * is put into intents as a parcelable array list.
     */
    public List<ContentResourceBean> contentResourceBeans;
}
