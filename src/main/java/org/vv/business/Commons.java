/*
 * Shared constants that size the level catalogue and its pages.
 */
package org.vv.business;

public class Commons {
    /** 关卡总数，每关10个成语 */
    public static final int LEVEL_COUNT = 15;
    /** 关卡目录每页的关卡数 */
    public static final int EVERY_PAGE_COUNT = 12;
}
